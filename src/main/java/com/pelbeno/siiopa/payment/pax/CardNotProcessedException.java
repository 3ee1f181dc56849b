package com.pelbeno.siiopa.payment.pax;

/**
 * The terminal has no record of the transaction, so it was never processed and may be sent again.
 */
public class CardNotProcessedException extends Exception {

	public CardNotProcessedException(String message) {
		super(message);
	}
}
