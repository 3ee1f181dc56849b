package com.pelbeno.siiopa.model.base;

public abstract class BaseDefaultMenuModifier extends AbstractModel {
	public BaseDefaultMenuModifier() {}
	public BaseDefaultMenuModifier(String id) {}
	public BaseDefaultMenuModifier(Integer id) {}
	public BaseDefaultMenuModifier(String id, String name) {}
	public String getId() { return null; }
}
