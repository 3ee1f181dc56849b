/*
 * Represents a discount applied to a ticket as a line item. Its amount is reported as a negative
 * subtotal, and it refuses item actions such as voiding, add-ons or further discounts. It keeps
 * the owning ticket id and loyalty fields alongside the base discount data and writes them out
 * with toJson. It can also turn an amount-style value into a percentage of the ticket subtotal. A
 * stored coupon quantity of zero reads as one, and that defaulted quantity feeds the display name,
 * the JSON output and the percentage conversion.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.base.BaseTicketDiscount;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.util.DiscountUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDiscount extends BaseTicketDiscount implements ITicketItem {

	public static String PROP_ORIGINAL_VALUE = "originalValue";
	public static String PROP_ORIGINAL_TYPE = "originalType";
	public static String PROP_LOYALTY_CHARGED = "loyaltyCharged";
	public static String PROP_LOYALTY_POINT = "loyaltyPoint";

	private static final long serialVersionUID = 1L;

	/**
	 * Filled from ticket.getId() by the required-fields constructor, so it needs a non-null ticket
	 * there.
	 */
	private String ticketId;
	private int originalType;
	private double originalValue;

	private Integer loyaltyPoint;
	private Boolean loyaltyCharged;
	private int tableRowNum;

	public TicketDiscount() {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public TicketDiscount(String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public TicketDiscount(String id, String name, double couponQuantity,
			double value, int type, Ticket ticket) {
		super();
		this.setId(id);
		// The discount id is set to the same id as the row itself.
		this.setDiscountId(id);
		this.setName(name);
		this.setCouponQuantity(couponQuantity);
		this.setValue(value);
		this.setType(type);
		this.setTicket(ticket);
		this.setTicketId(ticket.getId());
	}

	@Override
	public String getTaxAmountWithoutModifiersDisplay() {
		return null;
	}

	@Override
	public Double getCouponQuantity() {
		Double qty = super.getCouponQuantity();
		// Zero is read as one coupon, so a stored 0 yields 1.0 and multiplying by the quantity
		// never gives zero.
		if (qty == 0) {
			qty = 1d;
		}
		return qty;
	}

	@Override
	public String getNameDisplay() {
		double quantity = getCouponQuantity();

		// Only quantities above one get a quantity prefix followed by "x "; the single form
		// returns the trimmed name.
		if (quantity > 1) {
			return NumberUtil.trimDecilamIfNotNeeded(quantity) + "x "
					+ getName();
		}
		return getName().trim();
	}

	@Override
	public boolean canVoid() {
		return false;
	}

	@Override
	public Boolean isPrintedToKitchen() {
		return false;
	}

	@Override
	public Double getSubtotalAmount() {
		// The discount is shown as a negative line amount, so a total discount of 5.0 is listed as
		// -5.0.
		return -getTotalDiscountAmount();
	}

	@Override
	public String getSubTotalAmountDisplay() {
		double roundedAmount = NumberUtil.round(-getTotalDiscountAmount());
		return String.valueOf(roundedAmount);
	}

	@Override
	public String getUnitPriceDisplay() {
		return null;
	}

	@Override
	public String getItemQuantityDisplay() {
		return null;
	}

	@Override
	public Double getDiscountAmount() {
		return null;
	}

	@Override
	public void setDiscountAmount(Double discountAmount) {
	}

	@Override
	public boolean isSaved() {
		// An item counts as saved once an id is assigned, which both id-taking constructors do.
		return getId() != null;
	}

	@Override
	public KitchenStatus getKitchenStatusValue() {
		return null;
	}

	@Override
	public boolean canAddDiscount() {
		return false;
	}

	@Override
	public boolean canAddAdOn() {
		return false;
	}

	@Override
	public boolean canAddCookingInstruction() {
		return false;
	}

	@Override
	public String getItemCode() {
		return null;
	}

	public boolean isLoyaltyCharged() {
		int type = this.getType();
		// only discounts of type 3 depend on the loyalty charged flag
		if (type != 3) {
			// Every other type counts as charged whatever the flag holds.
			return true;
		}
		// A null flag is treated the same as false.
		return (this.loyaltyCharged == null || !this.loyaltyCharged) ? false
				: true;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(PROP_ID, this.getId());
			json.put(PROP_LOYALTY_POINT, this.getLoyaltyPoint());
			json.put(PROP_LOYALTY_CHARGED, this.getLoyaltyCharged());
			json.put(PROP_DISCOUNT_ID, this.getDiscountId());
			json.put(PROP_NAME, this.getName());
			json.put(PROP_TYPE, this.getType());
			json.put(PROP_ORIGINAL_TYPE, this.getOriginalType());
			json.put(PROP_ORIGINAL_VALUE, this.getOriginalValue());
			json.put(PROP_AUTO_APPLY, this.isAutoApply());
			// This writes the defaulted quantity, so a stored zero is serialized as 1.0.
			json.put(PROP_COUPON_QUANTITY, this.getCouponQuantity());
			json.put(PROP_MINIMUM_AMOUNT, this.getMinimumAmount());
			json.put(PROP_VALUE, this.getValue());
			// Only the total is rounded; value and originalValue are written as stored.
			json.put(PROP_TOTAL_DISCOUNT_AMOUNT,
					NumberUtil.round(this.getTotalDiscountAmount()));

		} catch (JSONException e) {
			// A failed put is logged, and the partly filled object is still returned.
			PosLog.error(getClass(), e);
		}
		return json;
	}

	public Integer getLoyaltyPoint() {
		return loyaltyPoint;
	}

	public void setLoyaltyPoint(Integer loyaltyPoint) {
		this.loyaltyPoint = loyaltyPoint;
	}

	public Boolean getLoyaltyCharged() {
		return loyaltyCharged;
	}

	public void setLoyaltyCharged(Boolean loyaltyCharged) {
		this.loyaltyCharged = loyaltyCharged;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public int getOriginalType() {
		return originalType;
	}

	public void setOriginalType(int originalType) {
		this.originalType = originalType;
	}

	public double getOriginalValue() {
		return originalValue;
	}

	public void setOriginalValue(double originalValue) {
		this.originalValue = originalValue;
	}

	public void calculatePercentageForAmount() {
		// Value 2.5 with 2 coupons gives an amount of 5.0 to convert, a share of the ticket's
		// subtotal.
		Double amount = getValue() * getCouponQuantity();
		// This reads getTicket(), so the ticket must be set before calling.
		Double percentage = DiscountUtil.calculateDiscountPercentageFromAmount(
				getTicket().getSubtotalAmount(), amount);
		// The value is overwritten with the percentage while the type is left unchanged, so a
		// second call would treat that percentage as an amount.
		setValue(percentage);
	}

	public void setTableRowNum(int tableRowNum) {
		this.tableRowNum = tableRowNum;
	}
}
