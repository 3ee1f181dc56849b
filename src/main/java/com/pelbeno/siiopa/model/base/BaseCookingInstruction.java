/*
 * Maps a cooking instruction row for ORMLite with an application-assigned string primary key and a
 * description. equals and hashCode follow the id when both sides have one and instance identity
 * otherwise, and compareTo ranks by hash code.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseCookingInstruction extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "CookingInstruction";
	public static String PROP_ID = "id";
	public static String PROP_DESCRIPTION = "description";

	// constructors
	public BaseCookingInstruction () {
		initialize();
	}

	public BaseCookingInstruction (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	/**
	 * id = true makes this the primary key, and the code sets its value rather than the database
	 * generating it.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String description;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getDescription () {
		return description;
	}

	public void setDescription (String description) {
		this.description = description;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.CookingInstruction)) return false;
		else {
			com.pelbeno.siiopa.model.CookingInstruction cookingInstruction = (com.pelbeno.siiopa.model.CookingInstruction) obj;
			if (null == this.getId() || null == cookingInstruction.getId()) return (this == obj);
			else return (this.getId().equals(cookingInstruction.getId()));
		}
	}

	/**
	 * Computed once per id. For id "7", "7".hashCode() is 55, so the cache holds the hash of the
	 * runtime class name followed by ":55". With a null id nothing is cached.
	 */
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

	/**
	 * The object with the larger hash code sorts first, and equal hash codes give 0.
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
