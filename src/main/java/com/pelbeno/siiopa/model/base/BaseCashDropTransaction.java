package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "CASH_DROP" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseCashDropTransaction extends PosTransaction {

	public static String REF = "CashDropTransaction";

	// constructors
	public BaseCashDropTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCashDropTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseCashDropTransaction (java.lang.String id, java.lang.String name, java.lang.String type) {
		super(id);
		setPaymentType(name);
		setTransactionType(type);
	}

}
