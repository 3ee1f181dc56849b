package com.pelbeno.siiopa.model.base;

public abstract class BaseCourse extends AbstractModel {
	public BaseCourse() {}
	public BaseCourse(String id) {}
	public BaseCourse(Integer id) {}
	public BaseCourse(String id, String name) {}
	public String getId() { return null; }
}
