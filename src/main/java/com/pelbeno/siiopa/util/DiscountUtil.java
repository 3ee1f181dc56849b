/*
 * Computes discount amounts for ticket items and whole tickets, picks the largest of several
 * discounts, and converts between amounts and percentages. The double and BigDecimal item versions
 * follow the same branches on type and minimum amount. The ticket-level getMaxDiscount ranks
 * candidates by running each one through the ticket-level calculateDiscountAmount.
 */
package com.pelbeno.siiopa.util;

import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiscountUtil {

	/**
	 * Type 2 is a fixed amount. With a minimum amount above 1, the discount counts once per full
	 * group of that many items: type 0 gives the value per group and type 1 gives a percentage of
	 * one item's price per group. Otherwise type 0 is the value and type 1 is a percentage of
	 * itemSubTotal. Any other type yields 0.
	 */
	public static Double calculateDiscountAmount(TicketItemDiscount discount, double itemSubTotal) {
		TicketItem ticketItem = discount.getTicketItem();
		if (discount.getType() == 2)
			return discount.getValue();
		else if (discount.getMinimumAmount() > 1) {
			double qualifyingAmount = discount.getMinimumAmount();
			double ticketItemQuantity = ticketItem.getQuantity();
			switch (discount.getType()) {
			case 0:
				// Example: quantity 5, minimum 2 and value 3 give floor(2.5) = 2 groups, so 6.
				return Math.floor(ticketItemQuantity / qualifyingAmount) * discount.getValue();
			case 1: {
				double eachItemPrice = (itemSubTotal / ticketItemQuantity);
				double discountRate = discount.getValue();
				double discountAmountEachItem = eachItemPrice * discountRate / 100;
				// Example: subtotal 50 over quantity 5 is 10 each, a rate of 20 gives 2 per item,
				// and 2 full groups give 4.
				return Math.floor(ticketItemQuantity / qualifyingAmount) * discountAmountEachItem;
			}
			}
		} else {
			switch (discount.getType()) {
			case 0:
				return discount.getValue();
			case 1: {
				return itemSubTotal * discount.getValue() / 100;
			}
			}
		}
		return 0D;
	}

	/**
	 * BigDecimal form of the item discount. Divisions keep 4 decimal places, rounded down, except
	 * the group count, which keeps only full groups.
	 */
	public static BigDecimal calculateDiscountAmount(TicketItemDiscount discount, BigDecimal itemSubTotal) {

		// Example: a value of 12.345 becomes a rate of 0.1234, which both percentage branches use
		// instead of dividing by 100 again.
		TicketItem ticketItem = discount.getTicketItem();
		BigDecimal discountValue = NumberUtil.convertToBigDecimal(discount.getValue());

		BigDecimal onehun = NumberUtil.convertToBigDecimal("100.0");

		BigDecimal discountRate = discountValue.divide(onehun, 4, RoundingMode.FLOOR);

		if (discount.getType() == 2)
			return discountValue;
		else if (discount.getMinimumAmount() > 1) {
			BigDecimal qualifyingAmount = NumberUtil.convertToBigDecimal(discount.getMinimumAmount());
			BigDecimal ticketItemQuantity = NumberUtil.convertToBigDecimal(ticketItem.getQuantity());
			switch (discount.getType()) {
			case 0:
				return ticketItemQuantity.divide(qualifyingAmount, 0, RoundingMode.FLOOR).multiply(discountValue);
			case 1: {
				// The price and rate are each cut to 4 decimals, so results can differ slightly
				// from the double version's.
				BigDecimal eachItemPrice = (itemSubTotal.divide(ticketItemQuantity, 4, RoundingMode.FLOOR));
				BigDecimal discountAmountEachItem = eachItemPrice.multiply(discountRate);
				return ticketItemQuantity.divide(qualifyingAmount, 0, RoundingMode.FLOOR)
						.multiply(discountAmountEachItem);
			}
			}
		} else {
			switch (discount.getType()) {
			case 0:
				return discountValue;
			case 1: {
				return itemSubTotal.multiply(discountRate);
			}
			}
		}
		return new BigDecimal("0");
	}

	/**
	 * Type 1 scales the percentage by the coupon count: value 10 with 2 coupons on a subtotal of
	 * 200 gives 200 × 20 / 100 = 40. Type 2 is a fixed amount that applies only to a non-zero
	 * subtotal. Any other type is a plain percentage.
	 */
	public static Double calculateDiscountAmount(double orderSubtotal, TicketDiscount discount) {
		double amount = 0D;
		switch (discount.getType()) {
		case 0:
			amount = discount.getValue();
			break;
		case 1:
			amount = orderSubtotal * ((discount.getValue() * discount.getCouponQuantity()) / 100);
			break;
		case 2:
			if (orderSubtotal != 0)
				amount = discount.getValue();
			break;
		default:
			amount = orderSubtotal * discount.getValue() / 100;
			break;
		}
		return amount;
	}

	/**
	 * Ranks by each discount's stored amount without recomputing it. A null or empty list gives
	 * null.
	 */
	public static TicketItemDiscount getMaxDiscount(List<TicketItemDiscount> discounts) {
		if (discounts != null && !discounts.isEmpty())
			return Collections.max(discounts, new Comparator<TicketItemDiscount>() {
				@Override
				public int compare(TicketItemDiscount discount1, TicketItemDiscount discount2) {
					return Double.compare(discount1.getAmount(), discount2.getAmount());
				}
			});
		return null;
	}

	/**
	 * Amounts are recomputed against orderSubtotal on every comparison, so an amount stored on a
	 * discount plays no part.
	 */
	public static TicketDiscount getMaxDiscount(List<TicketDiscount> discounts, final double orderSubtotal) {
		if (discounts != null && !discounts.isEmpty())
			return Collections.max(discounts, new Comparator<TicketDiscount>() {
				@Override
				public int compare(TicketDiscount discount1, TicketDiscount discount2) {
					return Double.compare(calculateDiscountAmount(orderSubtotal, discount1),
							calculateDiscountAmount(orderSubtotal, discount2));
				}
			});
		return null;
	}
	
	/**
	 * Finds the discount under which the ticket would total amount. The tax share of amount comes
	 * by proportion and is removed unless tax is included in prices. Example: total 110, tax 10,
	 * subtotal 100, amount 55 gives tax 5 and a discount of 100 - 50 = 50.
	 */
	public static Double calculateRepriceDiscount(Ticket ticket, double amount) {
		Double totalAmount = ticket.getTotalAmount();
		Double taxAmount = ticket.getTaxAmount();
		if (totalAmount == 0)
			return 0.0;
		double tax = taxAmount * amount / totalAmount;
		double taxDeducted = ticket.isTaxIncluded() ? 0 : tax;
		double amountBeforeTransaction = ticket.getSubtotalAmount() - ticket.getItemDiscountAmount();
		return amountBeforeTransaction - (amount - taxDeducted);
	}

	public static Double calculatePercentDiscount(double nonDiscountedTotal, double percent) {
		// percent is a plain factor, so 0.1 yields a tenth of the total.
		return nonDiscountedTotal * (percent);
	}

	public static double calculateDiscountPercentageFromAmount(double nonDiscountedTotal, double discountTotal) {
		double total = nonDiscountedTotal;
		// Example: total 200 with discount 50 gives 100 - 75 = 25.
		return 100 - ((total - discountTotal) / total) * 100;
	}

	/**
	 * @param part:  eg. 1100
	 * @param total: eg. 1000
	 */
	public static double calculatePercentageForTotal(double part, double total) {
		double percent = (part / total) * 100;
		// With the documented values, the percent is 110, so the result is -10.
		return 100 - percent;
	}
}
