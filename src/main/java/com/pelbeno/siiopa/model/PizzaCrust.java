/*
 * Pizza crust that shows its name and falls back to that name when no translation is stored.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BasePizzaCrust;
import com.pelbeno.siiopa.util.StringUtils;

public class PizzaCrust extends BasePizzaCrust {

	public PizzaCrust() {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public PizzaCrust(java.lang.String id) {
		super(id);
	}

	/**
	 * An empty translated name falls back to the plain name.
	 */
	@Override
	public String getTranslatedName() {
		String translatedName = super.getTranslatedName();
		if (StringUtils.isEmpty(translatedName))
			translatedName = getName();
		return translatedName;
	}

	@Override
	public String toString() {
		return super.getName();
	}

	private static final long serialVersionUID = 1L;

}
