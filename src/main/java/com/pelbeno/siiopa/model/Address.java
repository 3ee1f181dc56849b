/*
 * Adds only constructors, with and without an id, to BaseAddress.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseAddress;

public class Address extends BaseAddress {
	private static final long serialVersionUID = 1L;

	public Address() {
		super();
	}

	public Address(String id) {
		super(id);
	}

}
