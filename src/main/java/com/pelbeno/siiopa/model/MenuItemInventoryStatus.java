package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuItemInventoryStatus;

public class MenuItemInventoryStatus extends BaseMenuItemInventoryStatus {
	public MenuItemInventoryStatus() {}
	public MenuItemInventoryStatus(String id) { super(id); }
}
