/*
 * Holds one kitchen line. The constructor copies the id, menu item id, display name, quantity and
 * void flag from a ticket item and starts the line WAITING. The link to its kitchen ticket is kept
 * twice: as an object for use in memory and, for storage, as an id that is set on its own.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.ext.KitchenStatus;

/**
 * One line of a kitchen ticket: which item, how many, and where the kitchen is with it.
 */
public class KitchenTicketItem extends AbstractModel implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "KitchenTicketItem";
	public static String PROP_ID = "id";
	public static String PROP_KITCHEN_TICKET_ID = "kitchenTicketId";
	public static String PROP_STATUS = "status";

	// primary key
	@DatabaseField(id = true)
	private String id;

	// fields
	@DatabaseField
	private String kitchenTicketId;
	@DatabaseField
	private String ticketItemId;
	/**
	 * The menu item id of the ticket item.
	 */
	@DatabaseField
	private String menuItemCode;
	@DatabaseField
	private String menuItemName;
	@DatabaseField
	private Double quantity;
	@DatabaseField
	private String status;
	@DatabaseField
	private Boolean voided;

	private KitchenTicket kitchenTicket;

	public KitchenTicketItem() {
	}

	/**
	 * A line for the ticket item, waiting in the kitchen.
	 */
	public KitchenTicketItem(TicketItem ticketItem) {
		// A snapshot: later edits to the ticket item, such as a new quantity or voiding it, do not
		// change this line.
		this.ticketItemId = ticketItem.getId();
		this.menuItemCode = ticketItem.getMenuItemId();
		this.menuItemName = ticketItem.getNameDisplay();
		this.quantity = ticketItem.getQuantity();
		this.voided = ticketItem.isVoided();
		this.status = KitchenStatus.WAITING.name();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * setKitchenTicket only sets the object link; this stored id changes only here.
	 */
	public void setKitchenTicketId(String kitchenTicketId) {
		this.kitchenTicketId = kitchenTicketId;
	}

	public String getMenuItemCode() {
		return menuItemCode;
	}

	public Double getQuantity() {
		// A missing quantity reads as 0, so callers can do arithmetic without a null check.
		return quantity == null ? 0 : quantity;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public KitchenStatus getKitchenStatusValue() {
		return KitchenStatus.fromString(status);
	}

	public Boolean isVoided() {
		// Null reads as not voided.
		return voided == null ? false : voided;
	}

	public KitchenTicket getKitchenTicket() {
		return kitchenTicket;
	}

	public void setKitchenTicket(KitchenTicket kitchenTicket) {
		this.kitchenTicket = kitchenTicket;
	}
}
