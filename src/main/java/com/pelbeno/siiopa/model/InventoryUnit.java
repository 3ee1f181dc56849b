/*
 * Inventory unit that uses its code as the IUnit unique code, caches its unit group fetched by id
 * through InventoryUnitGroupDAO, and computes a conversion value against the group's base unit.
 * getUnitGroup fetches again whenever the cached group's id differs from unitGroupId, so the cache
 * follows changes to that id.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseInventoryUnit;
import com.pelbeno.siiopa.model.dao.InventoryUnitGroupDAO;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.List;

public class InventoryUnit extends BaseInventoryUnit implements IUnit {

	private static final long serialVersionUID = 1L;
	/**
	 * Cache for getUnitGroup; setUnitGroup can seed it, but a group whose id differs from
	 * unitGroupId is replaced on the next get.
	 */
	private InventoryUnitGroup unitGroup;

	public InventoryUnit() {
		super();
	}

	public InventoryUnit(String id) {
		super(id);
	}

	public InventoryUnit(String code, String name) {
		super(code, name);
	}

	@Override
	public String toString() {
		return getCode();
	}

	public String getUniqueCode() {
		return super.getCode();
	}


	public InventoryUnitGroup getUnitGroup() {
		if (StringUtils.isEmpty(unitGroupId)) {
			return null;
		}
		if (unitGroup == null || !unitGroupId.equals(unitGroup.getId())) {
			unitGroup = InventoryUnitGroupDAO.getInstance().get(unitGroupId);
		}
		return unitGroup;
	}

	public void setUnitGroup(InventoryUnitGroup unitGroup) {
		this.unitGroup = unitGroup;
	}

	public String getUniqueId() {
		// Runs of whitespace become underscores; for example, the name "Fl Oz" with id 7 gives
		// unit_Fl_Oz_7.
		return ("unit" + "_" + getName() + "_" + getId()).replaceAll("\\s+", "_");
	}

	/**
	 * Returns the conversion rate of the base unit in the current unit group
	 * multiplied by this unit's conversion rate, or 0 if there is no base unit.
	 *
	 * @return double
	 */
	public double getBaseUnitConversionValue() {
		// Needs a non-empty unitGroupId, since getUnitGroup returns null without one.
		List<InventoryUnit> units = getUnitGroup().getUnits();
		double v = 0;
		if (units != null && units.size() > 0) {
			for (InventoryUnit u : units) {
				if (u.isBaseUnit()) {
					v = u.getConversionRate();
					break;
				}
			}
		}
		// Example: a base-unit rate of 1000 times this unit's rate of 0.5 gives 500; the first
		// unit flagged as base is the one used.
		return v * getConversionRate();
	}
}
