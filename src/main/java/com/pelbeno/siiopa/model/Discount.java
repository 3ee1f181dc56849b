package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class Discount extends AbstractModel {
	public Discount() {}
	public Discount(String id) {}
	public String getId() { return null; }
}
