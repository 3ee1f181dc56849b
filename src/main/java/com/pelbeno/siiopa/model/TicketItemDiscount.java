/*
 * Represents one discount on a ticket item and turns it into a negative ticket row.
 * calculateDiscount asks DiscountUtil for the per-coupon amount and multiplies it by the coupon
 * quantity; the double form also stores the result as amount. getSubtotalAmount and
 * getSubTotalAmountDisplay then show that amount negated, so the row subtracts from the item.
 * toJson writes values through their defaulting getters, so a missing type, flag, quantity,
 * minimum or value comes out as its default rather than null. The hooks for code, quantity, price,
 * tax and kitchen status give null and every can... check gives false.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.util.DiscountUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A discount on one ticket item. It has no table: the item keeps its discounts as JSON in its
 * discountsProperty (TicketItem.buildDiscounts), under the PROP_ names below.
 */
public class TicketItemDiscount implements ITicketItem, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys are the JSON names toJson writes; ticketItem and tableRowNum have no key and are
	 * never written.
	 */
	public static String PROP_ID = "id";
	public static String PROP_DISCOUNT_ID = "discountId";
	public static String PROP_NAME = "name";
	public static String PROP_TYPE = "type";
	public static String PROP_AUTO_APPLY = "autoApply";
	public static String PROP_COUPON_QUANTITY = "couponQuantity";
	public static String PROP_MINIMUM_AMOUNT = "minimumAmount";
	public static String PROP_VALUE = "value";
	public static String PROP_AMOUNT = "amount";

	private String id;
	private String discountId;
	private String name;
	/**
	 * 0 amount, 1 percentage, 2 reprice.
	 */
	private Integer type;
	private Boolean autoApply;
	private Double couponQuantity;
	private Double minimumAmount;
	private Double value;
	private Double amount;

	private TicketItem ticketItem;
	private int tableRowNum;

	public TicketItemDiscount() {
	}

	public TicketItemDiscount(String id) {
		this.id = id;
	}

	/**
	 * The discount this gives on the subtotal, coupon quantity included; the stored amount is not
	 * touched. 10% with 2 coupons on 50.00 gives 10.00.
	 */
	public BigDecimal calculateDiscount(BigDecimal subtotal) {
		// Because getCouponQuantity turns null or 0 into 1, an unset quantity leaves the
		// per-coupon amount unchanged.
		return DiscountUtil.calculateDiscountAmount(this, subtotal).multiply(NumberUtil.convertToBigDecimal(getCouponQuantity()));
	}

	/**
	 * As the BigDecimal form, but the result also becomes this discount's amount.
	 */
	public double calculateDiscount(double subtotal) {
		// Unlike the BigDecimal form this writes amount, so it is what refreshes the value
		// getSubtotalAmount and toJson report; a per-coupon 4.0 with quantity 3 stores and returns
		// 12.0.
		double discount = DiscountUtil.calculateDiscountAmount(this, subtotal) * getCouponQuantity();
		setAmount(discount);
		return discount;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a discount with no id, discountId or
			// name is written without those keys.
			json.put(PROP_ID, getId());
			json.put(PROP_DISCOUNT_ID, getDiscountId());
			json.put(PROP_NAME, getName());
			json.put(PROP_TYPE, getType());
			json.put(PROP_AUTO_APPLY, isAutoApply());
			json.put(PROP_COUPON_QUANTITY, getCouponQuantity());
			json.put(PROP_MINIMUM_AMOUNT, getMinimumAmount());
			json.put(PROP_VALUE, getValue());
			// Only the amount is rounded; value and minimumAmount go out as stored.
			json.put(PROP_AMOUNT, NumberUtil.round(getAmount()));
		} catch (Exception e) {
			// Errors are logged, not thrown, and the keys put so far are still returned.
			PosLog.error(getClass(), e);
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDiscountId() {
		return discountId;
	}

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		// An unset type reads as 0, the same code as an amount discount.
		return type == null ? 0 : type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Boolean isAutoApply() {
		return autoApply == null ? false : autoApply;
	}

	public void setAutoApply(Boolean autoApply) {
		this.autoApply = autoApply;
	}

	/**
	 * As on TicketDiscount, an unset or zero quantity counts as one coupon.
	 */
	public Double getCouponQuantity() {
		return couponQuantity == null || couponQuantity == 0 ? 1d : couponQuantity;
	}

	public void setCouponQuantity(Double couponQuantity) {
		this.couponQuantity = couponQuantity;
	}

	public Double getMinimumAmount() {
		return minimumAmount == null ? 0 : minimumAmount;
	}

	public void setMinimumAmount(Double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public Double getValue() {
		return value == null ? 0 : value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * What the discount took off the item, modifiers included, at the last price calculation.
	 */
	public Double getAmount() {
		return amount == null ? 0 : amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public TicketItem getTicketItem() {
		return ticketItem;
	}

	public void setTicketItem(TicketItem ticketItem) {
		this.ticketItem = ticketItem;
	}

	public int getTableRowNum() {
		return tableRowNum;
	}

	public void setTableRowNum(int tableRowNum) {
		this.tableRowNum = tableRowNum;
	}

	@Override
	public String getNameDisplay() {
		// Above one coupon the formatted quantity and "x " prefix the untrimmed name; at one, or
		// an unset or zero quantity that reads as one, only the trimmed name is shown.
		double quantity = getCouponQuantity();
		if (quantity > 1) {
			return NumberUtil.trimDecilamIfNotNeeded(quantity) + "x " + getName();
		}
		return getName().trim();
	}

	@Override
	public Double getSubtotalAmount() {
		// Negated so the row subtracts when subtotals are summed: a stored amount of 5.0 gives
		// -5.0.
		return -getAmount();
	}

	@Override
	public String getSubTotalAmountDisplay() {
		return String.valueOf(NumberUtil.round(-getAmount()));
	}

	@Override
	public String getItemCode() {
		return null;
	}

	@Override
	public String getItemQuantityDisplay() {
		return null;
	}

	@Override
	public String getUnitPriceDisplay() {
		return null;
	}

	@Override
	public String getTaxAmountWithoutModifiersDisplay() {
		return null;
	}

	@Override
	public KitchenStatus getKitchenStatusValue() {
		return null;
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
	public boolean isSaved() {
		// Saved means the discount has its own id, not that its item is stored.
		return getId() != null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
