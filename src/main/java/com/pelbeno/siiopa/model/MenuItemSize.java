package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuItemSize extends AbstractModel {
	public MenuItemSize() {}
	public MenuItemSize(String id) {}
	public String getId() { return null; }
}
