/*
 * Unchecked exception with the four usual RuntimeException constructors, plus a shared message
 * constant that callers can pass in.
 */
package com.pelbeno.siiopa;

public class PosException extends RuntimeException {

    /**
     * Fixed message text meant for the message constructors; nothing in this class uses it itself.
     */
    public static final String STALE_STATE_EXCEPTION_MSG = "This ticket was created in other terminal and cannot be modified in this terminal.";

    public PosException() {
        super();
    }

    public PosException(String message, Throwable cause) {
        super(message, cause);
    }

    public PosException(String message) {
        super(message);
    }

    public PosException(Throwable cause) {
        super(cause);
    }

}
