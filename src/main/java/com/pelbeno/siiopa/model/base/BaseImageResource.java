package com.pelbeno.siiopa.model.base;

public abstract class BaseImageResource extends AbstractModel {
	public BaseImageResource() {}
	public BaseImageResource(String id) {}
	public BaseImageResource(Integer id) {}
	public BaseImageResource(String id, String name) {}
	public String getId() { return null; }
}
