/*
 * Holds two Take Out tickets, opens Orders from the home screen, and checks that the ticket list
 * shows both with their totals, newest first. Edit with no row selected shows a toast and starts
 * nothing. Edit after selecting the older ticket opens OrderView with that ticket loaded as
 * OrderController's current ticket, unclosed, with its items in their original order and its
 * totals shown.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Two Take Out tickets held, then listed with their totals under Orders from the home screen, and one reopened.
 */
public class SwitchboardJobTest extends JobTest {

	@Test
	public void heldTicketsListedAndOneReopened() throws Exception {
		HomeViewActivity home = signIn();
		Activity order = startOrder(home, "Take Out");
		// 5.99 + 1.49 = 7.48, tax 10% 0.75, total 8.23.
		addItem(order, "Hamburger");
		addItem(order, "Soda");
		click(order, R.id.btnHoldOrder2);
		// Holding the first ticket starts a fresh order screen, which the second ticket is entered
		// on; the recorded starts are then cleared so later checks see only new ones.
		order = follow(order);
		shadowOf(app).clearNextStartedActivities();
		// 6.99 + 1.99 = 8.98, tax 0.90, total 9.88.
		addItem(order, "Cheeseburger");
		addItem(order, "Coffee");
		click(order, R.id.btnHoldOrder2);
		// Clearing the starts here means the null check after the empty Edit sees only what that
		// click started.
		shadowOf(app).clearNextStartedActivities();

		Activity orders = startOrder(home, "Orders");
		assertSame(SwitchboardViewActivity.class, orders.getClass());
		String listed = texts(orders.findViewById(R.id.ticketListView));
		// The two tickets, newest first.
		int newer = listed.indexOf("Total: $9.88\nDue $9.88"), older = listed.indexOf("Total: $8.23\nDue $8.23");
		assertTrue(listed, newer >= 0 && newer < older);
		// Counting "Ticket #" pieces minus one gives the number of listed tickets.
		assertEquals(listed, 2, listed.split("Ticket #").length - 1);

		click(orders, R.id.btnOrderEdit);
		assertEquals(orders.getString(R.string.Please_Select_Ticket), ShadowToast.getTextOfLatestToast());
		// Nothing started means Edit without a selected row only shows the toast.
		assertNull(shadowOf(app).getNextStartedActivity());
		clickRow(orders, "Total: $8.23");
		click(orders, R.id.btnOrderEdit);
		order = follow(orders);
		assertSame(OrderView.class, order.getClass());
		Ticket ticket = OrderController.getTicket();
		assertFalse(ticket.isClosed());
		assertEquals(8.23, ticket.getTotalAmount(), 0.001);
		StringBuilder items = new StringBuilder();
		for (TicketItem item : ticket.getTicketItems()) {
			items.append(item.getName()).append(' ');
		}
		assertEquals("Hamburger Soda ", items.toString());
		String shown = texts(order.getWindow().getDecorView());
		// The window text begins with the ORDER header and shows the reopened ticket's total and
		// due of 8.23.
		assertTrue(shown, shown.startsWith("ORDER\n") && shown.contains("Hamburger") && shown.contains("Total:$\n8.23\nDue:$\n8.23"));
	}
}
