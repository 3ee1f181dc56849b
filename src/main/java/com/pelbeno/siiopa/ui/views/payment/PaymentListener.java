/*
 * Callback for payment completion, cancellation, or a change in payment data.
 */
package com.pelbeno.siiopa.ui.views.payment;

public interface PaymentListener {
	public void paymentDone();

	public void paymentCanceled();

	void paymentDataChanged();

}
