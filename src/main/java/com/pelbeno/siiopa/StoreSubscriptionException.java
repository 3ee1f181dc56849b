/*
 * Unchecked exception that mirrors RuntimeException's four constructors, accepting any mix of
 * message and cause, or neither.
 */
package com.pelbeno.siiopa;

public class StoreSubscriptionException extends RuntimeException {

    public StoreSubscriptionException() {
        super();
    }

    public StoreSubscriptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public StoreSubscriptionException(String message) {
        super(message);
    }

    public StoreSubscriptionException(Throwable cause) {
        super(cause);
    }
}
