package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Stock quantities for an id. All three quantity getters read a null column as 0.0.
 */
public abstract class BaseMenuItemInventoryStatus  extends AbstractModel implements Comparable, Serializable {

	public static String REF = "MenuItemInventoryStatus";
	public static String PROP_ID = "id";
	public static String PROP_AVAILABLE_UNIT = "availableUnit";
	public static String PROP_STOCK_AMOUNT = "stockAmount";
	public static String PROP_UNIT_ON_HAND = "unitOnHand";


	// constructors
	public BaseMenuItemInventoryStatus () {
		initialize();
	}

	public BaseMenuItemInventoryStatus (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Without useGetSet, ORMLite writes this field directly, so loading a row does not pass
	 * through setId.
	 */
	@DatabaseField(id=true)
	private String id;

	// fields
	@DatabaseField
	protected Double availableUnit;
	@DatabaseField
	protected Double stockAmount;
	@DatabaseField
	protected Double unitOnHand;

	/**
	 * Return the unique identifier of this class
	 */
	public String getId ()  {
		return this.id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}


	/**
	 * Return the value associated with the column: availableUnit
	 */
	public Double getAvailableUnit () {
		// A null reads as 0.0, so unboxing the result never fails. The setter still stores null as
		// given.
		return availableUnit != null ? availableUnit : Double.valueOf(0.0);
	}

	/**
	 * Set the value related to the column: availableUnit
	 * @param availableUnit the availableUnit value
	 */
	public void setAvailableUnit (Double availableUnit) {
		this.availableUnit = availableUnit;
	}


	/**
	 * Return the value associated with the column: stockAmount
	 */
	public Double getStockAmount () {
		return stockAmount != null ? stockAmount : Double.valueOf(0.0);
	}

	/**
	 * Set the value related to the column: stockAmount
	 * @param stockAmount the stockAmount value
	 */
	public void setStockAmount (Double stockAmount) {
		this.stockAmount = stockAmount;
	}


	/**
	 * Return the value associated with the column: unitOnHand
	 */
	public Double getUnitOnHand () {
		return unitOnHand != null ? unitOnHand : Double.valueOf(0.0);
	}

	/**
	 * Set the value related to the column: unitOnHand
	 * @param unitOnHand the unitOnHand value
	 */
	public void setUnitOnHand (Double unitOnHand) {
		this.unitOnHand = unitOnHand;
	}





	@Override
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuItemInventoryStatus)) return false;
		else {
			com.pelbeno.siiopa.model.MenuItemInventoryStatus menuItemInventoryStatus = (com.pelbeno.siiopa.model.MenuItemInventoryStatus) obj;
			// When either id is null, the object equals only itself.
			if (null == this.getId() || null == menuItemInventoryStatus.getId()) {
				return (this == obj);
			} else {
				return (this.getId().equals(menuItemInventoryStatus.getId()));
			}
		}
	}

	@Override
	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				// The hash is cached until setId resets it. It mixes the class name with the id's
				// hash.
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}



	@Override
	public int compareTo(Object o) {
		// Orders by hash code only, with larger hashes first. Unrelated objects with equal hashes
		// compare as 0.
		if (o.hashCode() > hashCode()) {
			return 1;
		} else if (o.hashCode() < hashCode()) {
			return -1;
		} else {
			return 0;
		}
	}

	private int hashCode = Integer.MIN_VALUE;

	@Override
	public String toString () {
		return super.toString();
	}


}
