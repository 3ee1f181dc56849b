package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "CUSTOM_PAYMENT" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseCustomPaymentTransaction extends PosTransaction {

	public static String REF = "CustomPaymentTransaction";

	// constructors
	public BaseCustomPaymentTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCustomPaymentTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseCustomPaymentTransaction (java.lang.String id, java.lang.String name, java.lang.String description) {
		super(id);
		setCustomPaymentName(name);
		setCustomPaymentFieldName(description);
	}

}
