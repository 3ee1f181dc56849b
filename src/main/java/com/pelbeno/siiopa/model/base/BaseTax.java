package com.pelbeno.siiopa.model.base;

public abstract class BaseTax extends AbstractModel {
	public BaseTax() {}
	public BaseTax(String id) {}
	public BaseTax(Integer id) {}
	public BaseTax(String id, String name) {}
	public String getId() { return null; }
}
