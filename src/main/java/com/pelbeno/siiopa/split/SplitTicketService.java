/*
 * Divides one ticket into several tickets, either into near-equal shares of its total or one per
 * seat number, and returns them with the original ticket first. The equal split empties the
 * original and fills every part with clones of each live line, each sized to that part's share.
 * bringToTotal then moves unit prices until the parts' totals add up to the original total. The
 * seat split groups lines by seat: the first group stays on the original and a new ticket is made
 * for each other seat, while seat-zero lines are shared by dividing their quantities by the seat
 * count. createNewTicket builds each extra ticket from deepCopy of the original, with its id,
 * token, short id, properties, transactions and items cleared.
 */
package com.pelbeno.siiopa.split;

import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemSeat;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.CopyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SplitTicketService {

	/**
	 * Split type codes; SPLIT_EQUALLY is written as a string into each equal-split part's
	 * SPLIT_TYPE property.
	 */
	public static final int SPLIT_EQUALLY = 0;
	public static final int SPLIT_BY_SEAT = 1;
	public static final int SPLIT_MANUALLY = 2;

	public static final String SPLIT_TYPE = "SPLIT_TYPE";

	/**
	 * Gives each part what is left of amount divided by the parts still to fill, rounded to two
	 * digits with a floor of 0.01, then adds any shortfall to the last part. noOfSplit must be at
	 * least 1 for ret.get(noOfSplit - 1). Example: 0.02 in 3 gives 0.01, then 0.01 / 2 raised to
	 * 0.01, then nothing is left, so [0.01, 0.01, 0.0].
	 */
	static List<Double> splitValue(double amount, int noOfSplit) {
		List<Double> ret = new ArrayList<>(noOfSplit);

		double allocated = 0;
		for (int i = 0; i < noOfSplit; i++) {

			double remaining = amount - allocated;
			// Held as a double so the division below is not integer division.
			double r = noOfSplit - i;

			double toAllocate = 0;

			if (remaining > 0) {
				toAllocate = remaining / r;
				toAllocate = NumberUtil.roundToTwoDigit(toAllocate);

				// The floor lets early parts take more than their even share, and once nothing
				// remains the later parts get 0.
				toAllocate = Math.max(toAllocate, 0.01);
			}

			ret.add(toAllocate);
			allocated += toAllocate;
		}

		// Only a shortfall is corrected here, and the last part takes it unrounded; an
		// over-allocation is left as it is.
		int i = noOfSplit - 1;
		Double lastAmount = ret.get(i);
		if (allocated < amount) {
			lastAmount += (amount - allocated);
			ret.set(i, lastAmount);
		}
		return ret;
	}

	/**
	 * Part 1 is the original ticket, which loses its items and gets them back as clones; split - 1
	 * new tickets follow. split must be at least 1, because shares and both final loops index
	 * split - 1.
	 */
	public static List<Ticket> doEquallySplit(Ticket ticket, int split, ProgressObserver progressObserver) throws Exception {
		double totalDue = ticket.getTotalAmount();

		double eachShareDue = totalDue / split;
		double roundDue = NumberUtil.round(eachShareDue); // employee due

		// This is the summed rounding error of all shares, so times 100 it counts how many parts
		// must move by a cent. With the shares rounded to cents, 10.00 in 3 gives 3.33 each, so
		// sign is 9.99 - 10.00 = -0.01 and one part gets 3.34.
		double sign = roundDue * split - split * eachShareDue;
		sign = NumberUtil.round(sign);

		int noOfTicketToBeAdded = (int) Math.abs(sign * 100);

		// The items are copied first, because the clear below empties the list the original ticket
		// holds.
		List<TicketItem> ticketItems = new ArrayList<>(ticket.getTicketItems());
		List<Ticket> splitTickets = new ArrayList<>();
		double[] shares = new double[split];

		ticket.getTicketItems().clear();
		splitTickets.add(ticket);

		debug("=====Split value per ticket=====");
		for (int i = 1; i < split; i++) {
			splitTickets.add(createNewTicket(ticket, split));

		}

		for (int ticketItemNo = 0; ticketItemNo < ticketItems.size(); ticketItemNo++) {

			TicketItem ticketItem = ticketItems.get(ticketItemNo);

			// Voided or returned lines are not shared out; they go whole to part 1.
			if (ticketItem.isVoided() || ticketItem.isItemReturned()) {
				Ticket insert = splitTickets.get(0);
				ticketItem.setTicket(insert);
				insert.addToticketItems(ticketItem);
			} else {

				for (int ticketNo = 0; ticketNo < splitTickets.size(); ticketNo++) {
					double ticketItemSplitPrice = roundDue;

					Ticket ticketSplit = splitTickets.get(ticketNo);

					// The first noOfTicketToBeAdded parts move one cent against the rounding: down
					// if the rounded share went up, up if it went down.
					if (ticketNo < noOfTicketToBeAdded) {
						if (roundDue > eachShareDue) {
							ticketItemSplitPrice = ticketItemSplitPrice - 0.01;
						} else if (roundDue < eachShareDue) {
							ticketItemSplitPrice = ticketItemSplitPrice + 0.01;
						}
					}
					// Each part's share is kept so the totals can be corrected after all lines are
					// priced.
					shares[ticketNo] = ticketItemSplitPrice;
					// The clone's quantity is share times quantity over totalDue; with quantity 2,
					// share 3.34 and total 10.00 it is 0.668.
					TicketItem splitTicketItem = splitTicketItem(ticketSplit, ticketItem, totalDue, ticketItemSplitPrice, split);

					splitTicketItem.setTicket(ticketSplit);
					ticketSplit.addToticketItems(splitTicketItem);
					// These are set inside the line loop, so a part gets its split order and
					// properties only if the ticket has at least one live line.
					ticketSplit.setSplitOrder(ticketNo + 1);
					ticketSplit.addProperty("split", String.valueOf(Boolean.TRUE));
					ticketSplit.addProperty("SPLIT_TYPE", String.valueOf(SPLIT_EQUALLY));
					ticketSplit.addProperty("split_ticket_id", ticket.getId());
					ticketSplit.calculatePrice();
				}
			}

		}
		// Each line is priced and its tax rounded on its own, so each part is brought to its share, less what the parts
		// before it took over theirs; the last is brought to what the others leave of the ticket's total.
		double rest = totalDue, sharesLeft = totalDue;
		for (int ticketNo = 0; ticketNo < split; ticketNo++) {
			Ticket ticketSplit = splitTickets.get(ticketNo);
			sharesLeft -= shares[ticketNo];
			// With shares [3.34, 3.33, 3.33] of 10.00, part 1 aims at 10.00 - 6.66 = 3.34; if it
			// lands on 3.35, part 2 aims at 6.65 - 3.33 = 3.32.
			bringToTotal(ticketSplit, NumberUtil.round(rest - sharesLeft));
			rest -= ticketSplit.getTotalAmount();
		}
		// Where the last part can't reach it, the parts before it move by what it misses, the last again after each.
		Ticket last = splitTickets.get(split - 1);
		// This stops once rest rounds to zero or every earlier part has been tried, so a small
		// remainder can still be left.
		for (int ticketNo = split - 2; ticketNo >= 0 && !NumberUtil.isZero(rest); ticketNo--) {
			for (Ticket ticketSplit : new Ticket[] { splitTickets.get(ticketNo), last }) {
				double before = ticketSplit.getTotalAmount();
				bringToTotal(ticketSplit, NumberUtil.round(before + rest));
				rest -= ticketSplit.getTotalAmount() - before;
			}
		}
		return splitTickets;
	}

	/**
	 * Brings the ticket's total to the target by the unit price of one line after another: a line's total moves by its
	 * subtotal's change and the tax on that, so where the tax's rounding steps over the target the next line is tried.
	 */
	private static void bringToTotal(Ticket ticket, double target) {
		for (TicketItem ticketItem : ticket.getTicketItems()) {
			// Each line gets at most three tries. Voided, returned and zero-total lines are
			// skipped, which also keeps the division below from being by zero.
			for (int tries = 0; tries < 3 && !ticketItem.isVoided() && !ticketItem.isItemReturned() && ticketItem.getTotalAmount() != 0; tries++) {
				double variance = NumberUtil.round(target - ticket.getTotalAmount());
				if (variance == 0) {
					return;
				}
				// The variance is scaled by subtotal over total so the tax on the change makes up
				// the rest; with subtotal 10.00, total 11.00 and variance 0.11, the subtotal moves
				// by 0.10.
				double subtotalVariance = NumberUtil.round(variance * ticketItem.getSubtotalAmount() / ticketItem.getTotalAmount());
				// The change is divided by quantity because unit price times quantity gives the
				// subtotal.
				ticketItem.setUnitPrice(ticketItem.getUnitPrice() + subtotalVariance / ticketItem.getQuantity());
				ticket.calculatePrice();
			}
		}
	}

	/**
	 * Clones ticketItem for one equal-split part and sizes it to ticketItemSplitPrice out of
	 * totalDue.
	 */
	private static TicketItem splitTicketItem(Ticket newTicket, TicketItem ticketItem, double totalDue, double ticketItemSplitPrice, int split) throws Exception {
		TicketItem splitTicketItem = ticketItem.cloneAsNew(true);
		splitTicketItem.setSplitted(true);
		if (newTicket.getId() != null) {
			splitTicketItem.setCreateDate(ticketItem.getCreateDate());
		}

		ticketItem.setTicket(newTicket);
		TicketItemSeat seat = ticketItem.getSeat();

		if (seat != null) {
			// The original's own seat object, with its id cleared, is set on the clone.
			seat.setId(null);
			splitTicketItem.setSeat(seat);
		}

		if (splitTicketItem.isComboItem()) {
			List<TicketItem> comboItems = splitTicketItem.getComboItems();
			if (comboItems != null) {
				for (TicketItem comboTicketItem : comboItems) {
					// Combo children are divided by the number of parts, not by this part's share.
					comboTicketItem.setQuantity(comboTicketItem.getQuantity() / split);
				}
			}
		}


		splitTicketItem.setQuantity((ticketItemSplitPrice * ticketItem.getQuantity()) / totalDue);
		Double quantity = splitTicketItem.getQuantity();
		// A remainder modulo 1 marks a fractional quantity.
		if (quantity % 1 != 0) {
			splitTicketItem.setFractionalUnit(true);
		}

		// The discounts are read before calculatePrice and then rescaled against the new subtotal
		// in updateTicketItemDiscounts.
		List<TicketItemDiscount> discounts = splitTicketItem.getDiscounts();
		splitTicketItem.calculatePrice();
		updateTicketItemDiscounts(discounts, split);


		return splitTicketItem;
	}

	/**
	 * Scales the unit price of the first line whose subtotal is nonzero and at least
	 * |totalVariance| by (subtotal + variance) / subtotal, so that line's subtotal moves by the
	 * variance. For subtotal 20.00 and variance -0.05 the factor is 19.95 / 20. If no line
	 * qualifies, the ticket is only recalculated.
	 */
	public static void adjustTicketTotalVariance(Ticket ticket, double totalVariance) {
		if (totalVariance == 0) {
			return;
		}
		for (TicketItem ticketItem : ticket.getTicketItems()) {
			double subtotal = ticketItem.getSubtotalAmount();
			if (subtotal != 0 && (!(subtotal < Math.abs(totalVariance)))) {
				ticketItem.setUnitPrice((ticketItem.getUnitPrice() * (subtotal + totalVariance)) / subtotal);
				break;
			}
		}
		ticket.calculatePrice();
	}

	/**
	 * Returns null when fewer than two seat groups exist; seat number 0 means a line shared by all
	 * seats.
	 */
	public static List<Ticket> doSplitBySeatNumber(Ticket ticket) throws Exception {
		List<Ticket> splitTickets = new ArrayList<Ticket>();

		List<TicketItem> ticketItems = ticket.getTicketItems();
		List<TicketItem> commonItems = new ArrayList<>();
		Map<Integer, Customer> seatCustomers = new HashMap<>();
		Map<Integer, List<TicketItem>> seatTicketItems = new HashMap<>();

		for (TicketItem ticketItem : ticketItems) {
			int seatNumber;
			TicketItemSeat seat = ticketItem.getSeat();
			if (seat == null) {
				seatNumber = ticketItem.getSeatNumber();
			} else {
				seatNumber = seat.getSeatNumber();
			}
			List<TicketItem> itemList = seatTicketItems.get(seatNumber);

			if (seatNumber == 0) {
				commonItems.add(ticketItem);
			} else if (itemList == null) {
				itemList = new ArrayList<TicketItem>();
				itemList.add(ticketItem);
				if (seat != null) {
					// The seat's customer is taken from the first line of that seat, and only when
					// that line has a seat object.
					seatCustomers.put(seatNumber, seat.getMember());
				}
				seatTicketItems.put(seatNumber, itemList);
			} else {
				itemList.add(ticketItem);
			}
		}

		int seatCount = 0;
		if (seatTicketItems.size() <= 1) {
			return null;
		}

		// Groups made of a single treat-as-seat line are dropped and get no ticket.
		for (Iterator<Integer> iterator = seatTicketItems.keySet().iterator(); iterator.hasNext(); ) {
			Integer seat = iterator.next();
			List<TicketItem> items = seatTicketItems.get(seat);

			if (items != null && items.size() == 1 && items.get(0).isTreatAsSeat()) {
				iterator.remove();
				continue;
			}
		}

		if (seatTicketItems.keySet().size() > 1) {
			seatCount = seatTicketItems.keySet().size();
		}

		// HashMap iteration order decides which seat stays on the original ticket.
		Iterator<Integer> iterator = seatTicketItems.keySet().iterator();
		Integer firstKey = iterator.next();
		ticket.setTicketItems(seatTicketItems.get(firstKey));
		splitTickets.add(ticket);

		int i = 1;
		for (Iterator<Integer> it = seatTicketItems.keySet().iterator(); it.hasNext(); ) {
			Integer seat = it.next();
			if (seat.intValue() == firstKey.intValue()) {
				continue;
			}
			// Seat lines are copied at full quantity, while common lines and ticket discount
			// coupons are divided by seatCount.
			Ticket clone = cloneTicket(ticket, seatTicketItems.get(seat), commonItems, i, seatCount, seatCount);
			Customer customer = seatCustomers.get(seat);
			if (customer != null) {
				clone.setCustomer(customer);
			}
			splitTickets.add(clone);
			i++;
		}
		// Divider 1 keeps the first seat's lines at full quantity; the common lines are still
		// divided by seatCount.
		updateTicket(ticket, commonItems, 0, seatCount, 1);
		Customer customer = seatCustomers.get(firstKey);
		if (customer != null) {
			ticket.setCustomer(customer);
		}
		return splitTickets;
	}

	private static Ticket cloneTicket(Ticket ticket, List<TicketItem> ticketItems, List<TicketItem> commonItems, int splitOrder, int noOfSeats, int divider) throws Exception {
		Ticket newTicket = createNewTicket(ticket, divider);
		// splitOrder is offset by one, matching updateTicket, which gives the original order 1.
		newTicket.setSplitOrder(splitOrder + 1);
		for (TicketItem ticketItem : ticketItems) {
			TicketItem ti = createNewTicketItem(ticketItem, 1);
			ti.setTicket(newTicket);
			ti.setPrintedToKitchen(ticketItem.isPrintedToKitchen());
			newTicket.addToticketItems(ti);
		}

		if (commonItems != null) {
			// Common lines are added only when more than one seat shares them.
			if (noOfSeats > 1) {
				for (TicketItem ticketItem : commonItems) {
					TicketItem ti = createNewTicketItem(ticketItem, noOfSeats);
					ti.setFractionalUnit(true);
					ti.setPrintedToKitchen(ticketItem.isPrintedToKitchen());
					newTicket.addToticketItems(ti);
					ti.setTicket(newTicket);
				}
			}
		}
		newTicket.calculatePrice();

		return newTicket;
	}

	/**
	 * Copies each discount, clears its id and divides the coupon quantity by divider, except for
	 * type 1 discounts.
	 */
	private static List<TicketDiscount> cloneTicketDiscounts(List<TicketDiscount> discounts, int divider) throws Exception {
		List<TicketDiscount> clone = new ArrayList<>();
		if (discounts != null && !discounts.isEmpty()) {
			for (TicketDiscount discount : discounts) {
				TicketDiscount ticketDiscount = (TicketDiscount) deepCopy(discount);
				ticketDiscount.setId(null);
				if (discount.getType() != 1) {
					ticketDiscount.setCouponQuantity(discount.getCouponQuantity() / divider);
				}
				clone.add(ticketDiscount);
			}
		}

		return clone;
	}

	/**
	 * Any exception from CopyUtil.deepCopy yields null instead of propagating.
	 */
	public static Object deepCopy(Object object) {
		try {
			return CopyUtil.deepCopy(object);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The new line's quantity is the original's divided by quantity, because createNewTicketItem
	 * uses it as the divider.
	 */
	public static TicketItem transferTicketItem(TicketItem ticketItem, Ticket newTicket, int quantity) {
		TicketItem ticketItem2 = createNewTicketItem(ticketItem, quantity);
		if (Double.isInfinite(quantity)) {
			return null;
		}
		if (quantity % 1 != 0) {
			ticketItem2.setFractionalUnit(true);
		}
		ticketItem2.setMenuItemId(ticketItem.getMenuItemId());
		ticketItem2.setTicket(newTicket);
		ticketItem2.setPrintedToKitchen(ticketItem.isPrintedToKitchen());
		newTicket.addToticketItems(ticketItem2);
		return ticketItem2;
	}

	private static void debug(String msg) {
	}

	/**
	 * When cloning throws, the original item is returned, and callers then change its ticket and
	 * flags in place.
	 */
	private static TicketItem createNewTicketItem(TicketItem ticketItem, int noOfSplit) {
		try {
			TicketItem newTicketItem = ticketItem.cloneAsNew();
			newTicketItem.setQuantity(ticketItem.getQuantity() / noOfSplit);

			if (newTicketItem.isComboItem()) {
				List<TicketItem> comboItems = newTicketItem.getComboItems();
				if (comboItems != null) {
					for (TicketItem comboTicketItem : comboItems) {
						comboTicketItem.setQuantity(comboTicketItem.getQuantity() / noOfSplit);
					}
				}
			}

			List<TicketItemDiscount> discounts = newTicketItem.getDiscounts();
			newTicketItem.calculatePrice();
			updateTicketItemDiscounts(discounts, noOfSplit);
			return newTicketItem;
		} catch (Exception e) {
			// fall back to the original item
		}
		return ticketItem;
	}

	private static Ticket createNewTicket(Ticket ticket, int divider) throws Exception {
		Ticket newTicket = (Ticket) deepCopy(ticket);
		newTicket.setProperties(null);
		newTicket.setTransactions(null);
		newTicket.setId(null);
		newTicket.setTokenNo(null);
		newTicket.setShortId(null);
		newTicket.setTicketItems(null);
		newTicket.setDiscounts(cloneTicketDiscounts(ticket.getDiscounts(), divider));

		// Table numbers go into a fresh list, so the new ticket does not hold the original's list
		// object.
		List<Integer> tableNums = new ArrayList<>();
		List<Integer> tableNumbers = ticket.getTableNumbers();
		if (tableNumbers != null) {
			tableNums.addAll(tableNumbers);
		}
		newTicket.setTableNumbers(tableNums);

		return newTicket;
	}

	private static void updateTicket(Ticket ticket, List<TicketItem> commonItems, int i, int noOfSeats) throws Exception {
		updateTicket(ticket, commonItems, i, noOfSeats, noOfSeats);
	}

	/**
	 * The ticket's own lines are divided by divider, but common lines and ticket discounts are
	 * divided by noOfSeats.
	 */
	private static void updateTicket(Ticket ticket, List<TicketItem> commonItems, int i, int noOfSeats, int divider) throws Exception {
		ticket.setSplitOrder(i + 1);
		updateTicketItems(ticket.getTicketItems(), divider);

		if (commonItems != null) {
			List<TicketItem> copy = new ArrayList<>();

			if (noOfSeats > 1) {
				for (TicketItem ticketItem : commonItems) {
					TicketItem ti = createNewTicketItem(ticketItem, noOfSeats);
					ti.setFractionalUnit(true);
					copy.add(ti);
					ti.setTicket(ticket);
				}
			}

			for (TicketItem ticketItem : copy) {
				ticket.addToticketItems(ticketItem);
			}
		}
		updateTicketDiscounts(ticket.getDiscounts(), noOfSeats);
		ticket.calculatePrice();
	}

	private static void updateTicketItems(List<TicketItem> ticketItems, int divider) throws Exception {
		for (TicketItem ticketItem : ticketItems) {
			ticketItem.setQuantity(ticketItem.getQuantity() / divider);

			if (ticketItem.isComboItem()) {
				List<TicketItem> comboItems = ticketItem.getComboItems();
				if (comboItems != null) {
					for (TicketItem comboTicketItem : comboItems) {
						comboTicketItem.setQuantity(comboTicketItem.getQuantity() / divider);
					}
				}
			}

			// Every line is marked fractional, even when divider is 1.
			ticketItem.setFractionalUnit(true);
			ticketItem.calculatePrice();
			updateTicketItemDiscounts(ticketItem.getDiscounts(), divider);
		}
	}


	private static void updateTicketDiscounts(List<TicketDiscount> discounts, int divider) throws Exception {
		if (discounts != null && !discounts.isEmpty()) {
			for (TicketDiscount discount : discounts) {
				// Type 1 discounts keep their coupon quantity.
				if (discount.getType() != 1) {
					discount.setCouponQuantity(discount.getCouponQuantity() / divider);
				}

			}
		}
	}

	private static void updateTicketItemDiscounts(List<TicketItemDiscount> discounts, int divider) throws Exception {
		if (discounts != null && !discounts.isEmpty()) {
			for (TicketItemDiscount discount : discounts) {
				if (discount.getType() != 1) {
					discount.setCouponQuantity(discount.getCouponQuantity() / divider);
				}
				// The discount is recalculated from the item's current subtotal, so it must run
				// after the item's calculatePrice.
				discount.calculateDiscount(discount.getTicketItem().getSubtotalAmount());
			}
		}
	}

	/**
	 * Standalone entry point that prints AESencrp.decrypt of a fixed string.
	 */
	public static void main(String[] args) throws Exception {
		String encrp = "ICniG0w+rKbFnd+T2TUDUA==";
		String decrypt = AESencrp.decrypt(encrp);
		System.out.println(decrypt);
	}
}
