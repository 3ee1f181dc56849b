package com.pelbeno.siiopa.model.base;

public abstract class BaseDayPart extends AbstractModel {
	public BaseDayPart() {}
	public BaseDayPart(String id) {}
	public BaseDayPart(Integer id) {}
	public BaseDayPart(String id, String name) {}
	public String getId() { return null; }
}
