package com.pelbeno.siiopa.model.base;

public abstract class BaseMultiplier extends AbstractModel {
	public BaseMultiplier() {}
	public BaseMultiplier(String id) {}
	public BaseMultiplier(Integer id) {}
	public BaseMultiplier(String id, String name) {}
	public String getId() { return null; }
}
