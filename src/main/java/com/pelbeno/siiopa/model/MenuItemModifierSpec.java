package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuItemModifierSpec extends AbstractModel {
	public MenuItemModifierSpec() {}
	public MenuItemModifierSpec(String id) {}
	public String getId() { return null; }
}
