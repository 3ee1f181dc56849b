package com.pelbeno.siiopa.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemTax;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules of the equal split and of voiding a line, on tickets priced with a 10 % tax (or the rate given) and no store signed in. */
@RunWith(RobolectricTestRunner.class)
public class SplitAndVoidRulesTest {

	@Before
	public void context() {
		OroApplication.getInstance().setCurrentContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void equalSplitPartsAddUpToTheTicket() throws Exception {
		// 9.09 + tax 0.91 = 10.00 / 3 = 3.333: shares of 3.33, the first a cent more.
		assertEquals("[3.34, 3.33, 3.33]", totals(SplitTicketService.doEquallySplit(ticket(9.09, 1), 3, null)));
		// 2 x 1.99 = 3.98 + tax 0.40 = 4.38 / 2 = 2.19: no cent to move.
		assertEquals("[2.19, 2.19]", totals(SplitTicketService.doEquallySplit(ticket(1.99, 2), 2, null)));
	}

	@Test
	public void equalSplitPartsAddUpToTheTicketWhereEachLinesTaxIsRounded() throws Exception {
		// At 8.875 %: 5.99 + 6.99 + 1.99 = 14.97 + tax 0.53 + 0.62 + 0.18 = 16.30 / 2 = 8.15
		assertParts(16.30, 0.01, SplitTicketService.doEquallySplit(taxedTicket(8.875, 5.99, 6.99, 1.99), 2, null));
		// 5.99 + 5.99 + 6.99 = 18.97 + tax 0.53 + 0.53 + 0.62 = 20.65 / 4 = 5.1625
		assertParts(20.65, 0.01, SplitTicketService.doEquallySplit(taxedTicket(8.875, 5.99, 5.99, 6.99), 4, null));
		// 54.18 + tax 4.81 = 58.99 / 2 = 29.495: half the line is 29.49 (27.09 + 2.40) or 29.51 (27.10 + 2.41), so the
		// first part gives up a cent for the last to take the rest.
		assertParts(58.99, 0.015, SplitTicketService.doEquallySplit(taxedTicket(8.875, 54.18), 2, null));
	}

	@Test
	public void voidedLineStaysWholeOnTheFirstPart() throws Exception {
		// 5.99 + tax 0.60 = 6.59 left after a voided 1.99 line; 6.59 / 2 = 3.295: shares of 3.30, the first a cent less.
		Ticket ticket = ticket(5.99, 1);
		TicketItem coffee = item(ticket, 1.99, 1);
		coffee.setVoided(true);
		coffee.setQuantity(-1.0);
		ticket.calculatePrice();
		List<Ticket> parts = SplitTicketService.doEquallySplit(ticket, 2, null);
		assertEquals("[3.29, 3.3]", totals(parts));
		assertTrue(parts.get(0).getTicketItems().contains(coffee));
		assertEquals(-1, coffee.getQuantity(), 0);
		assertEquals(1, parts.get(1).getTicketItems().size());
	}

	@Test
	public void voidingTheWholeQuantityRemovesTheLine() {
		OroApplication.getInstance().setCurrentTerminal(new Terminal(1));
		Ticket ticket = ticket(1.99, 2);
		TicketItem coffee = ticket.getTicketItems().get(0);
		ticket.voidItem(RuntimeEnvironment.getApplication(), coffee, "Spilled", true, 2);
		assertEquals(1, ticket.getTicketItems().size());
		TicketItem voided = ticket.getTicketItems().get(0);
		assertTrue(voided.isVoided());
		assertEquals(-2, voided.getQuantity(), 0);
		assertEquals(0, ticket.getTotalAmount(), 0);
	}

	private static Ticket ticket(double price, double quantity) {
		Ticket ticket = new Ticket();
		item(ticket, price, quantity);
		ticket.calculatePrice();
		return ticket;
	}

	/** A ticket of one of each price, taxed at the rate. */
	private static Ticket taxedTicket(double rate, double... prices) {
		Ticket ticket = new Ticket();
		for (double price : prices) {
			item(ticket, price, 1).getTaxes().get(0).setRate(rate);
		}
		ticket.calculatePrice();
		return ticket;
	}

	private static TicketItem item(Ticket ticket, double price, double quantity) {
		TicketItem item = new TicketItem();
		item.setMenuItemId(String.valueOf(price));
		item.setName("Item " + price);
		item.setUnitPrice(price);
		item.setQuantity(quantity);
		item.addTotaxes(new TicketItemTax("tax", "Tax", 10));
		ticket.addToticketItems(item);
		return item;
	}

	/** The parts' totals add up to the ticket's, each within the deviation of an equal share. */
	private static void assertParts(double total, double deviation, List<Ticket> parts) {
		double sum = 0;
		for (Ticket part : parts) {
			assertEquals(totals(parts), total / parts.size(), part.getTotalAmount(), deviation + 0.0001);
			sum += part.getTotalAmount();
		}
		assertEquals(totals(parts), total, sum, 0.001);
	}

	private static String totals(List<Ticket> parts) {
		List<Double> totals = new ArrayList<>();
		for (Ticket part : parts) {
			totals.add(part.getTotalAmount());
		}
		return totals.toString();
	}
}
