package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "CREDIT_CARD" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseCreditCardTransaction extends PosTransaction {

	public static String REF = "CreditCardTransaction";

	// constructors
	public BaseCreditCardTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCreditCardTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseCreditCardTransaction (java.lang.String id, java.lang.String type) {
		super(id);
		setCardType(type);
	}

}
