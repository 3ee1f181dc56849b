package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuItem extends AbstractModel {
	public MenuItem() {}
	public MenuItem(String id) {}
	public String getId() { return null; }
}
