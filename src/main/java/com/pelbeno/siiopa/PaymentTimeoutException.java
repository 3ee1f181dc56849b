/*
 * Unchecked exception built from a message alone, thrown without a throws clause.
 */
package com.pelbeno.siiopa;

public class PaymentTimeoutException extends RuntimeException {

    public PaymentTimeoutException(String msg) {
        super(msg);
    }
}
