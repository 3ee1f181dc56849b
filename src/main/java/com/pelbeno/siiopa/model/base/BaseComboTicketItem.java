package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.ComboTicketItem;
import com.pelbeno.siiopa.model.TicketItem;

import java.io.Serializable;

/**
 * TicketItem subtype for a combo; its children are the combo items of TicketItem.
 */
public abstract class BaseComboTicketItem extends TicketItem implements Comparable, Serializable {

	public static String REF = "ComboTicketItem";
	public static String PROP_ID = "id";

	// constructors
	public BaseComboTicketItem () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseComboTicketItem (String id) {
		super(id);
	}

	/**
	 * Only ComboTicketItem instances can be equal. Without ids, equality is by instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof ComboTicketItem)) return false;
		else {
			ComboTicketItem comboTicketItem = (ComboTicketItem) obj;
			if (null == this.getId() || null == comboTicketItem.getId()) return (this == obj);
			else return (this.getId().equals(comboTicketItem.getId()));
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
