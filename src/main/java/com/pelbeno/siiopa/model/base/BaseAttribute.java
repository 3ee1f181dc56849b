package com.pelbeno.siiopa.model.base;

public abstract class BaseAttribute extends AbstractModel {
	public BaseAttribute() {}
	public BaseAttribute(String id) {}
	public BaseAttribute(Integer id) {}
	public BaseAttribute(String id, String name) {}
	public String getId() { return null; }
}
