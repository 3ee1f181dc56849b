/*
 * Adds constructors to BaseCurrency and makes toString return the currency's name for display.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCurrency;

public class Currency extends BaseCurrency {
	private static final long serialVersionUID = 1L;

	public Currency() {
		super();
	}

	public Currency(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return getName();
	}

}
