package com.pelbeno.siiopa.model.base;

public abstract class BaseCookingInstruction extends AbstractModel {
	public BaseCookingInstruction() {}
	public BaseCookingInstruction(String id) {}
	public BaseCookingInstruction(Integer id) {}
	public BaseCookingInstruction(String id, String name) {}
	public String getId() { return null; }
}
