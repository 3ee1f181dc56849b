package com.pelbeno.siiopa.model.base;

public abstract class BasePizzaPrice extends AbstractModel {
	public BasePizzaPrice() {}
	public BasePizzaPrice(String id) {}
	public BasePizzaPrice(Integer id) {}
	public BasePizzaPrice(String id, String name) {}
	public String getId() { return null; }
}
