/*
 * Maps a void record through ORMLite. The columns are a caller-supplied string id, a reason text,
 * quantity, total price, a wasted flag, a date and the owning ticket's id; the voiding user and
 * terminal are object fields outside the mapping. Numeric and flag getters replace null with 0.0
 * or false. Equality, hashing and ordering follow the id, with a hash cache that setId clears.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.User;

/**
 * The record of a voided or returned ticket line: what, how much, why and when.
 */
public abstract class BaseVoidItem extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "VoidItem";
	public static String PROP_ID = "id";
	public static String PROP_VOID_REASON = "voidReason";
	public static String PROP_QUANTITY = "quantity";
	public static String PROP_TOTAL_PRICE = "totalPrice";
	public static String PROP_ITEM_WASTED = "itemWasted";
	public static String PROP_VOID_DATE = "voidDate";
	public static String PROP_TICKET_ID = "ticketId";

	// constructors
	public BaseVoidItem () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseVoidItem (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String voidReason;
	@DatabaseField
	private java.lang.Double quantity;
	@DatabaseField
	private java.lang.Double totalPrice;
	@DatabaseField
	private java.lang.Boolean itemWasted;
	@DatabaseField
	private java.util.Date voidDate;
	/**
	 * Holds the ticket as a plain id string rather than a foreign object, so loading a void item
	 * does not load its ticket.
	 */
	@DatabaseField
	private java.lang.String ticketId;

	/**
	 * Not stored and not sent: VoidItem keeps their ids and loads them again.
	 */
	private transient User voidByUser;
	private transient Terminal terminal;

	public java.lang.String getId () {
		return id;
	}

	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getVoidReason () {
		return voidReason;
	}

	public void setVoidReason (java.lang.String voidReason) {
		this.voidReason = voidReason;
	}

	public java.lang.Double getQuantity () {
		// Null reads as 0.0; the same holds for getTotalPrice.
		return quantity == null ? Double.valueOf(0.0) : quantity;
	}

	public void setQuantity (java.lang.Double quantity) {
		this.quantity = quantity;
	}

	public java.lang.Double getTotalPrice () {
		return totalPrice == null ? Double.valueOf(0.0) : totalPrice;
	}

	public void setTotalPrice (java.lang.Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public java.lang.Boolean isItemWasted () {
		// Null reads as not wasted.
		return itemWasted == null ? Boolean.FALSE : itemWasted;
	}

	public void setItemWasted (java.lang.Boolean itemWasted) {
		this.itemWasted = itemWasted;
	}

	public java.util.Date getVoidDate () {
		// No default, so it returns null when no date was stored.
		return voidDate;
	}

	public void setVoidDate (java.util.Date voidDate) {
		this.voidDate = voidDate;
	}

	public java.lang.String getTicketId () {
		return ticketId;
	}

	public void setTicketId (java.lang.String ticketId) {
		this.ticketId = ticketId;
	}

	public User getVoidByUser () {
		return voidByUser;
	}

	public void setVoidByUser (User voidByUser) {
		this.voidByUser = voidByUser;
	}

	public Terminal getTerminal () {
		return terminal;
	}

	public void setTerminal (Terminal terminal) {
		this.terminal = terminal;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		// Only VoidItem instances can be equal; a null id on either side means an object is equal
		// only to itself.
		if (!(obj instanceof com.pelbeno.siiopa.model.VoidItem)) return false;
		else {
			com.pelbeno.siiopa.model.VoidItem voidItem = (com.pelbeno.siiopa.model.VoidItem) obj;
			if (null == this.getId() || null == voidItem.getId()) return (this == obj);
			else return (this.getId().equals(voidItem.getId()));
		}
	}

	/**
	 * Example: id "V1" has String hash 2715, so the cached value is the hash of the runtime class
	 * name plus ":2715". It stays until setId resets it.
	 */
	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * Higher hash sorts first; equal hashes give 0.
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
