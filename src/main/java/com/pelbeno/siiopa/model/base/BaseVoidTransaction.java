package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.PosTransaction;

/**
 * One row of the single PosTransaction table; its class type is "VOID_TRANS" (see
 * ServiceUtils.updatePosTransactionUsingClassType). It adds no columns of its own.
 */
public abstract class BaseVoidTransaction extends PosTransaction {

	public static String REF = "VoidTransaction";

	/**
	 * Property keys under which the voided reference is kept.
	 */
	public static final String PROP_VOID_REF_ID = "VOID_REF_ID";
	public static final String PROP_VOID_REF_TYPE = "VOID_REF_TYPE";

	// constructors
	public BaseVoidTransaction () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseVoidTransaction (java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public BaseVoidTransaction (java.lang.String id, java.lang.String voidRefId, java.lang.String refType) {
		super(id);
		addProperty(PROP_VOID_REF_ID, voidRefId);
		addProperty(PROP_VOID_REF_TYPE, refType);
	}

}
