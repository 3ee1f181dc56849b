/*
 * Base for an ORMLite-mapped record holding a button color and a text color as integer columns
 * beside its string id. The colors are protected fields, reachable from subclasses and the
 * package, and their getters turn null into 0. Equality and hashing follow the id, with the hash
 * cached until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseMultiplier extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Multiplier";
	public static String PROP_ID = "id";
	public static String PROP_BUTTON_COLOR = "buttonColor";
	public static String PROP_TEXT_COLOR = "textColor";

	// constructors
	public BaseMultiplier () {
		initialize();
	}

	public BaseMultiplier (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	/**
	 * Stored as a plain integer column, with no range check here.
	 */
	@DatabaseField
	protected Integer buttonColor;
	@DatabaseField
	protected Integer textColor;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public Integer getButtonColor () {
		// An unset color reads as 0, which a caller cannot tell apart from a stored 0.
		return buttonColor == null ? 0 : buttonColor;
	}

	public Integer getTextColor () {
		return textColor == null ? 0 : textColor;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Multiplier)) return false;
		else {
			com.pelbeno.siiopa.model.Multiplier multiplier = (com.pelbeno.siiopa.model.Multiplier) obj;
			// When either id is null, only the same instance matches.
			if (null == this.getId() || null == multiplier.getId()) return (this == obj);
			else return (this.getId().equals(multiplier.getId()));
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
