package com.pelbeno.siiopa.model.base;

public abstract class BaseDepartment extends AbstractModel {
	public BaseDepartment() {}
	public BaseDepartment(String id) {}
	public BaseDepartment(Integer id) {}
	public BaseDepartment(String id, String name) {}
	public String getId() { return null; }
}
