package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

import java.io.Serializable;

/**
 * Link row between a group and a tax.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class GroupTaxes extends AbstractModel implements
		Comparable, Serializable {
	// These constants match the field names used as column names.
	public static final String TAX_ID = "taxId";
	public static final String GROUP_ID = "groupId";

	// The database assigns the id on insert.
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String groupId;

	@DatabaseField
	private String taxId;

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
	 * @return the taxId
	 */
	public String getTaxId() {
		return taxId;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @param taxId
	 *            the taxId to set
	 */
	public void setTaxId(String taxId) {
		this.taxId = taxId;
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
