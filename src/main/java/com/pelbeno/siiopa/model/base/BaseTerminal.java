/*
 * Maps a POS terminal through ORMLite. The columns are an Integer id supplied by the caller rather
 * than generated, name and key text, on/off flags, and string id columns for an assigned user,
 * outlet, department, sales area and terminal type; the current cash drawer is held only in
 * memory. The two Boolean getters substitute defaults for null, so callers get a non-null value
 * while the stored column may stay null. equals, hashCode and compareTo all derive from getId, and
 * compareTo orders by the hash.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A POS device, known by its terminal key, with its outlet, assigned user and current cash drawer.
 */
public abstract class BaseTerminal extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Terminal";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_TERMINAL_KEY = "terminalKey";
	public static String PROP_ACTIVE = "active";
	public static String PROP_HAS_CASH_DRAWER = "hasCashDrawer";
	public static String PROP_ASSIGNED_USER_ID = "assignedUserId";
	public static String PROP_OUTLET_ID = "outletId";
	public static String PROP_DEPARTMENT_ID = "departmentId";
	public static String PROP_SALES_AREA_ID = "salesAreaId";
	public static String PROP_TERMINAL_TYPE_ID = "terminalTypeId";
	public static String PROP_EXTRA_PROPERTIES = "extraProperties";


	// constructors
	public BaseTerminal () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseTerminal (java.lang.Integer id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Integer.MIN_VALUE marks a hash not yet computed; hashCode fills it only when the id is
	 * non-null.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.Integer id;

	// fields
	@DatabaseField
	private java.lang.String name;
	@DatabaseField
	private java.lang.String terminalKey;
	@DatabaseField
	private java.lang.Boolean active;
	@DatabaseField
	protected java.lang.Boolean hasCashDrawer;
	@DatabaseField
	private java.lang.String assignedUserId;
	@DatabaseField
	private java.lang.String outletId;
	@DatabaseField
	private java.lang.String departmentId;
	@DatabaseField
	private java.lang.String salesAreaId;
	@DatabaseField
	private java.lang.String terminalTypeId;
	@DatabaseField
	private java.lang.String extraProperties;
	// not stored in this table
	private com.pelbeno.siiopa.model.CashDrawer currentCashDrawer;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.Integer getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.Integer id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getName () {
		return name;
	}

	public void setName (java.lang.String name) {
		this.name = name;
	}

	public java.lang.String getTerminalKey () {
		return terminalKey;
	}

	public void setTerminalKey (java.lang.String terminalKey) {
		this.terminalKey = terminalKey;
	}

	public java.lang.Boolean isActive () {
		// A terminal with no stored active value counts as active, the opposite of
		// BaseUser.isActive, which treats null as inactive.
		return active == null ? Boolean.TRUE : active;
	}

	public void setActive (java.lang.Boolean active) {
		this.active = active;
	}

	public java.lang.Boolean isHasCashDrawer () {
		// Null reads as no cash drawer.
		return hasCashDrawer == null ? Boolean.FALSE : hasCashDrawer;
	}

	public void setHasCashDrawer (java.lang.Boolean hasCashDrawer) {
		this.hasCashDrawer = hasCashDrawer;
	}

	public java.lang.String getAssignedUserId () {
		return assignedUserId;
	}

	public void setAssignedUserId (java.lang.String assignedUserId) {
		this.assignedUserId = assignedUserId;
	}

	public java.lang.String getOutletId () {
		return outletId;
	}

	public void setOutletId (java.lang.String outletId) {
		this.outletId = outletId;
	}

	public java.lang.String getDepartmentId () {
		return departmentId;
	}

	public void setDepartmentId (java.lang.String departmentId) {
		this.departmentId = departmentId;
	}

	public java.lang.String getSalesAreaId () {
		return salesAreaId;
	}

	public void setSalesAreaId (java.lang.String salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	public java.lang.String getTerminalTypeId () {
		return terminalTypeId;
	}

	public void setTerminalTypeId (java.lang.String terminalTypeId) {
		this.terminalTypeId = terminalTypeId;
	}

	public java.lang.String getExtraProperties () {
		return extraProperties;
	}

	public void setExtraProperties (java.lang.String extraProperties) {
		this.extraProperties = extraProperties;
	}

	/**
	 * Not a column, so a terminal loaded from the database starts with this null.
	 */
	public com.pelbeno.siiopa.model.CashDrawer getCurrentCashDrawer () {
		return currentCashDrawer;
	}

	public void setCurrentCashDrawer (com.pelbeno.siiopa.model.CashDrawer currentCashDrawer) {
		this.currentCashDrawer = currentCashDrawer;
	}


	/**
	 * Only Terminal instances can be equal. When either id is null, equality falls back to
	 * identity, so two terminals without ids are never equal to each other.
	 */
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Terminal)) return false;
		else {
			com.pelbeno.siiopa.model.Terminal terminal = (com.pelbeno.siiopa.model.Terminal) obj;
			if (null == this.getId() || null == terminal.getId()) return (this == obj);
			else return (this.getId().equals(terminal.getId()));
		}
	}

	/**
	 * Example: id 3 has Integer hash 3, so the string is the runtime class name plus ":3", and
	 * that string's hash is cached. With a null id the identity hash is returned and nothing is
	 * cached, so the value changes once an id is set.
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
	 * Orders by hash code, higher first: with this hash 5 and obj hash 9 it returns 1, so this
	 * sorts after obj. Different ids with equal hashes compare as 0, and a null obj throws
	 * NullPointerException.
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
