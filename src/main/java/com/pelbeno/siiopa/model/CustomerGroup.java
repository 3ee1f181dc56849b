/*
 * Adds only constructors, with and without an id, to BaseCustomerGroup.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCustomerGroup;

public class CustomerGroup extends BaseCustomerGroup {
	private static final long serialVersionUID = 1L;

	public CustomerGroup() {
		super();
	}

	public CustomerGroup(String id) {
		super(id);
	}
}
