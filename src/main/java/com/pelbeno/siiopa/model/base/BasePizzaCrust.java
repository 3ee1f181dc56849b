package com.pelbeno.siiopa.model.base;

public abstract class BasePizzaCrust extends AbstractModel {
	public BasePizzaCrust() {}
	public BasePizzaCrust(String id) {}
	public BasePizzaCrust(Integer id) {}
	public BasePizzaCrust(String id, String name) {}
	public String getId() { return null; }
}
