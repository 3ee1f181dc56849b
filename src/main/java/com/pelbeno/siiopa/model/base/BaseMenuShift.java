/*
 * Gives menu shifts identity rules on top of Shift. Two objects are equal when both are MenuShift
 * with the same non-null id; otherwise they are equal only when they are the same instance. The
 * hash code and the sort order are both derived from the id.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.MenuShift;
import com.pelbeno.siiopa.model.Shift;

import java.io.Serializable;

public abstract class BaseMenuShift extends Shift  implements Comparable, Serializable {

	public static String REF = "MenuShift";
	public static String PROP_ID = "id";


	// constructors
	public BaseMenuShift () {
		initialize();
	}



	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed. While the id is null nothing is cached
	 * and the identity hash is returned instead.
	 */
	private int hashCode = Integer.MIN_VALUE;


	public BaseMenuShift(String id, String name) {
		super(id, name);
	}

	public BaseMenuShift(String id) {
		super(id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof MenuShift)) return false;
		else {
			MenuShift menuShift = (MenuShift) obj;
			if (null == this.getId() || null == menuShift.getId()) return (this == obj);
			else return (this.getId().equals(menuShift.getId()));
		}
	}


	

	@Override
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}


	@Override
	public int compareTo(Object obj) {
		// Sorts by hash code, highest first. If this object hashes to 5 and obj hashes to 9, the
		// result is 1, so this object sorts after obj.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}


}
