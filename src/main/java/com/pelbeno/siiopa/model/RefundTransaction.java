package com.pelbeno.siiopa.model;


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
