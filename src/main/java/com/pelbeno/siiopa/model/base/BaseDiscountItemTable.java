package com.pelbeno.siiopa.model.base;

public abstract class BaseDiscountItemTable extends AbstractModel {
	public BaseDiscountItemTable() {}
	public BaseDiscountItemTable(String id) {}
	public BaseDiscountItemTable(Integer id) {}
	public BaseDiscountItemTable(String id, String name) {}
	public String getId() { return null; }
}
