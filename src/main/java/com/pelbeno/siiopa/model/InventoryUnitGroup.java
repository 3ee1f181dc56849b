package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.util.DataProvider;

/**
 * A group of inventory units that convert into one another.
 */
public class InventoryUnitGroup extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "InventoryUnitGroup";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";


	// constructors
	public InventoryUnitGroup () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public InventoryUnitGroup (java.lang.String id) {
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
	private java.lang.String name;
	// not stored in this table
	private java.util.List<InventoryUnit> units;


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

	public void setUnits (java.util.List<InventoryUnit> units) {
		this.units = units;
	}

	/**
	 * The units downloaded with the group; otherwise the units linked to it through
	 * GroupInventoryUnits, loaded once. Null when the group has no id or the lookup fails.
	 */
	public java.util.List<InventoryUnit> getUnits () {
		if (units == null && getId() != null) {
			try {
				DataProvider provider = DataProvider.get();
				java.util.List<GroupInventoryUnits> links = provider.getDao(GroupInventoryUnits.class).queryForEq(GroupInventoryUnits.GROUP_ID, getId());
				java.util.List<InventoryUnit> list = new java.util.ArrayList<InventoryUnit>();
				for (GroupInventoryUnits link : links) {
					InventoryUnit unit = provider.getInventoryUnitById(link.getUnitId());
					if (unit != null) list.add(unit);
				}
				units = list;
			} catch (java.sql.SQLException e) {
				PosLog.error(getClass(), e);
			}
		}
		return units;
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.InventoryUnitGroup)) return false;
		else {
			com.pelbeno.siiopa.model.InventoryUnitGroup inventoryUnitGroup = (com.pelbeno.siiopa.model.InventoryUnitGroup) obj;
			if (null == this.getId() || null == inventoryUnitGroup.getId()) return (this == obj);
			else return (this.getId().equals(inventoryUnitGroup.getId()));
		}
	}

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

	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
