/*
 * Records one inventory movement as an ORMLite row. It holds when the movement happened, its type
 * and reason, the ticket, outlet, user and menu item, the quantity in its unit and in the base
 * unit, the unit price and cost, the total, and the source and target locations. Numeric getters
 * turn a missing value into 0 or 0.0, so calculateTotal and callers can multiply without null
 * checks. The object setters store only the related object's id, except setMenuItem, which also
 * keeps the item in memory. Equality, hash and ordering come from the id.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.util.NumberUtil;

/**
 * A stock movement of a menu item in or out of an inventory location, such as a sale or a void.
 */
public class InventoryTransaction extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "InventoryTransaction";
	public static String PROP_ID = "id";
	public static String PROP_TRANSACTION_DATE = "transactionDate";
	public static String PROP_TYPE = "type";
	public static String PROP_REASON = "reason";
	public static String PROP_TICKET_ID = "ticketId";
	public static String PROP_OUTLET_ID = "outletId";
	public static String PROP_USER_ID = "userId";
	public static String PROP_MENU_ITEM_ID = "menuItemId";
	public static String PROP_QUANTITY = "quantity";
	public static String PROP_UNIT = "unit";
	public static String PROP_BASE_UNIT = "baseUnit";
	public static String PROP_BASE_UNIT_QUANTITY = "baseUnitQuantity";
	public static String PROP_UNIT_PRICE = "unitPrice";
	public static String PROP_UNIT_COST = "unitCost";
	public static String PROP_TOTAL = "total";
	public static String PROP_FROM_INVENTORY_LOCATION_ID = "fromInventoryLocationId";
	public static String PROP_TO_INVENTORY_LOCATION_ID = "toInventoryLocationId";


	// constructors
	public InventoryTransaction () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public InventoryTransaction (java.lang.String id) {
		// setId runs before initialize, so an overriding initialize already sees the id.
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Cached hash. Integer.MIN_VALUE means it has not been computed yet, and setId resets it to
	 * that value.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.util.Date transactionDate;
	@DatabaseField
	private java.lang.Integer type;
	@DatabaseField
	private java.lang.String reason;
	@DatabaseField
	private java.lang.String ticketId;
	@DatabaseField
	private java.lang.String outletId;
	@DatabaseField
	private java.lang.String userId;
	@DatabaseField
	private java.lang.String menuItemId;
	@DatabaseField
	private java.lang.Double quantity;
	@DatabaseField
	private java.lang.String unit;
	@DatabaseField
	private java.lang.String baseUnit;
	@DatabaseField
	private java.lang.Double baseUnitQuantity;
	@DatabaseField
	private java.lang.Double unitPrice;
	@DatabaseField
	private java.lang.Double unitCost;
	@DatabaseField
	private java.lang.Double total;
	@DatabaseField
	private java.lang.String fromInventoryLocationId;
	@DatabaseField
	private java.lang.String toInventoryLocationId;
	// not stored in this table
	private transient MenuItem menuItem;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.String getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.util.Date getTransactionDate () {
		return transactionDate;
	}

	public void setTransactionDate (java.util.Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public java.lang.Integer getType () {
		// A missing type reads as 0, so getTransactionType treats a row without a type like one
		// stored as 0.
		return type == null ? Integer.valueOf(0) : type;
	}

	public void setType (java.lang.Integer type) {
		this.type = type;
	}

	public java.lang.String getReason () {
		return reason;
	}

	public void setReason (java.lang.String reason) {
		this.reason = reason;
	}

	public java.lang.String getTicketId () {
		return ticketId;
	}

	public void setTicketId (java.lang.String ticketId) {
		this.ticketId = ticketId;
	}

	public java.lang.String getOutletId () {
		return outletId;
	}

	public void setOutletId (java.lang.String outletId) {
		this.outletId = outletId;
	}

	public java.lang.String getUserId () {
		return userId;
	}

	public void setUserId (java.lang.String userId) {
		this.userId = userId;
	}

	public java.lang.String getMenuItemId () {
		return menuItemId;
	}

	public void setMenuItemId (java.lang.String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public java.lang.Double getQuantity () {
		// Null reads as 0.0, so an unset quantity makes the product in calculateTotal 0.
		return quantity == null ? Double.valueOf(0.0) : quantity;
	}

	public void setQuantity (java.lang.Double quantity) {
		this.quantity = quantity;
	}

	public java.lang.String getUnit () {
		return unit;
	}

	public void setUnit (java.lang.String unit) {
		this.unit = unit;
	}

	public java.lang.String getBaseUnit () {
		return baseUnit;
	}

	public void setBaseUnit (java.lang.String baseUnit) {
		this.baseUnit = baseUnit;
	}

	public java.lang.Double getBaseUnitQuantity () {
		return baseUnitQuantity == null ? Double.valueOf(0.0) : baseUnitQuantity;
	}

	public void setBaseUnitQuantity (java.lang.Double baseUnitQuantity) {
		this.baseUnitQuantity = baseUnitQuantity;
	}

	public java.lang.Double getUnitPrice () {
		// Price per unit; null reads as 0.0. calculateTotal uses the unit cost, not this price.
		return unitPrice == null ? Double.valueOf(0.0) : unitPrice;
	}

	public void setUnitPrice (java.lang.Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public java.lang.Double getUnitCost () {
		// An unset cost also counts as 0.0, so a movement of 3 with no cost gives a product of 0
		// instead of failing on unboxing.
		return unitCost == null ? Double.valueOf(0.0) : unitCost;
	}

	public void setUnitCost (java.lang.Double unitCost) {
		this.unitCost = unitCost;
	}

	public java.lang.Double getTotal () {
		// Holds no value until calculateTotal or setTotal runs, and reads as 0.0 until then.
		return total == null ? Double.valueOf(0.0) : total;
	}

	public void setTotal (java.lang.Double total) {
		this.total = total;
	}

	public java.lang.String getFromInventoryLocationId () {
		return fromInventoryLocationId;
	}

	public void setFromInventoryLocationId (java.lang.String fromInventoryLocationId) {
		this.fromInventoryLocationId = fromInventoryLocationId;
	}

	public java.lang.String getToInventoryLocationId () {
		return toInventoryLocationId;
	}

	public void setToInventoryLocationId (java.lang.String toInventoryLocationId) {
		this.toInventoryLocationId = toInventoryLocationId;
	}

	public MenuItem getMenuItem () {
		return menuItem;
	}

	public void setMenuItem (MenuItem menuItem) {
		// Keeps the object and its id in step, and passing null clears both. After a row is
		// loaded, getMenuItem returns null while menuItemId is set, until this is called.
		this.menuItem = menuItem;
		setMenuItemId(menuItem == null ? null : menuItem.getId());
	}

	public void setUser (User user) {
		// Only the id is kept, and a null user clears it.
		setUserId(user == null ? null : user.getId());
	}

	public void setFromInventoryLocation (InventoryLocation location) {
		// Stores only the location id; the target location setter below does the same.
		setFromInventoryLocationId(location == null ? null : location.getId());
	}

	public void setToInventoryLocation (InventoryLocation location) {
		setToInventoryLocationId(location == null ? null : location.getId());
	}

	/**
	 * IN or OUT from the stored type number; null for any other number.
	 */
	public InventoryTransactionType getTransactionType () {
		return InventoryTransactionType.fromInt(getType());
	}

	/**
	 * Total cost of the moved quantity: quantity times unit cost, e.g. 3 at 2.50 gives 7.50.
	 */
	public void calculateTotal () {
		// getQuantity and getUnitCost never return null, so the multiplication cannot throw on
		// unboxing. The rounded product replaces any earlier total.
		setTotal(NumberUtil.round(getQuantity() * getUnitCost()));
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.InventoryTransaction)) return false;
		else {
			com.pelbeno.siiopa.model.InventoryTransaction inventoryTransaction = (com.pelbeno.siiopa.model.InventoryTransaction) obj;
			// When either side has no id, only the same instance is equal.
			if (null == this.getId() || null == inventoryTransaction.getId()) return (this == obj);
			else return (this.getId().equals(inventoryTransaction.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// With no id nothing is cached, so an id set later still gives the id-based hash.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				// For id "a", whose String hash is 97, the hashed text is
				// "com.pelbeno.siiopa.model.InventoryTransaction:97".
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Sorting puts larger hash codes first, and equal hash codes compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
