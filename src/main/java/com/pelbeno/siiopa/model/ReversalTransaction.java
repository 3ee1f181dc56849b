/*
 * Represents a reversal as a PosTransaction subclass that adds no fields of its own.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.service.ServiceUtils;

/**
 * A payment taken back; class type REVERSAL.
 */
public class ReversalTransaction extends PosTransaction {

	private static final long serialVersionUID = 1L;

	public static String REF = "ReversalTransaction";


	// constructors
	public ReversalTransaction () {
		super();
		// Only this no-arg constructor runs the class-type update; the id constructor skips it.
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public ReversalTransaction (java.lang.String id) {
		super(id);
	}



}
