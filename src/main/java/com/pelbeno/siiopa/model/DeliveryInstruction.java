/*
 * Adds to the base delivery-instruction record only a toString that returns the notes text, so
 * printing an instance shows its notes.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDeliveryInstruction;

public class DeliveryInstruction extends BaseDeliveryInstruction {

	private static final long serialVersionUID = 1L;

	public DeliveryInstruction() {
		super();
	}

	public DeliveryInstruction(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return super.getNotes();
	}

}
