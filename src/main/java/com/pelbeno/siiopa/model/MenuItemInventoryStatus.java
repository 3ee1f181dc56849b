package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuItemInventoryStatus;

/**
 * Stock figures of one menu item, keyed by the menu item id.
 */
public class MenuItemInventoryStatus extends BaseMenuItemInventoryStatus {
	private static final long serialVersionUID = 1L;

	public MenuItemInventoryStatus() {
		super();
	}

	public MenuItemInventoryStatus(String id) {
		super(id);
	}
}
