/*
 * Unchecked exception that print backends throw when no printer can be reached; callers in this
 * package catch it and show a message.
 */
package com.pelbeno.siiopa.print;

public class PrinterNotFoundException extends RuntimeException {

	public PrinterNotFoundException() {
		super();
	}

	public PrinterNotFoundException(String detailMessage) {
		super(detailMessage);
	}

    public PrinterNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrinterNotFoundException(Throwable throwable) {
        super(throwable);
    }

}
