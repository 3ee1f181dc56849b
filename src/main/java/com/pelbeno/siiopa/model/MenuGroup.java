/*
 * A menu group whose fields and behaviour all come from BaseMenuGroup; its constructors only pass
 * their arguments through.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuGroup;

public class MenuGroup extends BaseMenuGroup {
	private static final long serialVersionUID = 1L;

	public MenuGroup() {
		super();
	}

	public MenuGroup(String id) {
		super(id);
	}

	public MenuGroup(String id, String name) {
		super(id, name);
	}

}
