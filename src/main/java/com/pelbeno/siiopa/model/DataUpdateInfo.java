package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A named value kept by the sync code, such as "<model>.lastUpdateTime" with the time of the last
 * download of that model. The name is the key, so saving a name again replaces its value.
 */
public class DataUpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static String REF = "DataUpdateInfo";
	public static String PROP_PROPERTY_NAME = "propertyName";
	public static String PROP_PROPERTY_VALUE = "propertyValue";

	@DatabaseField(id = true)
	private String propertyName;
	@DatabaseField
	private String propertyValue;

	public DataUpdateInfo() {
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
