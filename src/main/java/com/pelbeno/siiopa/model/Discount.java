/*
 * Holds a discount's settings as an ORMLite row: name, type, value, qualification type, minimum
 * buy, maximum off, and the enabled, never-expire and expiry-date fields. The numeric getters turn
 * a missing value into 0 or 0.0, so callers can do arithmetic without null checks. The lists of
 * menu item ids, items, groups and categories have no @DatabaseField, so ORMLite neither stores
 * nor loads them with the row; the addTo methods fill them in memory. Equality, hash and ordering
 * follow the id.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Discount extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "Discount";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_TYPE = "type";
	public static String PROP_VALUE = "value";
	public static String PROP_QUALIFICATION_TYPE = "qualificationType";
	public static String PROP_MINIMUM_BUY = "minimumBuy";
	public static String PROP_MAXIMUM_OFF = "maximumOff";
	public static String PROP_ENABLED = "enabled";
	public static String PROP_NEVER_EXPIRE = "neverExpire";
	public static String PROP_EXPIRY_DATE = "expiryDate";

	// constructors
	public Discount () {
		initialize();
	}

	public Discount (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash. Integer.MIN_VALUE means it has not been computed yet, and setId resets it to
	 * that value.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	@DatabaseField
	protected Integer type;
	@DatabaseField
	protected Double value;
	@DatabaseField
	protected Integer qualificationType;
	@DatabaseField
	protected Double minimumBuy;
	@DatabaseField
	protected Double maximumOff;
	@DatabaseField
	protected Boolean enabled;
	@DatabaseField
	protected Boolean neverExpire;
	@DatabaseField
	protected Date expiryDate;
	protected List<String> menuItemIds;
	protected List<MenuItem> menuItems;
	protected List<MenuGroup> menuGroups;
	protected List<MenuCategory> menuCategories;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getName () {
		return name;
	}

	public Integer getType () {
		// A null type reads as 0, the same as a stored 0, so this getter cannot tell the two
		// apart. The other numeric getters below do the same with 0 or 0.0.
		return type == null ? 0 : type;
	}

	public Double getValue () {
		return value == null ? 0.0 : value;
	}

	public Integer getQualificationType () {
		return qualificationType == null ? 0 : qualificationType;
	}

	public Double getMinimumBuy () {
		return minimumBuy == null ? 0.0 : minimumBuy;
	}

	public Double getMaximumOff () {
		return maximumOff == null ? 0.0 : maximumOff;
	}

	public List<String> getMenuItemIds () {
		return menuItemIds;
	}

	public List<MenuItem> getMenuItems () {
		return menuItems;
	}

	public void setMenuItems (List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public void addTomenuItems (MenuItem item) {
		// The list is created on the first add, so getMenuItems returns null until something is
		// added or a list is set. Groups and categories work the same way.
		if (null == getMenuItems()) setMenuItems(new ArrayList<MenuItem>());
		getMenuItems().add(item);
	}

	public List<MenuGroup> getMenuGroups () {
		return menuGroups;
	}

	public void setMenuGroups (List<MenuGroup> menuGroups) {
		this.menuGroups = menuGroups;
	}

	public void addTomenuGroups (MenuGroup item) {
		if (null == getMenuGroups()) setMenuGroups(new ArrayList<MenuGroup>());
		getMenuGroups().add(item);
	}

	public List<MenuCategory> getMenuCategories () {
		return menuCategories;
	}

	public void setMenuCategories (List<MenuCategory> menuCategories) {
		this.menuCategories = menuCategories;
	}

	public void addTomenuCategories (MenuCategory item) {
		if (null == getMenuCategories()) setMenuCategories(new ArrayList<MenuCategory>());
		getMenuCategories().add(item);
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Discount)) return false;
		else {
			com.pelbeno.siiopa.model.Discount discount = (com.pelbeno.siiopa.model.Discount) obj;
			// When either discount has no id, only the same instance is equal.
			if (null == this.getId() || null == discount.getId()) return (this == obj);
			else return (this.getId().equals(discount.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "a", whose String hash is 97, the hashed text is
				// "com.pelbeno.siiopa.model.Discount:97".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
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
