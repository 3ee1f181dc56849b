package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuItemModifierPageItem extends AbstractModel {
	public MenuItemModifierPageItem() {}
	public MenuItemModifierPageItem(String id) {}
	public String getId() { return null; }
}
