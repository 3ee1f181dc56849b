/*
 * Modifier group of one menu item, stored through ORMLite with a name, quantity bounds and two
 * flags, while its pages are held in memory only. Getters turn unset numbers into 0 and unset
 * flags into their defaults. getModifierPageItems pulls the pages through MenuItemDAO when none
 * are held, then flattens their items in page order. equals, hashCode and compareTo rest on the
 * id.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class MenuItemModifierSpec extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "MenuItemModifierSpec";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_MENU_ITEM_ID = "menuItemId";
	public static String PROP_MIN_QUANTITY = "minQuantity";
	public static String PROP_MAX_QUANTITY = "maxQuantity";
	public static String PROP_ENABLE = "enable";
	public static String PROP_JUMP_GROUP = "jumpGroup";

	// constructors
	public MenuItemModifierSpec () {
		initialize();
	}

	public MenuItemModifierSpec (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	@DatabaseField
	protected String menuItemId;
	@DatabaseField
	protected Integer minQuantity;
	@DatabaseField
	protected Integer maxQuantity;
	@DatabaseField
	protected Boolean enable;
	@DatabaseField
	protected Boolean jumpGroup;
	/**
	 * Not annotated, so not a column of this table; getModifierPageItems treats null as not loaded
	 * yet.
	 */
	protected Set<MenuItemModifierPage> modifierPages;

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

	public void setName (String name) {
		this.name = name;
	}

	public void setMenuItemId (String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public Integer getMinQuantity () {
		return minQuantity == null ? 0 : minQuantity;
	}

	/**
	 * An unset maximum reads as 0, the same as an unset minimum, so callers cannot tell it from an
	 * explicit 0.
	 */
	public Integer getMaxQuantity () {
		return maxQuantity == null ? 0 : maxQuantity;
	}

	/**
	 * A group is in force unless it is turned off.
	 */
	public Boolean isEnable () {
		return enable == null ? Boolean.TRUE : enable;
	}

	public Boolean isJumpGroup () {
		// Unset reads as false, the opposite default to isEnable.
		return jumpGroup == null ? Boolean.FALSE : jumpGroup;
	}

	public Set<MenuItemModifierPage> getModifierPages () {
		return modifierPages;
	}

	public void setModifierPages (Set<MenuItemModifierPage> modifierPages) {
		this.modifierPages = modifierPages;
	}

	public String getDisplayName () {
		return getName();
	}

	/**
	 * The page items of all pages, page by page in sort order. The pages are loaded first when
	 * they are not held yet.
	 */
	public List<MenuItemModifierPageItem> getModifierPageItems () {
		// The DAO is asked only while the pages are null and the spec has an id; a new spec
		// without an id gets an empty list without any load.
		if (modifierPages == null && getId() != null) {
			MenuItemDAO.getInstance().loadMenuModifiers(this);
		}
		List<MenuItemModifierPageItem> items = new ArrayList<MenuItemModifierPageItem>();
		// Covers a load that still leaves the pages null.
		if (modifierPages == null) {
			return items;
		}
		// Sorting a copy leaves the held set untouched. Pages come out by ascending sort order:
		// with orders 2, 0 and 1 the items of the page with 0 come first, then 1, then 2; pages
		// with equal order keep the order the set gave them.
		List<MenuItemModifierPage> pages = new ArrayList<MenuItemModifierPage>(modifierPages);
		Collections.sort(pages, new Comparator<MenuItemModifierPage>() {
			public int compare(MenuItemModifierPage p1, MenuItemModifierPage p2) {
				return p1.getSortOrder() - p2.getSortOrder();
			}
		});
		for (MenuItemModifierPage page : pages) {
			// Pages with no item list are skipped rather than failing.
			if (page.getPageItems() != null) {
				items.addAll(page.getPageItems());
			}
		}
		return items;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuItemModifierSpec)) return false;
		else {
			com.pelbeno.siiopa.model.MenuItemModifierSpec menuItemModifierSpec = (com.pelbeno.siiopa.model.MenuItemModifierSpec) obj;
			// Specs without an id equal only themselves; otherwise equal ids mean equal specs.
			if (null == this.getId() || null == menuItemModifierSpec.getId()) return (this == obj);
			else return (this.getId().equals(menuItemModifierSpec.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "1" (String hash 49) the hashed text is the class name plus ":49"; the
				// result is cached until setId.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Orders by hash rather than by name or quantity; specs with the same id compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
