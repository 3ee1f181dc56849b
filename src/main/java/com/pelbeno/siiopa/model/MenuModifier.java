package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuModifier;

public class MenuModifier extends BaseMenuModifier {
	public MenuModifier() {}
	public MenuModifier(String id) { super(id); }
}
