package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.service.ServiceUtils;

/**
 * Money paid back on a ticket; class type REFUND.
 */
public class RefundTransaction extends PosTransaction {

	private static final long serialVersionUID = 1L;

	public static String REF = "RefundTransaction";


	// constructors
	public RefundTransaction () {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public RefundTransaction (java.lang.String id) {
		super(id);
	}



}
