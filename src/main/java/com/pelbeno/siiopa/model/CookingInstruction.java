/*
 * Adds constructors and makes toString return the description, so string conversion shows the
 * instruction text.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCookingInstruction;

public class CookingInstruction extends BaseCookingInstruction {
	private static final long serialVersionUID = 1L;

	public CookingInstruction() {
		super();
	}

	public CookingInstruction(String id) {
		super(id);
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
}
