package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "CASH" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseCashTransaction extends PosTransaction {

	public static String REF = "CashTransaction";

	// constructors
	public BaseCashTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCashTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseCashTransaction (java.lang.String id, java.lang.String displayName) {
		super(id);
		setPaymentType(displayName);
	}

}
