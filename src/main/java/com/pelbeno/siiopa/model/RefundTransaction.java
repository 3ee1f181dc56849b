package com.pelbeno.siiopa.model;


/**
 * Money paid back on a ticket; class type REFUND.
 */
public class RefundTransaction extends PosTransaction {

	private static final long serialVersionUID = 1L;

	public static String REF = "RefundTransaction";


	// constructors
	public RefundTransaction () {
		super();
	}

	public RefundTransaction (java.lang.String id) {
		super(id);
	}



}
