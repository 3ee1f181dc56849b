/*
 * Checks the daily ticket limit from two sides with the same message. Tickets are saved straight
 * through TicketDAO until the count reaches 50. Then both the home screen's order-type choice and
 * a direct DAO save must refuse. The count is read before and after the refused save, which shows
 * the refusal stored nothing.
 */
package com.pelbeno.siiopa.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Ticket;

import org.junit.Test;

/**
 * The free plan's daily ticket limit (Store.getSubscriptionTicketLimit, 50 when the back office sets none): the
 * 50th ticket of the day is saved, then a new order is refused on the home screen and the 51st ticket by TicketDAO.
 */
public class TicketLimitRulesTest extends JobTest {

	/**
	 * Compared whole against the dialog's texts and the exception's message, so a change to the
	 * wording must be made here too.
	 */
	private static final String LIMIT_MESSAGE = "Your plan allows only 50 tickets a day. Please upgrade your plan.";

	@Test
	public void freePlanRefusesTheTicketPastTheDailyLimit() throws Exception {
		HomeViewActivity home = signIn();
		OrderType takeOut = null;
		// Keeps the last order type named "Take Out"; with none found, takeOut stays null.
		for (OrderType type : OrderTypeDAO.getInstance().findAllOrderTypes()) {
			takeOut = type.getName().equals("Take Out") ? type : takeOut;
		}
		MenuItem coffee = MenuItemDAO.getInstance().findItemsByName("Coffee").get(0);
		for (int i = 0; i < 50; i++) {
			assertTrue(TicketDAO.getInstance().saveOrUpdateTicket(ticket(takeOut, coffee)));
		}
		assertEquals(50, TicketDAO.getInstance().getNumberOfSaveTicket());

		chooseOrderType(home, "Take Out");
		assertTrue(texts(shownDialog().getWindow().getDecorView()).contains(LIMIT_MESSAGE));
		// No activity was started, so the refused choice opened no order screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		try {
			// Expected to throw before saving; reaching fail means a 51st ticket got through.
			TicketDAO.getInstance().saveOrUpdateTicket(ticket(takeOut, coffee));
			fail("the 51st ticket was saved");
		} catch (StoreSubscriptionException e) {
			assertEquals(LIMIT_MESSAGE, e.getMessage());
		}
		assertEquals(50, TicketDAO.getInstance().getNumberOfSaveTicket());
	}

	/**
	 * Builds a new unsaved ticket with one line of quantity 1, so each of the 50 saves is a
	 * separate ticket.
	 */
	private static Ticket ticket(OrderType orderType, MenuItem item) {
		Ticket ticket = new Ticket();
		ticket.setOrderType(orderType);
		ticket.addToticketItems(item.convertToTicketItem(ticket, 1));
		return ticket;
	}
}
