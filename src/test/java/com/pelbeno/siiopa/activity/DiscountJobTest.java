package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;

/**
 * Discounts from the Order tab's Discount button: the ticket discount "10% Off", then (a second discount refused while
 * it stands) the item discount "$1 Off Item" on the Hamburger in its place; the totals after each, and the held ticket
 * as stored. Hamburger 5.99 + Cheeseburger 6.99 = 12.98.
 */
public class DiscountJobTest extends JobTest {

	@Test
	public void ticketAndItemDiscounts() throws Exception {
		OrderView order = startOrder(signIn(), "Take Out");
		Ticket ticket = OrderController.getTicket();
		addItem(order, "Hamburger");
		addItem(order, "Cheeseburger");
		click(order, R.id.btnOrder);

		// 10% of 12.98 = 1.30 (1.298); tax 10% of 11.68 = 1.17 (1.168); total 12.85.
		clickMore(order, R.id.btnOrderDiscount);
		Activity discounts = follow(order);
		clickText(discounts, "10% Off\n");
		assertEquals("10% Off $ 1.30", text(discounts, R.id.ticketDiscount));
		click(discounts, R.id.btnOk);
		returnResult(discounts);
		assertTotals(order, "1.30", "1.17", "12.85");

		// While the ticket discount stands, another ticket discount and an item discount are refused.
		clickMore(order, R.id.btnOrderDiscount);
		discounts = follow(order);
		clickText(discounts, "10% Off\n");
		assertEquals("Error\nMultiple discounts are not allowed.\nOK\n", texts(shownDialog().getWindow().getDecorView()));
		shownDialog().dismiss();
		clickRow(discounts, "Hamburger");
		clickText(discounts, "$1 Off Item\n");
		assertEquals("Error\nThis ticket already has this discount.\nOK\n", texts(shownDialog().getWindow().getDecorView()));
		shownDialog().dismiss();

		// The ticket discount removed, $1 off the Hamburger: tax 10% of 11.98 = 1.20 (1.198); total 13.18.
		click(discounts, R.id.btnRemove);
		clickRow(discounts, "Hamburger");
		clickText(discounts, "$1 Off Item\n");
		assertTrue(texts(discounts.getWindow().getDecorView()).contains("Hamburger\n$ 5.99\n  *$1 Off Item\n- $ 1.0\n"));
		click(discounts, R.id.btnOk);
		returnResult(discounts);
		assertTrue(texts(order.findViewById(R.id.ticket_item_list)).contains("Hamburger\n$1 Off Item\n1\n$ 5.99"));
		assertTotals(order, "1.00", "1.20", "13.18");

		clickText(order, "Hold");
		runUntil(() -> ticket.getId() != null, "the ticket to be saved");
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticket.getId());
		assertTrue(stored.getDiscounts().isEmpty());
		TicketItem hamburger = stored.getTicketItems().get(0);
		assertEquals("$1 Off Item", hamburger.getDiscounts().get(0).getName());
		assertEquals(1.0, hamburger.getDiscountAmount(), 0.001);
		assertEquals(13.18, stored.getTotalAmount(), 0.001);
	}


	private static void assertTotals(OrderView order, String discount, String tax, String total) {
		assertEquals("12.98", text(order, R.id.total));
		assertEquals(discount, text(order, R.id.discount));
		assertEquals(tax, text(order, R.id.tax));
		assertEquals(total, text(order, R.id.intotal));
	}
}
