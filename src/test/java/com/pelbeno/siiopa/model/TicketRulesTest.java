package com.pelbeno.siiopa.model;

import static org.junit.Assert.assertEquals;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.dao.DiscountDAO;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;

import org.junit.Test;

/**
 * The ticket's arithmetic on the sample store (tax 10 %, "10% Off"): 2 Hamburgers at 5.99 and a Soda at 1.49 make
 * 13.47, less 1.35 gives 12.12. With tax added it is 10 % of each discounted line (1.08 + 0.13 = 1.21) and the
 * total 13.33; with tax included in the prices (the store's setting) it is the tax within them (0.98 + 0.12 =
 * 1.10) and the total 12.12.
 */
public class TicketRulesTest extends JobTest {

	@Test
	public void discountedTicketWithTaxAddedAndIncluded() throws Exception {
		signIn();
		assertTotals(discountedTicket(), 13.47, 1.35, 1.21, 13.33);

		Store store = OroApplication.getInstance().getStore();
		store.setItemPriceIncludesTax(true);
		OroApplication.getInstance().setStore(store);
		assertTotals(discountedTicket(), 13.47, 1.35, 1.10, 12.12);
	}

	private static Ticket discountedTicket() {
		Ticket ticket = new Ticket();
		ticket.addToticketItems(MenuItemDAO.getInstance().findItemsByName("Hamburger").get(0).convertToTicketItem(ticket, 2));
		ticket.addToticketItems(MenuItemDAO.getInstance().findItemsByName("Soda").get(0).convertToTicketItem(ticket, 1));
		Discount discount = DiscountDAO.getInstance().findAllDiscount(0).get(0);
		assertEquals("10% Off", discount.getName());
		ticket.addTodiscounts(Ticket.convertToTicketDiscount(discount, ticket));
		ticket.calculatePrice();
		return ticket;
	}

	private static void assertTotals(Ticket ticket, double subtotal, double discount, double tax, double total) {
		assertEquals(subtotal + " - " + discount + ", tax " + tax + " = " + total, ticket.getSubtotalAmount() + " - "
				+ ticket.getDiscountAmount() + ", tax " + ticket.getTaxAmount() + " = " + ticket.getTotalAmount());
		assertEquals(total, ticket.getDueAmount(), 0);
	}
}
