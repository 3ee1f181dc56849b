package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class ComboItem extends AbstractModel {
	public ComboItem() {}
	public ComboItem(String id) {}
	public String getId() { return null; }
}
