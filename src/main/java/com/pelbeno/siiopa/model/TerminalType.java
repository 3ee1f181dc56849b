/*
 * Terminal type model built on BaseUser.BaseTerminalType and marked as an IdContainer; its text
 * form is just its name.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseUser;

public class TerminalType extends BaseUser.BaseTerminalType implements IdContainer {
	private static final long serialVersionUID = 1L;

	public TerminalType() {
	}

	public TerminalType(String id) {
		super(id);
	}

	public TerminalType(String id, String name) {
		super(id, name);
	}

	@Override
	public String toString() {
		return super.getName();
	}
}
