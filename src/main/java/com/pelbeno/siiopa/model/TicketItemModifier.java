/*
 * Prices one modifier attached to a ticket item, working out subtotal, discount, tax, service
 * charge and total, and stores both the raw and the adjusted figures on the inherited fields.
 * calculatePrice picks a BigDecimal path or a double-based V2 path from the parent item's data
 * version. calculateAdjustedPriceV2 then reads the stored subtotal and discount back and spreads
 * ticket-level discounts over this modifier. Taxes live in a list that is parsed lazily from a
 * JSON string property, and each tax calculation rewrites that property through buildTaxes, so the
 * list and the string stay in step.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.base.BaseTicketItemModifier;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.SerializationUtils;
import com.pelbeno.siiopa.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketItemModifier extends BaseTicketItemModifier implements ITicketItem {

	public static final String PROP_TICKET_ITEM_ID = "ticketItemId";

	/**
	 * Modifier type codes; getNameDisplay adds a trailing asterisk to the name when the type is 1.
	 */
	public static final int NORMAL_MODIFIER = 1;
	public static final int EXTRA_MODIFIER = 3;
	public static final int CRUST = 5;
	public static final int SEPERATOR = 6;

	private static final long serialVersionUID = 1L;

	/**
	 * Persisted link to the parent item by id, set by setTicketItem whenever that item already has
	 * an id.
	 */
	@DatabaseField
	private String ticketItemId;

	private int tableRowNum;

	public MenuModifier menuModifier;

	/**
	 * Stays null until the first getTaxes call, which fills it from the JSON property; setTaxes
	 * replaces it outright.
	 */
	private List<TicketItemTax> taxes;
	private boolean selected;

	public TicketItemModifier() {
	}

	public TicketItemModifier(String id) {
		super(id);
	}

	public TicketItemModifier(TicketItem ticketItem, String name, double unitPrice, double quantity) {
		setTicketItem(ticketItem);
		setName(name);
		setUnitPrice(unitPrice);
		setItemQuantity(quantity);
	}

	@Override
	public void setTicketItem(TicketItem ticketItem) {
		super.setTicketItem(ticketItem);
		// An item with no id yet leaves the stored id untouched instead of clearing it.
		if (ticketItem != null && ticketItem.getId() != null) {
			setTicketItemId(ticketItem.getId());
		}
	}

	public void setTicketItemId(String ticketItemId) {
		this.ticketItemId = ticketItemId;
	}

	public String getTicketItemId() {
		return ticketItemId;
	}

	/**
	 * The tax is added through addTotaxes, which first loads any taxes already held in the JSON
	 * property, so it is appended rather than replacing them.
	 */
	public TicketItemModifier(String id, TicketItem ticketItem, String name, double unitPrice, double quantity, TicketItemTax tax) {
		setId(id);
		setTicketItem(ticketItem);
		setName(name);
		setUnitPrice(unitPrice);
		setItemQuantity(quantity);
		addTotaxes(tax);
	}

	public int getTableRowNum() {
		return tableRowNum;
	}

	public void setTableRowNum(int tableRowNum) {
		this.tableRowNum = tableRowNum;
	}

	@Override
	public String toString() {
		return getName();
	}

	public void calculatePrice() {

		// Items at data version 2 take the double-based path. Every other case, including a
		// modifier with no parent item, uses the BigDecimal path below.
		if (getTicketItem() != null && getTicketItem().getDataVersion().intValue() == 2) {
			calculatePriceV2();
			return;
		}

		// Info-only modifiers carry no price, so every stored amount keeps its previous value.
		if (isInfoOnly()) {
			return;
		}

		BigDecimal unitPriceValue = NumberUtil.convertToBigDecimal(getUnitPrice().doubleValue());
		BigDecimal adjustedUnitPrice = unitPriceValue;
		// Subtotal is unit price times this modifier's quantity times the absolute parent
		// quantity; for example 1.50 × 2 × 3 gives 9.00.
		BigDecimal subTotal = calculateSubTotal(adjustedUnitPrice);
		BigDecimal discount = calculateDiscount(subTotal);
		BigDecimal tax = calculateTax(subTotal, discount);

		BigDecimal serviceCharge = BigDecimal.ZERO;
		BigDecimal adjustedServiceCharge = NumberUtil.convertToBigDecimal(0.0);
		BigDecimal total;
		double totalCost = calculateTotalCost(getUnitCost());

		TicketItem ticketItem = getTicketItem();
		if (ticketItem != null) {
			serviceCharge = ticketItem.calculateServiceCharge(subTotal);
			// Tax is recomputed on subtotal plus service charge and replaces the first result; for
			// example subtotal 10, charge 1 and an exclusive 8% tax give 0.88 instead of 0.80.
			if (ticketItem.isTaxOnServiceCharge()) {
				tax = calculateTax(subTotal.add(serviceCharge), discount);
			}
		}

		/* If tax is included with base price subtract wuth discount and dont add tax */
		if (isTaxIncluded()) {
			total = (subTotal.subtract(discount));
		}
		else {
			total = (subTotal.subtract(discount).add(tax));
		}

		/* Add Service Charge with total amount */
		total = total.add(serviceCharge);

		setTotalCost(totalCost);
		setSubTotalAmount(subTotal.doubleValue());
		setDiscountAmount(discount.doubleValue());
		setTaxAmount(tax.doubleValue());
		setServiceCharge(serviceCharge.doubleValue());
		setTotalAmount(total.doubleValue());
		// Here the adjusted figures mirror the raw ones; the adjusted-price methods can overwrite
		// them afterwards.
		setAdjustedUnitPrice(getUnitPrice());
		setAdjustedDiscount(discount.doubleValue());
		setAdjustedSubtotal(getSubTotalAmount());
		setAdjustedTax(getTaxAmount());
		setAdjustedTotal(getTotalAmount());
	}

	@Deprecated
	public void calculateAdjustedPrice() {
		// Scales this modifier's after-discount subtotal by the ticket's after-discount to
		// before-discount ratio. For example, a modifier at 10 on a ticket of 100 with a ticket
		// discount of 20 gives 10 × 80 / 100 = 8.0000, an adjusted discount of 2, and tax on 8.
		// Needs a parent item.
		Ticket ticket = getTicketItem().getTicket();
		if (ticket == null) {
			return;
		}

		/* Spread the ticket level discount proportionally over this modifier */
		BigDecimal modifierPriceWithoutDiscount = NumberUtil.convertToBigDecimal(getSubTotalAmount().doubleValue());
		BigDecimal modifierPriceAfterDiscount = NumberUtil.convertToBigDecimal(getSubTotalAmount().doubleValue());
		modifierPriceAfterDiscount = modifierPriceAfterDiscount.subtract(NumberUtil.convertToBigDecimal(getDiscountAmount().doubleValue()));
		modifierPriceAfterDiscount = NumberUtil.round(modifierPriceAfterDiscount);

		BigDecimal ticketDiscount = NumberUtil.convertToBigDecimal(ticket.getTicketDiscountAmount());
		ticketDiscount = NumberUtil.round(ticketDiscount);

		BigDecimal ticketSubTotalAmount = NumberUtil.round(NumberUtil.convertToBigDecimal(ticket.getSubtotalAmountWithVoidItems()));
		ticketSubTotalAmount = ticketSubTotalAmount.subtract(NumberUtil.round(NumberUtil.convertToBigDecimal(ticket.getItemDiscountAmount())));
		ticketSubTotalAmount = NumberUtil.round(ticketSubTotalAmount);

		BigDecimal adjustedModifierSubTotal = modifierPriceAfterDiscount.multiply(NumberUtil.round(ticketSubTotalAmount.subtract(ticketDiscount))).divide(ticketSubTotalAmount, 4,
				RoundingMode.HALF_UP);

		BigDecimal adjustedDiscountAmount = modifierPriceWithoutDiscount.subtract(adjustedModifierSubTotal);
		adjustedDiscountAmount = NumberUtil.round(adjustedDiscountAmount);

		BigDecimal adjustedTax = NumberUtil.round(calculateTax(adjustedModifierSubTotal, new BigDecimal("0")));
		/* if discount more than price modifier tax = 0 */
		if (adjustedTax.doubleValue() < 0) {
			adjustedTax = BigDecimal.ZERO;
		}

		BigDecimal adjustedTotal = adjustedModifierSubTotal;
		/* If tax is included with base price subtract wuth discount and dont add tax */
		if (!isTaxIncluded()) {
			adjustedTotal = NumberUtil.round(adjustedTotal.add(adjustedTax));
		}

		adjustedTotal = adjustedTotal.add(NumberUtil.convertToBigDecimal(getServiceCharge()));

		// Divides by the parent item's quantity, not by this modifier's own quantity.
		setAdjustedUnitPrice(adjustedModifierSubTotal.divide(NumberUtil.convertToBigDecimal(getTicketItem().getQuantity()), 4, RoundingMode.HALF_UP).doubleValue());
		setAdjustedDiscount(adjustedDiscountAmount.doubleValue());
		setAdjustedSubtotal(adjustedModifierSubTotal.doubleValue());
		setAdjustedTax(adjustedTax.doubleValue());
		setAdjustedTotal(adjustedTotal.doubleValue());
	}

	public void calculatePriceV2() {
		if (isInfoOnly()) {
			return;
		}

		// Each figure is rounded before it feeds the next step, so the total is built from rounded
		// parts.
		double subTotal = NumberUtil.round(calculateSubTotalV2(getUnitPrice().doubleValue()));
		double discount = NumberUtil.round(calculateDiscount(subTotal));
		double totalCost = NumberUtil.round(calculateTotalCost(getUnitCost().doubleValue()));

		double serviceCharge = 0;
		TicketItem ticketItem = getTicketItem();
		Ticket ticket = ticketItem.getTicket();
		if (ticketItem != null && ticket != null) {

			// With a discounted service charge or a reprice discount, the charge is based on
			// subtotal minus discount; for example 20 − 5 gives a base of 15. Without a ticket the
			// charge stays 0.
			if (ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount()) {
				serviceCharge = NumberUtil.round(ticketItem.calculateServiceChargeV2(subTotal - discount));
			}
			else {
				serviceCharge = NumberUtil.round(ticketItem.calculateServiceChargeV2(subTotal));
			}
		}

		double taxAmount;
		double total;

		if (ticketItem != null && ticketItem.isTaxOnServiceCharge()) {
			taxAmount = NumberUtil.round(calculateTaxV2(subTotal + serviceCharge, discount));
		}
		else {
			taxAmount = NumberUtil.round(calculateTaxV2(subTotal, discount));
		}

		if (isTaxIncluded()) {
			// Tax already sits inside the subtotal, so only the service charge is added; for
			// example 10 − 1 + 0.5 gives 9.5.
			total = NumberUtil.round(subTotal - discount + serviceCharge);
		}
		else {
			total = NumberUtil.round(subTotal - discount + taxAmount + serviceCharge);
		}

		setTotalCost(totalCost);
		setSubTotalAmount(subTotal);
		setDiscountAmount(discount);
		setTaxAmount(taxAmount);
		setServiceCharge(serviceCharge);
		setTotalAmount(total);
		setAdjustedUnitPrice(getUnitPrice());
		setAdjustedDiscount(discount);
		setAdjustedSubtotal(subTotal);
		setAdjustedTax(taxAmount);
		setAdjustedTotal(total);
	}

	/**
	 * Writes each computed amount onto its TicketItemTax before the JSON property is rebuilt, and
	 * returns the summed tax.
	 */
	private double calculateTaxV2(double subTotal, double discount) {
		double totalTaxAmount = 0;
		Ticket ticket = getTicketItem().getTicket();

		// Tax is always taken on the discounted base.
		subTotal = subTotal - discount;

		List<TicketItemTax> taxes = getTaxes();
		if (taxes != null) {

			if (isTaxIncluded()) {
				double rateSum = 0;
				for (TicketItemTax ticketItemTax : taxes) {
					/* Sum up percentage */
					rateSum += ticketItemTax.getRate() / 100.0;
				}

				// A zero rate sum returns early, which skips the exempt-amount reset and
				// buildTaxes below.
				if (rateSum == 0) {
					return 0.0;
				}

				// Backs tax out of an inclusive price: rates of 5% and 10% on 115 give a base of
				// 115 / 1.15 = 100, so the taxes are 5 and 10.
				double _subTotal = subTotal / (rateSum + 1.0);

				for (TicketItemTax ticketItemTax : taxes) {
					double taxRate = ticketItemTax.getRate() / 100.0;

					double taxAmount = taxRate * _subTotal;

					ticketItemTax.setTaxAmount(taxAmount);
					totalTaxAmount += taxAmount;
				}
			}
			else {
				for (TicketItemTax ticketItemTax : taxes) {
					double taxRate = ticketItemTax.getRate() / 100.0;

					// A zero-rate tax is skipped, so its stored amount is not overwritten.
					if (taxRate == 0) {
						continue;
					}

					double taxAmount = taxRate * subTotal;
					ticketItemTax.setTaxAmount(taxAmount);
					totalTaxAmount += taxAmount;
				}
			}
		}

		// The taxable base and the summed tax pass through Tax's rule method, and its return value
		// becomes the total.
		totalTaxAmount = Tax.applyFloridaTaxRuleV2(getTicketItem().getTicket(), subTotal, totalTaxAmount);
		/* ***-- Sets taxes ( Tax Name, Tax Percentage Rate, Tax Amount) in json array ---- */
		buildTaxes();

		setTaxExemptAmount(0.0);
		// For an exempt ticket the computed tax is recorded as the exempt amount and 0 is
		// returned, while the per-tax amounts and the JSON keep the computed values.
		if (ticket != null && ticket.isTaxExempt()) {
			setTaxExemptAmount(NumberUtil.round(totalTaxAmount));
			return 0;
		}

		return totalTaxAmount;
	}

	/**
	 * Reads back the subtotal, discount and service charge that calculatePrice stored, so it only
	 * gives meaningful results after that has run.
	 */
	public void calculateAdjustedPriceV2() {
		TicketItem ticketItem = getTicketItem();

		Ticket ticket = null;
		if (ticketItem != null) {
			ticket = getTicketItem().getTicket();
		}

		double serviceCharge = getServiceCharge();

		double quantity = getItemQuantity();
		double adjustedUnitPrice = calculateAdjustedUnitPrice(ticket);
		double subTotal = NumberUtil.round(quantity * adjustedUnitPrice);

		// The adjusted discount covers everything between the stored subtotal and the
		// ticket-discounted one; for example 10 − 8 gives 2. Tax below therefore uses no further
		// discount.
		double discountAmount = NumberUtil.round(getSubtotalAmount() - subTotal);

		if (ticket != null && ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount()) {
			serviceCharge = NumberUtil.round(ticketItem.calculateServiceChargeV2(subTotal));
		}

		double taxAmount;
		if (ticketItem != null && ticketItem.isTaxOnServiceCharge()) {
			taxAmount = NumberUtil.round(calculateTaxV2(subTotal + serviceCharge, 0));
		}
		else {
			taxAmount = NumberUtil.round(calculateTaxV2(subTotal, 0));
		}

		double totalAmount = isTaxIncluded() ? (NumberUtil.round(subTotal + serviceCharge)) : (NumberUtil.round(subTotal + taxAmount + serviceCharge));

		setAdjustedUnitPrice(adjustedUnitPrice);
		setAdjustedDiscount(discountAmount);
		setAdjustedSubtotal(subTotal);
		setAdjustedTax(taxAmount);
		setServiceCharge(serviceCharge);
		setAdjustedTotal(totalAmount);
	}

	@Override
	public Double getSubtotalAmount() {
		return super.getSubTotalAmount();
	}

	/**
	 * Only type 1 discounts count here. Each is applied on a clone against the subtotal left after
	 * the earlier ones, so a second discount sees 100 minus the first's result.
	 */
	public double calculateDiscount(double subTotalAmount) {
		JSONArray array = new JSONArray();
		double discountValue = 0;

		TicketItem ticketItem = getTicketItem();
		if (ticketItem == null) {
			return 0;
		}

		List<TicketItemDiscount> ticketDiscounts = ticketItem.getDiscounts();

		if (ticketDiscounts != null) {

			for (TicketItemDiscount discount : ticketDiscounts) {

				if ((discount.getType().intValue()) == 2) {
					continue;
				}

				if ((discount.getType().intValue()) == 1) {
					TicketItemDiscount tmpDiscount = (TicketItemDiscount) SerializationUtils.clone(discount);

					double calculateDiscount = tmpDiscount.calculateDiscount(subTotalAmount - discountValue);
					array.put(tmpDiscount.toJson());
					// The original discount's amount grows by each result, so every call adds to
					// it rather than setting it.
					discount.setAmount(discount.getAmount() + calculateDiscount);
					discountValue += calculateDiscount;
					continue;
				}
			}
		}

		// The result is capped at the subtotal; for example subtotal 5 with discounts of 7 returns
		// 5.
		if (discountValue > Math.abs(subTotalAmount)) {
			discountValue = subTotalAmount;
		}

		return discountValue;
	}

	/**
	 * Unlike the double overload, each discount is applied to the full subtotal, and type 0 is
	 * handled as well.
	 */
	public BigDecimal calculateDiscount(BigDecimal subTotalAmount) {
		BigDecimal discount = NumberUtil.convertToBigDecimal(0.0);

		List<TicketItemDiscount> ticketDiscounts = getTicketItem().getDiscounts();
		if (ticketDiscounts != null) {

			for (TicketItemDiscount tid : ticketDiscounts) {

				if ((tid.getType().intValue()) == 2) {
					continue;
				}

				if ((tid.getType().intValue()) == 1) {
					discount = discount.add(tid.calculateDiscount(subTotalAmount));
					continue;
				}

				if ((tid.getType().intValue()) == 0) {
					// A type 0 value becomes a percentage of the parent subtotal and is applied as
					// a temporary type 1 discount; for example a value of 2 on a subtotal of 20
					// becomes 10.
					double percentage = (tid.getValue() * 100) / getTicketItem().getSubtotalAmount();
					TicketItemDiscount ticketDiscount = new TicketItemDiscount();
					ticketDiscount.setType(1);
					ticketDiscount.setValue(percentage);
					ticketDiscount.setTicketItem(getTicketItem());
					ticketDiscount.setCouponQuantity(tid.getCouponQuantity());
					discount = discount.add(ticketDiscount.calculateDiscount(subTotalAmount));
					continue;
				}

			}
		}

		// When capped, the subtotal is returned unrounded.
		if (discount.compareTo(subTotalAmount.abs()) > 0) {
			return subTotalAmount;
		}

		discount = NumberUtil.round(discount);
		return discount;
	}

	/**
	 * Only the quantity is combined; the amounts keep their old values until calculatePrice runs
	 * again.
	 */
	public void merge(TicketItemModifier mim) {
		double quantity = getItemQuantity();
		setItemQuantity(quantity + mim.getItemQuantity());
	}

	private BigDecimal calculateTax(BigDecimal subTotal, BigDecimal discount) {
		Ticket ticket = getTicketItem().getTicket();
		// An exempt ticket returns zero before any per-tax amount or the JSON property changes,
		// unlike calculateTaxV2.
		if ((ticket != null) && ticket.isTaxExempt()) {
			return BigDecimal.ZERO;
		}

		BigDecimal totalTaxAmount = NumberUtil.convertToBigDecimal("0");

		subTotal = subTotal.subtract(discount);

		List<TicketItemTax> taxes = getTaxes();
		if (taxes != null) {

			if (isTaxIncluded()) {
				BigDecimal rateSum = NumberUtil.convertToBigDecimal(0.0);

				for (TicketItemTax ticketItemTax : taxes) {
					/* Sum up percentage */
					rateSum = rateSum.add(NumberUtil.convertToBigDecimal(ticketItemTax.getRate()).divide(NumberUtil.convertToBigDecimal("100"), 4, RoundingMode.HALF_UP));
				}

				if (rateSum.compareTo(NumberUtil.convertToBigDecimal("0")) == 0) {
					return totalTaxAmount;
				}

				BigDecimal totalPrice = subTotal;
				BigDecimal divi = rateSum.add(NumberUtil.convertToBigDecimal(1.0));
				// The pre-tax base is divided in double precision before being converted back.
				double unitPrice = totalPrice.doubleValue() / divi.doubleValue();

				for (TicketItemTax ticketItemTax : taxes) {
					BigDecimal taxRate = NumberUtil.convertToBigDecimal(ticketItemTax.getRate()).divide(NumberUtil.convertToBigDecimal("100"), 4, RoundingMode.HALF_UP);

					BigDecimal taxAmount = NumberUtil.convertToBigDecimal(unitPrice).multiply(taxRate);
					ticketItemTax.setTaxAmount(taxAmount.doubleValue());
					totalTaxAmount = totalTaxAmount.add(taxAmount);
				}
			}
			else {
				for (TicketItemTax ticketItemTax : taxes) {
					BigDecimal taxRate = NumberUtil.convertToBigDecimal(ticketItemTax.getRate()).divide(NumberUtil.convertToBigDecimal("100"), 4, RoundingMode.HALF_UP);

					if (taxRate.compareTo(NumberUtil.convertToBigDecimal("0")) == 0) {
						continue;
					}

					BigDecimal taxAmount = subTotal.multiply(taxRate);
					ticketItemTax.setTaxAmount(taxAmount.doubleValue());
					totalTaxAmount = totalTaxAmount.add(taxAmount);
				}
			}
		}

		/* ***-- Sets taxes ( Tax Name, Tax Percentage Rate, Tax Amount) in json array ---- */
		buildTaxes();
		return NumberUtil.round(totalTaxAmount);
	}

	/**
	 * Sums the percentage rates, so 5 and 10 give 15; an empty list gives 0.
	 */
	public double getTotalTaxRate() {
		double taxRate = 0;
		List<TicketItemTax> ticketItemTaxes = getTaxes();
		if (ticketItemTaxes != null && !ticketItemTaxes.isEmpty()) {
			for (TicketItemTax ticketItemTax : ticketItemTaxes) {
				taxRate += ticketItemTax.getRate();
			}
		}
		return taxRate;
	}

	private BigDecimal calculateSubTotal(BigDecimal unitPriceValue) {
		double quantity = getItemQuantity();
		if (getTicketItem() != null) {
			// The absolute parent quantity keeps a negative item quantity from flipping the
			// modifier's sign. calculateTotalCost and calculateSubTotalV2 scale the same way.
			quantity *= Math.abs(getTicketItem().getQuantity());
		}
		return unitPriceValue.multiply(NumberUtil.convertToBigDecimal(quantity));
	}

	private double calculateTotalCost(double unitCost) {
		double cost = getItemQuantity();
		if (getTicketItem() != null) {
			cost *= Math.abs(getTicketItem().getQuantity());
		}
		return unitCost * cost;
	}

	private double calculateSubTotalV2(double unitPriceValue) {
		double quantity = getItemQuantity();
		if (getTicketItem() != null) {
			quantity *= Math.abs(getTicketItem().getQuantity());
		}
		return unitPriceValue * quantity;
	}

	@Override
	public String getNameDisplay() {
		// getItemQuantityDisplay is empty here, so the result starts with a single space.
		return getItemQuantityDisplay() + " " + getNameDisplay(false);
	}

	public String getNameDisplay(boolean printing) {

		if (isInfoOnly()) {
			return getName().trim();
		}

		double quantity = getItemQuantity();
		String quantityPrefix = "";
		// Quantities above 1 get a prefix; for example 2 gives "2x Extra" from the untrimmed name.
		if (quantity > 1) {
			quantityPrefix = NumberUtil.trimDecilamIfNotNeeded(getItemQuantity()) + "x ";
		}
		String name = "";
		if (quantity > 1) {
			name = quantityPrefix + getName();
		}
		else {
			name = getName().trim();
		}

		if (getModifierType().intValue() == 1) {
			name += "*";
		}

		Store store = OroApplication.getInstance().getStore();

		boolean showModifierPrice = false;

		// The store setting is read on every call. Only a value of "true" shows prices, and
		// printing always hides them.
		String isModPrice = store.getProperty("showModifierPrice");
		if (isModPrice != null) {
			if (Boolean.valueOf(isModPrice)) {
				showModifierPrice = true;
			}
		}

		if (showModifierPrice && getUnitPrice().doubleValue() > 0 && !printing) {
			name += " @" + NumberUtil.formatNumber(getUnitPrice());
		}

		// The " -- " prefix is returned for every priced modifier; info-only names come back bare.
		return " -- " + name;
	}

	@Override
	public String getItemCode() {
		return "";
	}

	@Override
	public String getItemQuantityDisplay() {
		return "";
	}

	@Override
	public String getSubTotalAmountDisplay() {
		return null;
	}

	@Override
	public String getUnitPriceDisplay() {

		if (isInfoOnly()) {
			return null;
		}

		return NumberUtil.formatNumberAcceptNegative(getUnitPrice());
	}

	@Override
	public boolean canAddAdOn() {
		return false;
	}

	@Override
	public boolean canVoid() {
		return false;
	}

	@Override
	public boolean canAddDiscount() {
		return false;
	}

	@Override
	public boolean canAddCookingInstruction() {
		return false;
	}

	@Override
	public String getTaxAmountWithoutModifiersDisplay() {
		if (isInfoOnly()) {
			return null;
		}
		return NumberUtil.formatNumberAcceptNegative(getTaxAmount());
	}

	@Override
	public String getTotalAmountWithoutModifiersDisplay() {
		if (isInfoOnly()) {
			return null;
		}
		return NumberUtil.formatNumberAcceptNegative(getTotalAmount());
	}

	@Override
	public String getSubTotalAmountWithoutModifiersDisplay() {
		if (isInfoOnly()) {
			return null;
		}
		return NumberUtil.formatNumberAcceptNegative(getSubTotalAmount());
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public Double getItemQuantity() {
		Double itemQuantity = super.getItemQuantity();
		// A zero quantity falls back to the item count, so a record holding only a count still
		// yields a quantity.
		if (itemQuantity.doubleValue() == 0) {
			Integer itemCount = super.getItemCount();
			itemQuantity = Double.valueOf(itemCount.intValue());
		}
		return itemQuantity;
	}

	@Override
	public KitchenStatus getKitchenStatusValue() {
		String status = super.getStatus();
		return KitchenStatus.fromString(status);
	}

	public void setKitchenStatusValue(KitchenStatus status) {
		// Stored as the enum name, which getKitchenStatusValue parses back.
		super.setStatus(status.name());
	}

	public MenuModifier getMenuModifier() {
		return menuModifier;
	}

	public void setMenuModifier(MenuModifier menuModifier) {
		this.menuModifier = menuModifier;
	}

	@Override
	public boolean isSaved() {
		return getId() != null;
	}

	public void setTaxes(List<TicketItemTax> taxes) {
		// Null becomes an empty list, so later adds never meet null and getTaxes does not reparse
		// the JSON.
		this.taxes = taxes;
		if (this.taxes == null) {
			this.taxes = new ArrayList<>();
		}
	}

	public List<TicketItemTax> getTaxes() {
		// On a parse error the entries read so far are kept and the rest are dropped.
		if (this.taxes == null) {
			taxes = new ArrayList<>();
			try {
				String taxesProperty = super.getTaxesProperty();

				if (StringUtils.isNotEmpty(taxesProperty)) {
					JSONArray taxArray = new JSONArray(taxesProperty);
					for (int i = 0; i < taxArray.length(); i++) {
						JSONObject object = (JSONObject) taxArray.get(i);
						TicketItemTax taxItem = new GsonBuilder().create().fromJson(object.toString(), TicketItemTax.class);
						taxes.add(taxItem);
					}
				}
			}
			catch (Exception e) {
				// malformed tax data is ignored
			}

		}
		return taxes;
	}

	public void addTotaxes(TicketItemTax ticketTax) {
		taxes = getTaxes();
		taxes.add(ticketTax);
	}

	public void buildTaxes() {

		// Works from the in-memory field, so the list must be loaded through getTaxes or setTaxes
		// first; otherwise the property is cleared.
		if (taxes == null || taxes.isEmpty()) {
			setTaxesProperty(null);
		}
		else {
			JSONArray jSONArray = new JSONArray();

			for (TicketItemTax taxItem : taxes) {
				JSONObject jSONObject = taxItem.toJson();
				jSONArray.put(jSONObject);
			}
			setTaxesProperty(jSONArray.toString());
		}
	}

	private double calculateAdjustedUnitPrice(Ticket ticket) {

		double quantity = getItemQuantity();
		// Starts from the item-discounted per-unit price. Each ticket discount's rate is taken
		// against the ticket subtotal left after the earlier ones; for example 10 per unit with
		// two rates of 0.1 gives 9, then 8.1.
		double adjustedUnitPrice = ((getSubtotalAmount() - getDiscountAmount()) / quantity);

		double newAdjustedUnitPrice = adjustedUnitPrice;
		double ticketSubTotalAmount = ticket.getSubtotalAmount() - ticket.getItemDiscountAmount();

		for (TicketDiscount discount : ticket.getDiscounts()) {
			double discountRate = ticket.getDiscountPercentageRate(discount, ticketSubTotalAmount);

			adjustedUnitPrice = NumberUtil.round(adjustedUnitPrice - adjustedUnitPrice * discountRate);

			ticketSubTotalAmount -= discountRate * ticketSubTotalAmount;
			newAdjustedUnitPrice = adjustedUnitPrice;
		}

		// A zero unit price always yields 0, whatever the discounts.
		if (getUnitPrice() == 0D) {
			newAdjustedUnitPrice = 0;
		}

		return newAdjustedUnitPrice;
	}
}
