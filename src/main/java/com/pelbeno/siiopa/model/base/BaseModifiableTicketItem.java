/*
 * Extends TicketItem with a size-modifier slot and redefines equality by id. A
 * ModifiableTicketItem matches another one with the same non-null id; when either id is null, it
 * matches only itself.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.ModifiableTicketItem;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;

import java.io.Serializable;

public abstract class BaseModifiableTicketItem  extends TicketItem  implements Comparable, Serializable {

	public static String REF = "ModifiableTicketItem";
	public static String PROP_ID = "id";
	public static String PROP_SIZE_MODIFIER = "sizeModifier";
	
	/**
	 * Has no database annotation here, and it stays null until setSizeModifier is called.
	 */
	private TicketItemModifier sizeModifier;


	// constructors
	public BaseModifiableTicketItem () {
		initialize();
	}

	

	public BaseModifiableTicketItem(String id) {
		super(id);
	}

	@Override
	public TicketItemModifier getSizeModifier() {
		return sizeModifier;
	}

	@Override
	public void setSizeModifier(TicketItemModifier sizeModifier) {
		this.sizeModifier = sizeModifier;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		// Because the check is against ModifiableTicketItem, a TicketItem of another kind is never
		// equal to this object, even when the ids match.
		if (!(obj instanceof ModifiableTicketItem)) return false;
		else {
			ModifiableTicketItem modifiableTicketItem = (ModifiableTicketItem) obj;
			if (null == this.getId() || null == modifiableTicketItem.getId()) return (this == obj);
			else return (this.getId().equals(modifiableTicketItem.getId()));
		}
	}


	@Override
	public String toString() {
		return super.toString();
	}


}
