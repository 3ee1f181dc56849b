/*
 * Price multiplier whose `toString` shows its id. It exposes the button and text colour fields
 * directly.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMultiplier;

public class Multiplier extends BaseMultiplier {

	/**
	 * Name of the default multiplier.
	 */
	public static final String REGULAR = "Regular";
	private static final long serialVersionUID = 1L;

	public Multiplier() {
		super();
	}

	public Multiplier(java.lang.String id) {
		super(id);
	}

	@Override
	public Integer getButtonColor() {
		return buttonColor;
	}

	@Override
	public Integer getTextColor() {
		return textColor;
	}

	@Override
	public String toString() {
		return super.getId();
	}

}
