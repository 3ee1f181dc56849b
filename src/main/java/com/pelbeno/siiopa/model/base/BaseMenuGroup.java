package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Persisted menu group keyed by id. equals, hashCode and compareTo all go through getId(), and the
 * getters return a default in place of a null column.
 */
public abstract class BaseMenuGroup  extends AbstractModel implements Comparable, Serializable {

	public static String REF = "MenuGroup";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_TRANSLATED_NAME = "translatedName";
	public static String PROP_VISIBLE = "visible";
	public static String PROP_SORT_ORDER = "sortOrder";
	public static String PROP_BUTTON_COLOR_CODE = "buttonColorCode";
	public static String PROP_TEXT_COLOR_CODE = "textColorCode";
	public static String PROP_MENU_CATEGORY_ID = "menuCategoryId";
	public static String PROP_MENU_CATEGORY_NAME = "menuCategoryName";
	public static String PROP_BEVERAGE = "beverage";


	// constructors
	public BaseMenuGroup () {
		// Every constructor calls initialize after setting id and name. An override runs before
		// the subclass's own field initializers, so a subclass field assigned there can be
		// overwritten.
		initialize();
	}

	public BaseMenuGroup (String id) {
		this.setId(id);
		initialize();
	}
	public BaseMenuGroup (String id, String name) {
		this.setId(id);
		this.setName(name);
		initialize();
	}

	protected void initialize () {}


	/**
	 * useGetSet makes ORMLite load the id through setId, so a row read from the database also
	 * clears the cached hash.
	 */
	@DatabaseField(id=true, useGetSet=true)
	private String id;

	// fields
	@DatabaseField
	protected String name;
	@DatabaseField
	protected String translatedName;
	@DatabaseField
	protected Boolean visible;
	@DatabaseField
	protected Integer sortOrder;
	@DatabaseField
	protected Integer buttonColorCode;
	@DatabaseField
	protected Integer textColorCode;
	@DatabaseField
	protected String menuCategoryId;
	@DatabaseField
	protected String menuCategoryName;
	@DatabaseField
	protected Boolean beverage;

	/**
	 * Return the unique identifier of this class
	 */
	public String getId ()  {
		return this.id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (String id) {
		this.id = id;
		// Integer.MIN_VALUE marks the cached hash as not yet computed. Resetting it here makes
		// hashCode follow the new id.
		this.hashCode = Integer.MIN_VALUE;
	}


	/**
	 * Return the value associated with the column: name
	 */
	public String getName () {
		return name;
	}

	/**
	 * Set the value related to the column: name
	 * @param name the name value
	 */
	public void setName (String name) {
		this.name = name;
	}


	/**
	 * Return the value associated with the column: translatedName
	 */
	public String getTranslatedName () {
		return translatedName;
	}

	/**
	 * Set the value related to the column: translatedName
	 * @param translatedName the translatedName value
	 */
	public void setTranslatedName (String translatedName) {
		this.translatedName = translatedName;
	}


	/**
	 * Return the value associated with the column: visible
	 */
	public Boolean isVisible () {
		// A null column reads as false, but setVisible(null) still stores null, so the field and
		// the returned value can differ.
		return visible == null ? Boolean.FALSE : visible;
	}

	public Boolean getVisible() {
		return visible == null ? Boolean.FALSE : visible;
	}

	/**
	 * Set the value related to the column: visible
	 * @param visible the visible value
	 */
	public void setVisible (Boolean visible) {
		this.visible = visible;
	}


	/**
	 * Return the value associated with the column: sortOrder
	 */
	public Integer getSortOrder () {
		// A null sort order reads as 0. The field itself keeps null.
		return sortOrder == null ? 0 : sortOrder;
	}

	/**
	 * Set the value related to the column: sortOrder
	 * @param sortOrder the sortOrder value
	 */
	public void setSortOrder (Integer sortOrder) {
		this.sortOrder = sortOrder;
	}


	/**
	 * Return the value associated with the column: buttonColorCode
	 */
	public Integer getButtonColorCode () {
		// Null colour codes read as 0.
		return buttonColorCode == null ? 0 : buttonColorCode;
	}

	/**
	 * Set the value related to the column: buttonColorCode
	 * @param buttonColorCode the buttonColorCode value
	 */
	public void setButtonColorCode (Integer buttonColorCode) {
		this.buttonColorCode = buttonColorCode;
	}


	/**
	 * Return the value associated with the column: textColorCode
	 */
	public Integer getTextColorCode () {
		return textColorCode == null ? 0 : textColorCode;
	}

	/**
	 * Set the value related to the column: textColorCode
	 * @param textColorCode the textColorCode value
	 */
	public void setTextColorCode (Integer textColorCode) {
		this.textColorCode = textColorCode;
	}


	/**
	 * Return the value associated with the column: menuCategoryId
	 */
	public String getMenuCategoryId () {
		return menuCategoryId;
	}

	/**
	 * Set the value related to the column: menuCategoryId
	 * @param menuCategoryId the menuCategoryId value
	 */
	public void setMenuCategoryId (String menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}


	/**
	 * Return the value associated with the column: menuCategoryName
	 */
	public String getMenuCategoryName () {
		return menuCategoryName;
	}

	/**
	 * Set the value related to the column: menuCategoryName
	 * @param menuCategoryName the menuCategoryName value
	 */
	public void setMenuCategoryName (String menuCategoryName) {
		this.menuCategoryName = menuCategoryName;
	}


	/**
	 * Return the value associated with the column: beverage
	 */
	public Boolean isBeverage () {
		return beverage == null ? Boolean.FALSE : beverage;
	}

	public Boolean getBeverage() {
		return beverage == null ? Boolean.FALSE : beverage;
	}

	/**
	 * Set the value related to the column: beverage
	 * @param beverage the beverage value
	 */
	public void setBeverage (Boolean beverage) {
		this.beverage = beverage;
	}





	@Override
	public boolean equals (Object obj) {
		if (null == obj) return false;
		// Only instances of MenuGroup can be equal to this object.
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuGroup)) return false;
		else {
			com.pelbeno.siiopa.model.MenuGroup menuGroup = (com.pelbeno.siiopa.model.MenuGroup) obj;
			// When either id is null, the object equals only itself, so two unsaved groups with
			// the same name stay distinct.
			if (null == this.getId() || null == menuGroup.getId()) {
				return (this == obj);
			} else {
				return (this.getId().equals(menuGroup.getId()));
			}
		}
	}

	@Override
	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// With no id, the identity hash is returned and nothing is cached. The hash therefore
			// changes once an id is assigned.
			if (null == this.getId()) return super.hashCode();
			else {
				// The runtime class name is part of the hashed string. For a MenuGroup with id
				// "1", the string is "com.pelbeno.siiopa.model.MenuGroup:49", since "1".hashCode()
				// is 49.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}
	
	

	@Override
	public int compareTo(Object o) {
		// Orders by hash code alone, with larger hashes first, not by sortOrder or name. Different
		// objects with equal hashes compare as 0, and a null argument throws NullPointerException.
		if (o.hashCode() > hashCode()) {
			return 1;
		} else if (o.hashCode() < hashCode()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Field initializers run before any constructor body, so setId in a constructor already sees
	 * this sentinel.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@Override
	public String toString () {
		return super.toString();
	}


}
