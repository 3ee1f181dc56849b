package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.PaymentCompleteMsgDialog;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SettleJobTest extends JobTest {

	@Test
	public void cashSalesCloseTheirTicketsAndTheFifthClosedPaymentOpensTheReviewPrompt() throws Exception {
		HomeViewActivity home = signIn();
		Activity order = startOrder(home, "Take Out");

		// Hamburger 5.99 + Coffee 1.99 = 7.98, tax 0.599 + 0.199 -> 0.80: 8.78. No tender, or a negative one, is refused.
		settle(order, "Hamburger", "Coffee");
		for (String tender : new String[] { "", "-5" }) {
			ShadowToast.reset();
			type(order, R.id.tfTenderedAmount, tender);
			click(order, R.id.btnCash);
			assertEquals("Invalid tender amount", ShadowToast.getTextOfLatestToast());
		}
		click(order, R.id.btnExact);
		Ticket sale = pay(order, null, "$8.78 $8.78 $8.78 $0.00 $0.00 $0.00", true);
		assertEquals("[CASH 8.78 of 8.78, change 0.0, tips 0.0]", transactions(sale));

		// Cheeseburger 6.99, tax 0.70: 7.69; 10 tendered gives 2.31 change.
		settle(order, "Cheeseburger");
		sale = pay(order, "10", "$7.69 $10.00 $7.69 $0.00 $0.00 $2.31", true);
		assertEquals("[CASH 7.69 of 10.0, change 2.31, tips 0.0]", transactions(sale));

		// Coffee 1.99, tax 0.20: 2.19, and 1.50 tips entered as gratuity: 3.69.
		settle(order, "Coffee");
		clickMore(order, R.id.btnTips);
		Activity gratuity = follow(order);
		assertTrue(gratuity instanceof GratuityInputActivity);
		type(gratuity, R.id.tfGratuityAmount, "1.50");
		click(gratuity, R.id.btnOk);
		returnResult(gratuity);
		assertEquals("1.50", text(order, R.id.tfGratuityAmnt));
		assertEquals("3.69", text(order, R.id.tfDueAmount));
		sale = pay(order, null, "$3.69 $3.69 $3.69 $0.00 $1.50 $0.00", true);
		assertEquals(1.5, sale.getGratuityAmount(), 0);
		assertEquals("[CASH 3.69 of 3.69, change 0.0, tips 1.5]", transactions(sale));

		// Soda 1.49 x 2 = 2.98, tax 0.30: 3.28; 2.00 first leaves 1.28 due and the ticket open.
		settle(order, "Soda", "Soda");
		Ticket part = pay(order, "2", "$3.28 $2.00 $2.00 $1.28 $0.00 $0.00", false);
		assertFalse(part.isClosed());
		assertEquals("1.28", text(order, R.id.tfDueAmount));
		// The rest closes the fifth payment: the review prompt opens instead of the order going on.
		click(order, R.id.btnCash);
		Activity done = follow(order);
		assertTrue(done instanceof PaymentCompleteMsgDialog);
		click(done, R.id.btnClose);
		returnResult(done);
		Activity review = follow(done);
		assertTrue(review instanceof ReviewActivity);
		sale = TicketDAO.getInstance().loadFullTicketById(part.getId());
		assertTrue(sale.isClosed());
		assertEquals("[CASH 1.28 of 1.28, change 0.0, tips 0.0, CASH 2.0 of 2.0, change 0.0, tips 0.0]", transactions(sale));
		click(review, R.id.btn_rate_later);
		runUntil(review::isFinishing, "the review prompt to close");

		// The next Take Out starts a new, empty ticket.
		order = startOrder(home, "Take Out");
		assertTrue(OrderController.getTicket().getTicketItems().isEmpty());
		assertTrue(texts(order.findViewById(R.id.btnSettle)).contains("$0.00"));
	}

	/** Adds the items on the items tab and opens the settle tab. */
	private static void settle(Activity order, String... items) {
		for (String item : items) {
			addItem(order, item);
		}
		click(order, R.id.btnSettle);
	}

	/**
	 * Pays cash (the tender typed, unless null), checks the amounts the payment dialog shows (total, tendered, paid,
	 * due, gratuity, change), closes it and returns the ticket as stored.
	 */
	private Ticket pay(Activity order, String tender, String shown, boolean closes) throws Exception {
		if (tender != null) {
			type(order, R.id.tfTenderedAmount, tender);
		}
		click(order, R.id.btnCash);
		Activity done = follow(order);
		assertTrue(done instanceof PaymentCompleteMsgDialog);
		assertEquals(shown, text(done, R.id.rowValue1) + " " + text(done, R.id.rowValue2) + " " + text(done, R.id.rowValue3) + " "
				+ text(done, R.id.rowValue4) + " " + text(done, R.id.rowValue5) + " " + text(done, R.id.rowValue6));
		String id = OrderController.getTicket().getId();
		click(done, R.id.btnClose);
		returnResult(done);
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(id);
		assertEquals(closes, stored.isClosed());
		assertEquals(closes, OrderController.getTicket().getTicketItems().isEmpty());
		return stored;
	}

	/** The ticket's payments, in text order. */
	private static String transactions(Ticket ticket) {
		List<String> all = new ArrayList<>();
		for (PosTransaction t : ticket.getTransactions()) {
			all.add(t.getPaymentType() + " " + t.getAmount() + " of " + t.getTenderAmount() + ", change " + t.getChangeAmount() + ", tips "
					+ t.getTipsAmount());
		}
		java.util.Collections.sort(all);
		return all.toString();
	}
}
