/*
 * Ticket line item whose name, price, quantity and tax are set directly by the caller when it is
 * built.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseModifiableTicketItem;

public class ModifiableTicketItem extends BaseModifiableTicketItem {

	public ModifiableTicketItem() {
		super();
	}

	public ModifiableTicketItem(java.lang.String id) {
		super(id);
	}

	/**
	 * Sets the name, unit price and quantity, adds the single given tax to the item's tax
	 * collection, then links the item to its ticket.
	 */
	public ModifiableTicketItem(Ticket ticket, String name, double unitPrice, double quantity, TicketItemTax tax) {
		setName(name);
		setUnitPrice(unitPrice);
		setQuantity(quantity);
		addTotaxes(tax);
		setTicket(ticket);
	}

	private static final long serialVersionUID = 1L;

}
