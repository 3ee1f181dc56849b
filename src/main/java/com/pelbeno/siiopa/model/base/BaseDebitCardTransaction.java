package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "DEBIT_CARD" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseDebitCardTransaction extends PosTransaction {

	public static String REF = "DebitCardTransaction";

	// constructors
	public BaseDebitCardTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseDebitCardTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseDebitCardTransaction (java.lang.String id, java.lang.String name) {
		super(id);
		setCardType(name);
	}

}
