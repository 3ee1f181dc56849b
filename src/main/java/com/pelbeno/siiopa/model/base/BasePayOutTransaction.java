package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "PAY_OUT" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BasePayOutTransaction extends PosTransaction {

	public static String REF = "PayOutTransaction";

	// constructors
	public BasePayOutTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BasePayOutTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BasePayOutTransaction (java.lang.String id, java.lang.String terminalId, java.lang.String userId) {
		super(id);
		setTerminalId(terminalId == null ? null : Integer.valueOf(terminalId));
		setUserId(userId);
	}

}
