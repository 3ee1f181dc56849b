/*
 * Modifier group that adds only its two constructors to what its base class supplies.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseModifierGroup;

public class ModifierGroup extends BaseModifierGroup {
	private static final long serialVersionUID = 1L;

	public ModifierGroup() {
		super();
	}

	public ModifierGroup(String id) {
		super(id);
	}
}
