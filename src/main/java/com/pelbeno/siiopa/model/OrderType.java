/*
 * Order type record stored through ORMLite, with name, sort position and flags as nullable
 * columns. Every flag getter reads an unset column as false and the sort order reads as 0, so a
 * freshly built OrderType reads as disabled with every behaviour flag off. Terminal types,
 * categories and departments sit in in-memory sets that the addTo methods create on first use.
 * Identity follows the id, with a cached hash.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

/**
 * A kind of order (dine in, take out, bar tab, ...) and the flags the order flow follows: whether
 * a table is picked, items go to the kitchen, the ticket is paid first or closes once paid, tips
 * may be added later and cards are pre-authorized.
 */
public class OrderType extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "OrderType";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_SORT_ORDER = "sortOrder";
	public static String PROP_ENABLED = "enabled";
	public static String PROP_SHOW_TABLE_SELECTION = "showTableSelection";
	public static String PROP_SHOULD_PRINT_TO_KITCHEN = "shouldPrintToKitchen";
	public static String PROP_PREPAID = "prepaid";
	public static String PROP_CLOSE_ON_PAID = "closeOnPaid";
	public static String PROP_BAR_TAB = "barTab";
	public static String PROP_ALLOW_TO_ADD_TIPS_LATER = "allowToAddTipsLater";
	public static String PROP_PRE_AUTH_CREDIT_CARD = "preAuthCreditCard";


	// constructors
	public OrderType () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public OrderType (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Empty hook that both constructors call last; a subclass can override it to set defaults.
	 */
	protected void initialize () {}


	/**
	 * Cache for hashCode; Integer.MIN_VALUE means empty, and setId empties it.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String name;
	@DatabaseField
	private java.lang.Integer sortOrder;
	@DatabaseField
	private java.lang.Boolean enabled;
	@DatabaseField
	private java.lang.Boolean showTableSelection;
	@DatabaseField
	private java.lang.Boolean shouldPrintToKitchen;
	@DatabaseField
	private java.lang.Boolean prepaid;
	@DatabaseField
	private java.lang.Boolean closeOnPaid;
	@DatabaseField
	private java.lang.Boolean barTab;
	@DatabaseField
	private java.lang.Boolean allowToAddTipsLater;
	@DatabaseField
	private java.lang.Boolean preAuthCreditCard;
	// not stored in this table
	private java.util.Set<TerminalType> terminalTypes;
	private java.util.Set<MenuCategory> categories;
	private java.util.Set<Department> departments;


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

	public java.lang.String getName () {
		return name;
	}

	public void setName (java.lang.String name) {
		this.name = name;
	}

	public java.lang.Integer getSortOrder () {
		// Null reads as 0, the same as an explicit 0.
		return sortOrder == null ? Integer.valueOf(0) : sortOrder;
	}

	public void setSortOrder (java.lang.Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public java.lang.Boolean isEnabled () {
		// An unset enabled column counts as disabled, unlike MenuItemModifierSpec.isEnable, which
		// treats unset as on.
		return enabled == null ? Boolean.FALSE : enabled;
	}

	/**
	 * Null is kept as null and still reads as false; only the stored column tells it apart from an
	 * explicit FALSE.
	 */
	public void setEnabled (java.lang.Boolean enabled) {
		this.enabled = enabled;
	}

	public java.lang.Boolean isShowTableSelection () {
		// Same null-as-false rule as every other flag getter here.
		return showTableSelection == null ? Boolean.FALSE : showTableSelection;
	}

	public void setShowTableSelection (java.lang.Boolean showTableSelection) {
		this.showTableSelection = showTableSelection;
	}

	public java.lang.Boolean isShouldPrintToKitchen () {
		return shouldPrintToKitchen == null ? Boolean.FALSE : shouldPrintToKitchen;
	}

	public void setShouldPrintToKitchen (java.lang.Boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}

	public java.lang.Boolean isPrepaid () {
		return prepaid == null ? Boolean.FALSE : prepaid;
	}

	public void setPrepaid (java.lang.Boolean prepaid) {
		this.prepaid = prepaid;
	}

	public java.lang.Boolean isCloseOnPaid () {
		return closeOnPaid == null ? Boolean.FALSE : closeOnPaid;
	}

	public void setCloseOnPaid (java.lang.Boolean closeOnPaid) {
		this.closeOnPaid = closeOnPaid;
	}

	public java.lang.Boolean isBarTab () {
		return barTab == null ? Boolean.FALSE : barTab;
	}

	public void setBarTab (java.lang.Boolean barTab) {
		this.barTab = barTab;
	}

	public java.lang.Boolean isAllowToAddTipsLater () {
		return allowToAddTipsLater == null ? Boolean.FALSE : allowToAddTipsLater;
	}

	public void setAllowToAddTipsLater (java.lang.Boolean allowToAddTipsLater) {
		this.allowToAddTipsLater = allowToAddTipsLater;
	}

	public java.lang.Boolean isPreAuthCreditCard () {
		return preAuthCreditCard == null ? Boolean.FALSE : preAuthCreditCard;
	}

	public void setPreAuthCreditCard (java.lang.Boolean preAuthCreditCard) {
		this.preAuthCreditCard = preAuthCreditCard;
	}

	public java.util.Set<TerminalType> getTerminalTypes () {
		return terminalTypes;
	}

	public void setTerminalTypes (java.util.Set<TerminalType> terminalTypes) {
		this.terminalTypes = terminalTypes;
	}

	public void addToterminalTypes (TerminalType item) {
		// Creates a HashSet on first add, so adding works on a fresh object; an item equal to one
		// already held is not added twice.
		if (null == getTerminalTypes()) setTerminalTypes(new java.util.HashSet<TerminalType>());
		getTerminalTypes().add(item);
	}

	public java.util.Set<MenuCategory> getCategories () {
		return categories;
	}

	public void setCategories (java.util.Set<MenuCategory> categories) {
		// Replaces the set by reference; later addTocategories calls add into the set passed here.
		this.categories = categories;
	}

	public void addTocategories (MenuCategory item) {
		// Like addToterminalTypes: the set is created lazily and keeps one copy of equal items.
		if (null == getCategories()) setCategories(new java.util.HashSet<MenuCategory>());
		getCategories().add(item);
	}

	public java.util.Set<Department> getDepartments () {
		return departments;
	}

	public void setDepartments (java.util.Set<Department> departments) {
		this.departments = departments;
	}

	public void addTodepartments (Department item) {
		// Lazily created set, as in the other addTo methods.
		if (null == getDepartments()) setDepartments(new java.util.HashSet<Department>());
		getDepartments().add(item);
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.OrderType)) return false;
		else {
			com.pelbeno.siiopa.model.OrderType orderType = (com.pelbeno.siiopa.model.OrderType) obj;
			// Ids decide equality when both exist; a new type without an id equals only itself.
			if (null == this.getId() || null == orderType.getId()) return (this == obj);
			else return (this.getId().equals(orderType.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Not cached while the id is null, so the value changes after an id is assigned.
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "1" the hashed text is the class name plus ":49", 49 being the hash of
				// "1".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Ordering by hash, not by sortOrder or name; two types with the same id compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
