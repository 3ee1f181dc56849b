/*
 * Base for an ORMLite-mapped image record whose id is the primary key and whose category number is
 * its only other column. The image bytes sit in a Blob field that is neither a database column nor
 * serialized. Equality and hashing go by id, with the hash cached until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

import java.sql.Blob;

public abstract class BaseImageResource extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "ImageResource";
	public static String PROP_ID = "id";
	public static String PROP_IMAGE_CATEGORY_NUM = "imageCategoryNum";

	// constructors
	public BaseImageResource () {
		initialize();
	}

	public BaseImageResource (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected Integer imageCategoryNum;
	/**
	 * Marked transient and without a DatabaseField annotation, so a Java serialization round trip
	 * or an ORMLite load leaves it null.
	 */
	protected transient Blob imageData;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public Integer getImageCategoryNum () {
		// An unset category reads as 0, so callers cannot tell a null column from category 0.
		return imageCategoryNum == null ? 0 : imageCategoryNum;
	}

	public void setImageCategoryNum (Integer imageCategoryNum) {
		this.imageCategoryNum = imageCategoryNum;
	}

	public void setImageData (Blob imageData) {
		this.imageData = imageData;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ImageResource)) return false;
		else {
			com.pelbeno.siiopa.model.ImageResource imageResource = (com.pelbeno.siiopa.model.ImageResource) obj;
			if (null == this.getId() || null == imageResource.getId()) return (this == obj);
			else return (this.getId().equals(imageResource.getId()));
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
