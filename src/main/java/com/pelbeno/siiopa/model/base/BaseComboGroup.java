package com.pelbeno.siiopa.model.base;

public abstract class BaseComboGroup extends AbstractModel {
	public BaseComboGroup() {}
	public BaseComboGroup(String id) {}
	public BaseComboGroup(Integer id) {}
	public BaseComboGroup(String id, String name) {}
	public String getId() { return null; }
}
