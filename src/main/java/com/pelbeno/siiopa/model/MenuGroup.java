package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuGroup;

public class MenuGroup extends BaseMenuGroup {
	public MenuGroup() {}
	public MenuGroup(String id) { super(id); }
}
