package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuCategory extends AbstractModel {
	public MenuCategory() {}
	public MenuCategory(String id) {}
	public String getId() { return null; }
}
