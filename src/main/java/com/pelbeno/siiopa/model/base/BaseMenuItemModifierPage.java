package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.MenuItemModifierPageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Modifier page keyed by id, holding grid and button-size settings. pageItems is held in memory
 * only.
 */
public abstract class BaseMenuItemModifierPage  extends AbstractModel implements Comparable, Serializable {

	public static String REF = "MenuItemModifierPage";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_SORT_ORDER = "sortOrder";
	public static String PROP_COLS = "cols";
	public static String PROP_ROWS = "rows";
	public static String PROP_BUTTON_WIDTH = "buttonWidth";
	public static String PROP_BUTTON_HEIGHT = "buttonHeight";
	public static String PROP_FLIXIBLE_BUTTON_SIZE = "flixibleButtonSize";
	public static String PROP_VISIBLE = "visible";
	public static String PROP_MODIFIER_SPEC_ID = "modifierSpecId";


	// constructors
	public BaseMenuItemModifierPage () {
		initialize();
	}

	public BaseMenuItemModifierPage (String id) {
		this.setId(id);
		initialize();
	}
	public BaseMenuItemModifierPage (String id, String name) {
		this.setId(id);
		this.setName(name);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Without useGetSet, ORMLite writes this field directly, so loading a row does not pass
	 * through setId.
	 */
	@DatabaseField(id=true)
	private String id;

	// fields
	@DatabaseField
	protected String name;
	@DatabaseField
	protected Integer sortOrder;
	@DatabaseField
	protected Integer cols;
	@DatabaseField
	protected Integer rows;
	@DatabaseField
	protected Integer buttonWidth;
	@DatabaseField
	protected Integer buttonHeight;
	@DatabaseField
	protected Boolean flixibleButtonSize;
	@DatabaseField
	protected Boolean visible;
	@DatabaseField
	protected String modifierSpecId;
	
	private List<MenuItemModifierPageItem> pageItems;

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
	 * Return the value associated with the column: sortOrder
	 */
	public Integer getSortOrder () {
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
	 * Return the value associated with the column: cols
	 */
	public Integer getCols () {
		// Null cols and rows read as 0.
		return cols == null ? 0 : cols;
	}

	/**
	 * Set the value related to the column: cols
	 * @param cols the cols value
	 */
	public void setCols (Integer cols) {
		this.cols = cols;
	}


	/**
	 * Return the value associated with the column: buttonWidth
	 */
	public Integer getButtonWidth () {
		// A null width or height reads as 100, matching getButtonWidthDefaultValue() and
		// getButtonHeightDefaultValue().
		return buttonWidth == null ? 100 : buttonWidth;
	}

	/**
	 * Set the value related to the column: buttonWidth
	 * @param buttonWidth the buttonWidth value
	 */
	public void setButtonWidth (Integer buttonWidth) {
		this.buttonWidth = buttonWidth;
	}


	/**
	 * Return the value associated with the column: buttonHeight
	 */
	public Integer getButtonHeight () {
		return buttonHeight == null ? 100 : buttonHeight;
	}

	/**
	 * Set the value related to the column: buttonHeight
	 * @param buttonHeight the buttonHeight value
	 */
	public void setButtonHeight (Integer buttonHeight) {
		this.buttonHeight = buttonHeight;
	}


	/**
	 * Return the value associated with the column: rows
	 */
	public Integer getRows () {
		return rows == null ? 0 : rows;
	}

	/**
	 * Set the value related to the column: rows
	 * @param rows the rows value
	 */
	public void setRows (Integer rows) {
		this.rows = rows;
	}


	/**
	 * Return the value associated with the column: flixibleButtonSize
	 */
	public Boolean isFlixibleButtonSize () {
		return flixibleButtonSize == null ? Boolean.FALSE : flixibleButtonSize;
	}

	public Boolean getFlixibleButtonSize() {
		return flixibleButtonSize == null ? Boolean.FALSE : flixibleButtonSize;
	}

	/**
	 * Set the value related to the column: flixibleButtonSize
	 * @param flixibleButtonSize the flixibleButtonSize value
	 */
	public void setFlixibleButtonSize (Boolean flixibleButtonSize) {
		this.flixibleButtonSize = flixibleButtonSize;
	}


	/**
	 * Return the value associated with the column: visible
	 */
	public Boolean isVisible () {
		// Here a null visible reads as true, unlike the false fallback in BaseMenuGroup. This
		// matches getVisibleDefaultValue().
		return visible == null ? Boolean.TRUE : visible;
	}

	public Boolean getVisible() {
		return visible == null ? Boolean.TRUE : visible;
	}

	/**
	 * Set the value related to the column: visible
	 * @param visible the visible value
	 */
	public void setVisible (Boolean visible) {
		this.visible = visible;
	}


	/**
	 * Return the value associated with the column: modifierSpecId
	 */
	public String getModifierSpecId () {
		return modifierSpecId;
	}

	/**
	 * Set the value related to the column: modifierSpecId
	 * @param modifierSpecId the modifierSpecId value
	 */
	public void setModifierSpecId (String modifierSpecId) {
		this.modifierSpecId = modifierSpecId;
	}

	/**
	 * Return the list of com.pelbeno.siiopa.model.MenuItemModifierPageItem
	 */
	public List<MenuItemModifierPageItem> getPageItems() {
		// May return null, so callers must check before iterating or add through addTopageItems.
		return pageItems;
	}

	public void setPageItems(List<MenuItemModifierPageItem> pageItems) {
		this.pageItems = pageItems;
	}

	public void addTopageItems(MenuItemModifierPageItem item) {
		// The list is created on the first add. A list passed to setPageItems is kept by
		// reference, so items added here also appear in the caller's list.
		if (null == getPageItems()) setPageItems(new ArrayList<MenuItemModifierPageItem>());
		getPageItems().add(item);
	}


	@Override
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuItemModifierPage)) return false;
		else {
			com.pelbeno.siiopa.model.MenuItemModifierPage menuItemModifierPage = (com.pelbeno.siiopa.model.MenuItemModifierPage) obj;
			if (null == this.getId() || null == menuItemModifierPage.getId()) {
				// When either id is null, the object equals only itself.
				return (this == obj);
			} else {
				return (this.getId().equals(menuItemModifierPage.getId()));
			}
		}
	}

	@Override
	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				// The hash is cached until setId resets it. It mixes the class name with the id's
				// hash.
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	

	@Override
	public int compareTo(Object o) {
		// Orders by hash code, with larger hashes first, not by sortOrder.
		if (o.hashCode() > hashCode()) {
			return 1;
		} else if (o.hashCode() < hashCode()) {
			return -1;
		} else {
			return 0;
		}
	}

	private int hashCode = Integer.MIN_VALUE;

	@Override
	public String toString () {
		return super.toString();
	}

	/**
	 * These strings mirror the null fallbacks in getButtonHeight, getButtonWidth and isVisible.
	 * Change both places together.
	 */
	public static String getButtonHeightDefaultValue() {
		return "100";
	}

	public static String getButtonWidthDefaultValue() {
		return "100";
	}

	public static String getVisibleDefaultValue() {
		return "true";
	}

}
