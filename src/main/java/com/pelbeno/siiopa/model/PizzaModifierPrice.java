package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class PizzaModifierPrice extends AbstractModel {
	public PizzaModifierPrice() {}
	public PizzaModifierPrice(String id) {}
	public String getId() { return null; }
}
