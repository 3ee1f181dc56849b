/*
 * Callback receiving a completed transaction together with caller-supplied event data.
 */
package com.pelbeno.siiopa.ui.views.payment;

import com.pelbeno.siiopa.model.PosTransaction;

public interface PostPaymentProcessor {
	void paymentDone(PosTransaction transaction, Object eventData);
}
