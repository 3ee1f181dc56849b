/*
 * Card input processor whose authorization code accessor returns null.
 */
package com.pelbeno.siiopa.ui.views.payment;

public class ExternalCardProcessor implements CardInputProcessor {

	public String getAuthorizationCode() {
		return null;
	}

}
