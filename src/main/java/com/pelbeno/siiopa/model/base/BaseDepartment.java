/*
 * Maps a department row for ORMLite with a string primary key and a name. It also carries lists of
 * outlets and order types, which have no column annotations and so are not stored in this row. The
 * add methods create each list on first use, and identity follows the id through a hash cached
 * until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Outlet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDepartment extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Department";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";

	// constructors
	public BaseDepartment () {
		initialize();
	}

	public BaseDepartment (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	/**
	 * Both lists start null. getOutlets and getOrderTypes return null until a list is set or an
	 * item is added.
	 */
	protected List<Outlet> outlets;
	protected List<OrderType> orderTypes;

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

	public List<Outlet> getOutlets () {
		return outlets;
	}

	public void setOutlets (List<Outlet> outlets) {
		this.outlets = outlets;
	}

	/**
	 * Adds to the current list in place, so a list passed to setOutlets is changed by later adds.
	 * Duplicates are not checked.
	 */
	public void addTooutlets (Outlet item) {
		if (null == getOutlets()) setOutlets(new ArrayList<Outlet>());
		getOutlets().add(item);
	}

	public List<OrderType> getOrderTypes () {
		return orderTypes;
	}

	public void setOrderTypes (List<OrderType> orderTypes) {
		this.orderTypes = orderTypes;
	}

	/**
	 * Works like addTooutlets: the first call makes an ArrayList, and later calls append to it.
	 */
	public void addToorderTypes (OrderType item) {
		if (null == getOrderTypes()) setOrderTypes(new ArrayList<OrderType>());
		getOrderTypes().add(item);
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Department)) return false;
		else {
			com.pelbeno.siiopa.model.Department department = (com.pelbeno.siiopa.model.Department) obj;
			if (null == this.getId() || null == department.getId()) return (this == obj);
			else return (this.getId().equals(department.getId()));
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
