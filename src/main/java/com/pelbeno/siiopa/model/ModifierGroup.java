package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseModifierGroup;

public class ModifierGroup extends BaseModifierGroup {
	public ModifierGroup() {}
	public ModifierGroup(String id) { super(id); }
}
