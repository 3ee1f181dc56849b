/*
 * Builds the kitchen's copy of a ticket. fromTicket snapshots the ticket's id, token, order type,
 * server first name and table numbers, stamps the current time and a WAITING status, and wraps
 * each chosen ticket item in a KitchenTicketItem linked back to this ticket. The stored columns
 * hold plain ids and text, while the parent ticket, the order type object, the table list and the
 * items live in memory only. tableNumbersDisplay stays unset until buildTableNumbers runs on a
 * ticket that has table numbers.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.ext.KitchenStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * What the kitchen (printer or display) gets of a ticket: its token, tables and the items to make.
 */
public class KitchenTicket extends AbstractModel implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "KitchenTicket";
	public static String PROP_ID = "id";
	public static String PROP_TICKET_ID = "ticketId";
	public static String PROP_CREATE_DATE = "createDate";
	public static String PROP_STATUS = "status";

	// primary key
	@DatabaseField(id = true)
	private String id;

	// fields
	@DatabaseField
	private String ticketId;
	@DatabaseField
	private Integer tokenNo;
	@DatabaseField
	private String orderTypeId;
	@DatabaseField
	private String serverName;
	@DatabaseField
	private Date createDate;
	@DatabaseField
	private Date closingDate;
	@DatabaseField
	private String status;
	/**
	 * The table numbers as "5, 6"; buildTableNumbers writes it from the list.
	 */
	@DatabaseField
	private String tableNumbersDisplay;

	/**
	 * Held in memory only. fromTicket fills it with a copy of the ticket's list, so later changes
	 * to the ticket's tables do not reach it.
	 */
	private List<Integer> tableNumbers;
	private List<KitchenTicketItem> ticketItems;
	private Ticket parentTicket;
	private transient OrderType orderType;

	public KitchenTicket() {
	}

	/**
	 * The kitchen tickets for the given items of the ticket (all of them when null); with
	 * printableOnly, items already sent or not meant for the kitchen are left out. All items go on
	 * one kitchen ticket, so the list is empty or holds one.
	 */
	public static List<KitchenTicket> fromTicket(Ticket ticket, boolean printableOnly, List<TicketItem> items) {
		List<KitchenTicket> kitchenTickets = new ArrayList<>();
		// Items are chosen three ways: printableOnly hands the filtering to the ticket, a given
		// list is used as is, and a null list means every ticket item.
		List<TicketItem> kitchenItems = printableOnly ? ticket.getKitchenPrintableItems(items) : (items == null ? ticket.getTicketItems() : items);
		// No items means no kitchen ticket at all, so the caller gets an empty list rather than a
		// ticket with nothing to make.
		if (kitchenItems.isEmpty()) {
			return kitchenTickets;
		}

		KitchenTicket kitchenTicket = new KitchenTicket();
		kitchenTicket.setParentTicket(ticket);
		kitchenTicket.ticketId = ticket.getId();
		kitchenTicket.tokenNo = ticket.getTokenNo();
		kitchenTicket.setOrderType(ticket.getOrderType());
		User owner = ticket.getOwner();
		// Only the first name goes to the kitchen; a ticket with no owner gives a null server
		// name.
		kitchenTicket.serverName = owner == null ? null : owner.getFirstName();
		kitchenTicket.createDate = new Date();
		kitchenTicket.status = KitchenStatus.WAITING.name();
		if (ticket.getTableNumbers() != null) {
			kitchenTicket.tableNumbers = new ArrayList<>(ticket.getTableNumbers());
		}
		for (TicketItem ticketItem : kitchenItems) {
			KitchenTicketItem kitchenTicketItem = new KitchenTicketItem(ticketItem);
			kitchenTicketItem.setKitchenTicket(kitchenTicket);
			kitchenTicket.getTicketItems().add(kitchenTicketItem);
		}
		kitchenTickets.add(kitchenTicket);
		return kitchenTickets;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTicketId() {
		return ticketId;
	}

	public String getOrderTypeId() {
		return orderTypeId;
	}

	/**
	 * Sets the object and its id together, so the stored orderTypeId matches the order type set
	 * here; null clears both.
	 */
	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
		this.orderTypeId = orderType == null ? null : orderType.getId();
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public KitchenStatus getKitchenStatusValue() {
		return KitchenStatus.fromString(status);
	}

	/**
	 * Never null.
	 */
	public List<KitchenTicketItem> getTicketItems() {
		if (ticketItems == null) {
			ticketItems = new ArrayList<>();
		}
		return ticketItems;
	}

	public void setTicketItems(List<KitchenTicketItem> ticketItems) {
		this.ticketItems = ticketItems;
	}

	public void setParentTicket(Ticket parentTicket) {
		this.parentTicket = parentTicket;
	}

	/**
	 * Example: tables [5, 6] give "5, 6" and [5] gives "5". A null or empty list returns early and
	 * leaves any earlier display text as it was.
	 */
	public void buildTableNumbers() {
		if (tableNumbers == null || tableNumbers.isEmpty()) {
			return;
		}
		StringBuilder display = new StringBuilder();
		for (Iterator<Integer> iterator = tableNumbers.iterator(); iterator.hasNext(); ) {
			display.append(iterator.next());
			if (iterator.hasNext()) {
				display.append(", ");
			}
		}
		tableNumbersDisplay = display.toString();
	}
}
