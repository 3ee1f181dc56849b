/*
 * Maps a course row for ORMLite with a string primary key, a name and an icon id. Equality,
 * hashing and ordering all key on the id: two courses are equal when both ids are set and match,
 * an id-less course matches only itself, and order follows the hash code.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseCourse extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Course";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_ICON_ID = "iconId";

	// constructors
	public BaseCourse () {
		initialize();
	}

	public BaseCourse (String id) {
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
	protected String iconId;

	public String getId () {
		return id;
	}

	/**
	 * Resetting the cached hash keeps hashCode in step with the new id. A course whose id changes
	 * while it sits in a HashSet, or serves as a HashMap key, is no longer found there.
	 */
	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getName () {
		return name;
	}

	public String getIconId () {
		return iconId;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		// Only Course instances can be equal, and a null argument gives false.
		if (!(obj instanceof com.pelbeno.siiopa.model.Course)) return false;
		else {
			com.pelbeno.siiopa.model.Course course = (com.pelbeno.siiopa.model.Course) obj;
			if (null == this.getId() || null == course.getId()) return (this == obj);
			else return (this.getId().equals(course.getId()));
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
