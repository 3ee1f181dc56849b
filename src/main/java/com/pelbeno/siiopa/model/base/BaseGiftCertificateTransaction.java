package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "GIFT_CERT" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseGiftCertificateTransaction extends PosTransaction {

	public static String REF = "GiftCertificateTransaction";

	// constructors
	public BaseGiftCertificateTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseGiftCertificateTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseGiftCertificateTransaction (java.lang.String id, java.lang.String certificateNumber, java.lang.String transactionId) {
		super(id);
		setGiftCertNumber(certificateNumber);
		setCardTransactionId(transactionId);
	}

}
