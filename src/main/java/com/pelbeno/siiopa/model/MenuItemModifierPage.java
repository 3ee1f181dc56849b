/*
 * Modifier page that can hold its owning modifier spec as an in-memory object, while only the
 * spec's id goes into the page's own data.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuItemModifierPage;

public class MenuItemModifierPage extends BaseMenuItemModifierPage {
	private static final long serialVersionUID = 1L;

	/**
	 * Back reference, not stored and not serialized; only modifierSpecId is kept.
	 */
	private transient MenuItemModifierSpec modifierSpec;

	public MenuItemModifierPage() {
		super();
	}

	public MenuItemModifierPage(String id) {
		super(id);
	}

	public MenuItemModifierPage(String id, String name) {
		super(id, name);
	}

	public MenuItemModifierSpec getModifierSpec() {
		return modifierSpec;
	}

	public void setModifierSpec(MenuItemModifierSpec modifierSpec) {
		this.modifierSpec = modifierSpec;
		// Keeps modifierSpecId in step with the held object; passing null clears both.
		setModifierSpecId(modifierSpec == null ? null : modifierSpec.getId());
	}
}
