package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "CUSTOMER_ACCOUNT" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseCustomerAccountTransaction extends PosTransaction {

	public static String REF = "CustomerAccountTransaction";

	// constructors
	public BaseCustomerAccountTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCustomerAccountTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseCustomerAccountTransaction (java.lang.String id, java.lang.String name, java.lang.String type) {
		super(id);
		setPaymentType(name);
		setTransactionType(type);
	}

}
