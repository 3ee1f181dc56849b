package com.pelbeno.siiopa.model.base;

public abstract class BaseTaxGroup extends AbstractModel {
	public BaseTaxGroup() {}
	public BaseTaxGroup(String id) {}
	public BaseTaxGroup(Integer id) {}
	public BaseTaxGroup(String id, String name) {}
	public String getId() { return null; }
}
