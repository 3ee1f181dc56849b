package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.ModifierGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Persisted modifier group. The id is the primary key and alone decides equals, hashCode and
 * compareTo.
 */
public abstract class BaseModifierGroup  extends AbstractModel implements Comparable, Serializable {

	public static String REF = "ModifierGroup";
	public static String PROP_NAME = "name";
	public static String PROP_ENABLE = "enable";
	public static String PROP_ID = "id";
	public static String PROP_SORT_ORDER = "sortOrder";
	public static String PROP_PIZZA_MODIFIER_GROUP = "pizzaModifierGroup";
	public static String PROP_TRANSLATED_NAME = "translatedName";


	// constructors
	public BaseModifierGroup () {
		initialize();
	}

	/**
	 * The id is set before initialize() so that subclass setup already sees it.
	 */
	public BaseModifierGroup (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}



	// primary key
	@DatabaseField(id = true)
	private String id;


	// fields
	@DatabaseField
	protected String name;

	@DatabaseField
	protected Integer sortOrder;

	@DatabaseField
	protected Boolean enable;

	@DatabaseField
	protected Boolean pizzaModifierGroup;

	@DatabaseField
	protected String translatedName;
	
	/**
	 * Not a column of this row: the modifier list must be loaded or set separately.
	 */
	private List<MenuModifier> modifiers;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		// Resets the cached hash so it is recomputed from the new id.
		this.hashCode = Integer.MIN_VALUE;
	}


	/**
	 * Return the value associated with the column: NAME
	 */
	public String getName () {
		return name;
	}

	/**
	 * Set the value related to the column: NAME
	 * @param name the NAME value
	 */
	public void setName (String name) {
		this.name = name;
	}

	/**
	 * Return the value associated with the column: TRANSLATED_NAME
	 */
	public String getTranslatedName () {
		return translatedName;
	}

	/**
	 * Set the value related to the column: TRANSLATED_NAME
	 * @param translatedName the TRANSLATED_NAME value
	 */
	public void setTranslatedName (String translatedName) {
		this.translatedName = translatedName;
	}


	/**
	 * Return the value associated with the column: SORT_ORDER
	 */
	public Integer getSortOrder () {
		// A missing sort order reads as 0.
		return sortOrder==null?0:sortOrder;
	}

	/**
	 * Set the value related to the column: SORT_ORDER
	 * @param sortOrder the SORT_ORDER value
	 */
	public void setSortOrder (Integer sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Return the value associated with the column: ENABLE
	 */
	public Boolean isEnable () {
		// Null reads as false, so a group is disabled until enable is set.
		return enable==null?false:enable;
	}

	/**
	 * Return the value associated with the column: ENABLE
	 */
	public Boolean getEnable () {
		return enable==null?false:enable;
	}

	/**
	 * Set the value related to the column: ENABLE
	 * @param enable the ENABLE value
	 */
	public void setEnable (Boolean enable) {
		this.enable = enable;
	}
	
	/**
	 * Return the value associated with the column: PIZZA_MODIFIER_GROUP
	 */
	public Boolean isPizzaModifierGroup () {
		return pizzaModifierGroup==null?false:pizzaModifierGroup;
	}

	/**
	 * Return the value associated with the column: PIZZA_MODIFIER_GROUP
	 */
	public Boolean getPizzaModifierGroup () {
		return pizzaModifierGroup==null?false:pizzaModifierGroup;
	}

	/**
	 * Set the value related to the column: PIZZA_MODIFIER_GROUP
	 * @param pizzaModifierGroup the PIZZA_MODIFIER_GROUP value
	 */
	public void setPizzaModifierGroup (Boolean pizzaModifierGroup) {
		this.pizzaModifierGroup = pizzaModifierGroup;
	}


	public List<MenuModifier> getModifiers() {
		return modifiers;
	}

	public void setModifiers(List<MenuModifier> modifiers) {
		this.modifiers = modifiers;
	}

	public void addTomodifiers(MenuModifier modifier){
		// The list is created on the first add. getModifiers() can still return null before that.
		if(null == this.getModifiers()) setModifiers(new ArrayList<MenuModifier>());
		this.getModifiers().add(modifier);
	}


	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		// Only ModifierGroup instances can be equal. Two id-less objects are equal only if they
		// are the same instance.
		if (!(obj instanceof ModifierGroup)) return false;
		else {
			ModifierGroup modifierGroup = (ModifierGroup) obj;
			if (null == this.getId() || null == modifierGroup.getId()) return (this == obj);
			else return (this.getId().equals(modifierGroup.getId()));
		}
	}


	private int hashCode = Integer.MIN_VALUE;

	@Override
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the identity hash is returned and not cached, so the hash changes once
			// an id is assigned.
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "5" the hashed string is "<class name>:53", because "5".hashCode() is 53.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}


	@Override
	public int compareTo(Object obj) {
		// Sorts by hash, larger first, not by sortOrder. Equal hashes give 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	@Override
	public String toString() {
		return super.toString();
	}


}
