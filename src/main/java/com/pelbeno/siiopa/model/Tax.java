/*
 * Adds display and id helpers to the base tax record, plus an in-memory enable flag. Two variants
 * of a Florida rounding adjustment move a subtotal by one cent, depending on the tax's cent digits
 * and the direction of rounding.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseTax;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.NumberUtil;

import java.math.BigDecimal;

public class Tax extends BaseTax {
	private static final long serialVersionUID = 1L;
	private Boolean enable;

	public Tax() {
	}

	public Tax(String id) {
		super(id);
	}

	public Tax(String id, String name) {
		super(id, name);
	}

	public Tax(String id, String name, double taxRate) {
		super(id, name);
		setRate(taxRate);
	}
	
	/**
	 * Runs of whitespace become underscores, e.g. name "Sales Tax" and id "7" give
	 * "tax_Sales_Tax_7".
	 */
	public String getUniqueId() {
		String unique = "tax_" + getName() + "_" + getId();
		return unique.replaceAll("\\s+", "_");
	}
	
	@Override
	public String toString() {
		return getName() + " (" + getRate() + "%)";
	}

	public Boolean isEnable() {
		return enable == null? false : enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	/**
	 * Acts only when the current store enables the rule. taxCents holds the last two cent digits
	 * of taxTotal, e.g. 1.09 gives 9. If rounding raised the subtotal and taxCents is 8 or 9, one
	 * cent is taken off the rounded value. If taxCents exceeds 9 and rounding lowered the
	 * subtotal, one cent is added.
	 */
	public static BigDecimal applyFloridaTaxRule(BigDecimal taxTotal, BigDecimal subTotal) {
		BigDecimal roundedTotal = NumberUtil.round(subTotal);
		boolean applyFloridaTaxRule = DataProvider.get().getStore().isEnableFloridaTaxRule();
		if(applyFloridaTaxRule) {
			int taxCents = taxTotal.multiply(new BigDecimal(100)).intValue()%100;
			if(roundedTotal.compareTo(subTotal) == 1 && (taxCents == 8 || taxCents == 9)) {
				roundedTotal = NumberUtil.round(NumberUtil.round(subTotal).subtract(new BigDecimal(0.01)));
			}
			else if(taxCents > 9 && roundedTotal.compareTo(subTotal) == -1){
				roundedTotal = NumberUtil.round(roundedTotal.add(new BigDecimal(0.01)));
			}
		}
		return roundedTotal;
	}
	
	/**
	 * Same adjustment, driven by the ticket's own flag and applied to the unrounded double
	 * subtotal. E.g. tax 0.25 gives taxCents 25, so a subtotal that rounds down gains 0.01.
	 */
	public static double applyFloridaTaxRuleV2(Ticket ticket, double taxTotal, double subTotal) {
		if(ticket != null && ticket.isApplyFloridaTaxRule()) {
			int taxCents = (int) (taxTotal * 100) %100;
			int roundDirection = Double.compare(NumberUtil.round(subTotal), subTotal);
			if(roundDirection > 0 && (taxCents == 8 || taxCents == 9)) {
				subTotal -= 0.01;
			}
			else if(taxCents > 9 && roundDirection < 0) {
				subTotal += 0.01;
			}
		}
		return subTotal;
	}
}
