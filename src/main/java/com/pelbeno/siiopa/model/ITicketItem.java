package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.ext.KitchenStatus;

/**
 * One row of a ticket as the order screen, the receipts and the kitchen see it: an item, a
 * modifier, a cooking instruction, an item discount or a ticket discount.
 */
public interface ITicketItem {

	String getItemCode();

	String getNameDisplay();

	String getItemQuantityDisplay();

	String getUnitPriceDisplay();

	/**
	 * The row amount as a plain number string (no currency sign), so callers can parse it back.
	 */
	String getSubTotalAmountDisplay();

	Double getSubtotalAmount();

	String getTaxAmountWithoutModifiersDisplay();

	KitchenStatus getKitchenStatusValue();

	boolean canAddAdOn();

	boolean canVoid();

	boolean canAddDiscount();

	boolean canAddCookingInstruction();

	boolean isSaved();

	/**
	 * Rows that carry no such figure show nothing.
	 */
	default String getSubTotalAmountWithoutModifiersDisplay() {
		return null;
	}

	default String getTotalAmountWithoutModifiersDisplay() {
		return null;
	}

	default Double getDiscountAmount() {
		return null;
	}

	default void setDiscountAmount(Double discountAmount) {
	}

	default Boolean isPrintedToKitchen() {
		return false;
	}
}
