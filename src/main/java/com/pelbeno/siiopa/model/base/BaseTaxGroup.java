/*
 * Maps a tax group through ORMLite: a caller-supplied string id and a name are columns, while the
 * list of taxes is held only in memory and stays null until setTaxes is called. Equality and
 * hashing follow the id once it is non-null and fall back to object identity before that. setId
 * clears the cached hash so it is rebuilt from the new id.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.Tax;

import java.util.List;

public abstract class BaseTaxGroup extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "TaxGroup";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";

	// constructors
	public BaseTaxGroup () {
		initialize();
	}

	public BaseTaxGroup (String id) {
		this.setId(id);
		initialize();
	}

	public BaseTaxGroup (String id, String name) {
		this.setId(id);
		this.setName(name);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	protected List<Tax> taxes;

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

	public List<Tax> getTaxes () {
		return taxes;
	}

	public void setTaxes (List<Tax> taxes) {
		this.taxes = taxes;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.TaxGroup)) return false;
		else {
			com.pelbeno.siiopa.model.TaxGroup taxGroup = (com.pelbeno.siiopa.model.TaxGroup) obj;
			if (null == this.getId() || null == taxGroup.getId()) return (this == obj);
			else return (this.getId().equals(taxGroup.getId()));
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
