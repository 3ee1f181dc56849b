/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.pelbeno.siiopa;

public class PaymentAbortedException extends RuntimeException {

    public PaymentAbortedException(String msg) {
        super(msg);
    }
}
