/*
 * Adds constructors to BaseAttributeGroup and makes toString return the name, so string conversion
 * shows the group's name.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseAttributeGroup;

public class AttributeGroup extends BaseAttributeGroup {
	private static final long serialVersionUID = 1L;

	public AttributeGroup() {
		super();
	}

	public AttributeGroup(String id) {
		super(id);
	}

	public AttributeGroup(String id, String name) {
		super(id, name);
	}

	@Override
	public String toString() {
		return super.getName();
	}
}
