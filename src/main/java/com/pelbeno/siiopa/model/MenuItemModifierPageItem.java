/*
 * Persisted entry on a modifier page that ties one menu modifier, by id and name, to the page
 * holding it, with the ORMLite-mapped id as primary key. Identity rests on that id: equals
 * compares it, hashCode hashes it and compareTo orders by the resulting hash.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuItemModifierPageItem extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "MenuItemModifierPageItem";
	public static String PROP_ID = "id";
	public static String PROP_MENU_MODIFIER_ID = "menuModifierId";
	public static String PROP_MENU_MODIFIER_NAME = "menuModifierName";
	public static String PROP_PARENT_PAGE_ID = "parentPageId";

	// constructors
	public MenuItemModifierPageItem () {
		initialize();
	}

	public MenuItemModifierPageItem (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash; Integer.MIN_VALUE marks it as not yet computed, and setId puts the marker back
	 * so a changed id is hashed anew.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String menuModifierId;
	@DatabaseField
	protected String menuModifierName;
	@DatabaseField
	protected String parentPageId;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getMenuModifierId () {
		return menuModifierId;
	}

	public void setMenuModifierId (String menuModifierId) {
		this.menuModifierId = menuModifierId;
	}

	public String getMenuModifierName () {
		return menuModifierName;
	}

	public String getParentPageId () {
		return parentPageId;
	}

	public void setParentPageId (String parentPageId) {
		this.parentPageId = parentPageId;
	}

	/**
	 * Not stored and not serialized; setting it also sets menuModifierId.
	 */
	private transient MenuModifier menuModifier;

	public void setMenuModifier (MenuModifier menuModifier) {
		this.menuModifier = menuModifier;
		// Keeps menuModifierId in step with the object; null clears both, and menuModifierName is
		// not touched.
		this.menuModifierId = menuModifier == null ? null : menuModifier.getId();
	}

	/**
	 * Only the page's id is kept.
	 */
	public void setParentPage (MenuItemModifierPage parentPage) {
		this.parentPageId = parentPage == null ? null : parentPage.getId();
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuItemModifierPageItem)) return false;
		else {
			com.pelbeno.siiopa.model.MenuItemModifierPageItem menuItemModifierPageItem = (com.pelbeno.siiopa.model.MenuItemModifierPageItem) obj;
			// Items without an id equal only themselves; with ids on both sides, any two items
			// with the same id are equal, subclasses included.
			if (null == this.getId() || null == menuItemModifierPageItem.getId()) return (this == obj);
			else return (this.getId().equals(menuItemModifierPageItem.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the base hash is returned and not cached, so the value changes once an
			// id is set.
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "1", whose String hash is 49, the hashed text is the class name followed
				// by ":49".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Returns 1 when the other object's hash is larger, -1 when smaller and 0 when equal, so
		// items with the same id compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
