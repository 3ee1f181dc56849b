/*
 * Department record that declares IdContainer, whose getId comes from the base class, and prints
 * as its name.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDepartment;

public class Department extends BaseDepartment implements IdContainer {

	private static final long serialVersionUID = 1L;

	public Department() {
		super();
	}

	public Department(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return super.getName();
	}

}
