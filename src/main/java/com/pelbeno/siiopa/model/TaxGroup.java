/*
 * Group of taxes that loads its member taxes lazily from DataProvider by group id and lists them
 * in its text form.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseTaxGroup;
import com.pelbeno.siiopa.model.util.DataProvider;

import java.util.Iterator;
import java.util.List;

public class TaxGroup extends BaseTaxGroup {
	private static final long serialVersionUID = 1L;

	public TaxGroup() {
	}

	public TaxGroup(String id) {
		super(id);
	}

	public TaxGroup(String id, String name) {
		super(id, name);
	}

	/**
	 * A null or empty list triggers a fetch, so a group with no taxes queries DataProvider on
	 * every call.
	 */
	@Override
	public List<Tax> getTaxes() {
		if (super.getTaxes() == null || super.getTaxes().isEmpty()) {
			super.setTaxes(DataProvider.get().getTaxesByGroupId(getId()));
		}
		return super.getTaxes();
	}

	/**
	 * Produces "name (taxA:rateA, taxB:rateB)", or just the name when the group has no taxes.
	 */
	@Override
	public String toString() {
		String s = super.getName();

		List<Tax> taxes = getTaxes();
		if (taxes == null || taxes.isEmpty()) {
			return s;
		}

		s += " (";
		for (Iterator iter = taxes.iterator(); iter.hasNext();) {
			Tax tax = (Tax) iter.next();
			s += tax.getName() + ":" + tax.getRate();
			if (iter.hasNext()) {
				s += ", ";
			}
		}
		s += ")";
		return s;
	}
	
	/**
	 * Same scheme as Tax.getUniqueId with the prefix "taxgroup_".
	 */
	public String getUniqueId() {
		String unique = "taxgroup_" + getName() + "_" + getId();
		return unique.replaceAll("\\s+", "_");
	}
}
