package com.pelbeno.siiopa.model.base;

public abstract class BaseCurrency extends AbstractModel {
	public BaseCurrency() {}
	public BaseCurrency(String id) {}
	public BaseCurrency(Integer id) {}
	public BaseCurrency(String id, String name) {}
	public String getId() { return null; }
}
