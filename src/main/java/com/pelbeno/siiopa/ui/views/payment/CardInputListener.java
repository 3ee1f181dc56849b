/*
 * Callback that receives a card input processor and the payment type chosen for it.
 */
package com.pelbeno.siiopa.ui.views.payment;

import com.pelbeno.siiopa.model.PaymentType;

public interface CardInputListener {
	public void cardInputted(CardInputProcessor inputProcessor, PaymentType paymentType);
}
