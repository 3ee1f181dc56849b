/*
 * Unchecked exception whose four constructors pass straight through to RuntimeException, so it can
 * be thrown with or without a message and cause.
 */
package com.pelbeno.siiopa;

public class StoreAlreadyOpenException extends RuntimeException {

    public StoreAlreadyOpenException() {
        super();
    }

    public StoreAlreadyOpenException(String message, Throwable cause) {
        super(message, cause);
    }

    public StoreAlreadyOpenException(String message) {
        super(message);
    }

    public StoreAlreadyOpenException(Throwable cause) {
        super(cause);
    }
}
