/*
 * Maps a tax row through ORMLite: a caller-supplied string id, a name and a rate. setId and
 * hashCode share a cached hash, and setId clears it. equals, hashCode and compareTo all go through
 * getId, so two objects with the same non-null id are equal and sort together.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseTax extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Tax";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_RATE = "rate";

	// constructors
	public BaseTax () {
		initialize();
	}

	public BaseTax (String id) {
		this.setId(id);
		initialize();
	}

	public BaseTax (String id, String name) {
		this.setId(id);
		this.setName(name);
		initialize();
	}

	/**
	 * Hook run as the last step of each constructor, after any id and name are set. It runs before
	 * subclass field initializers, so an override cannot rely on those fields.
	 */
	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	@DatabaseField
	protected Double rate;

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

	public void setName (String name) {
		this.name = name;
	}

	public Double getRate () {
		// A null rate reads as 0.0, but the field itself stays null, so it is still stored as
		// null.
		return rate == null ? 0.0 : rate;
	}

	public void setRate (Double rate) {
		this.rate = rate;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Tax)) return false;
		else {
			com.pelbeno.siiopa.model.Tax tax = (com.pelbeno.siiopa.model.Tax) obj;
			if (null == this.getId() || null == tax.getId()) return (this == obj);
			else return (this.getId().equals(tax.getId()));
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
