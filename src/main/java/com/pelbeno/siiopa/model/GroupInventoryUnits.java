package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

import java.io.Serializable;

/**
 * Link row between a group and an inventory unit.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class GroupInventoryUnits extends AbstractModel implements
		Comparable, Serializable {
	// Column name of unitId, despite the constant's name.
	public static final String TAX_ID = "unitId";
	public static final String GROUP_ID = "groupId";

	// The database assigns the id on insert.
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String groupId;

	@DatabaseField
	private String unitId;

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}


	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return the unitId
	 */
	public String getUnitId() {
		return unitId;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @param unitId
	 *            the unitId to set
	 */
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		if (o.hashCode() > this.hashCode()) {
			return 1;
		}
		if (o.hashCode() < this.hashCode()) {
			return -1;
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}
