/*
 * Card input processor exposing holder name, card number, and expiry month and year, each of which
 * returns null here.
 */
package com.pelbeno.siiopa.ui.views.payment;

public class ManualCardProcessor implements CardInputProcessor {

	public String getCardHolderName() {
		return null;
	}

	public String getCardNumber() {
		return null;
	}

	public String getExpMonth() {
		return null;
	}

	public String getExpYear() {
		return null;
	}

}
