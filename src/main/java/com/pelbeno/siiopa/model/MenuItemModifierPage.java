package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuItemModifierPage;

public class MenuItemModifierPage extends BaseMenuItemModifierPage {
	public MenuItemModifierPage() {}
	public MenuItemModifierPage(String id) { super(id); }
}
