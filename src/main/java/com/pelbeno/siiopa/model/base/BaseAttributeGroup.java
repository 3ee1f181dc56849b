package com.pelbeno.siiopa.model.base;

public abstract class BaseAttributeGroup extends AbstractModel {
	public BaseAttributeGroup() {}
	public BaseAttributeGroup(String id) {}
	public BaseAttributeGroup(Integer id) {}
	public BaseAttributeGroup(String id, String name) {}
	public String getId() { return null; }
}
