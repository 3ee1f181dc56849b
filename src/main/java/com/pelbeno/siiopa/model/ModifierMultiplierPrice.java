package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class ModifierMultiplierPrice extends AbstractModel {
	public ModifierMultiplierPrice() {}
	public ModifierMultiplierPrice(String id) {}
	public String getId() { return null; }
}
