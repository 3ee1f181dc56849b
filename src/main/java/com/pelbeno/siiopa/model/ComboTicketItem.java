/*
 * Adds only constructors to BaseComboTicketItem; all state and behavior come from the base class.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseComboTicketItem;

public class ComboTicketItem extends BaseComboTicketItem {
	private static final long serialVersionUID = 1L;

	public ComboTicketItem() {
		super();
	}

	public ComboTicketItem(String id) {
		super(id);
	}
}
