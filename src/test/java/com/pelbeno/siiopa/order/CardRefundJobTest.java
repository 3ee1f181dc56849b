/*
 * Pays 5.00 of an 8.23 ticket by card through the local CardConnectServer, then voids that payment
 * from TransactionListActivity. The void starts RefundProcessActivity, whose result returns to the
 * list. Lines printed to System.out are captured in printed by CardJobTest and matched to check
 * the refund request sent to the gateway and its reply. The stored ticket must then be refunded,
 * still open and due 8.23, with its card sales and its refunds each summing to 5.00.
 */
package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.activity.TransactionListActivity;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.payment.RefundProcessActivity;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.CardConnectServer;

/**
 * A part paid by card through Card Connect (confirmed first with no card typed, refused) is refunded from the
 * settle tab's transaction list: RefundProcessActivity refunds it at the gateway and the ticket is due in full again.
 */
public class CardRefundJobTest extends CardJobTest {

	/**
	 * Stops the server after each test even when an assertion fails.
	 */
	@After
	public void stopGateway() {
		CardConnectServer.stop();
	}

	@Test
	public void cardPaymentRefundedFromTheTransactionList() throws Exception {
		int port = freePort();
		CardConnectServer.start(port, MERCHANT_ID, "merchant", "secret");
		HomeViewActivity home = signInClean();
		useCardConnect(port);
		setPaidPlan();

		// Hamburger 5.99 + Soda 1.49 = 7.48, tax 10% = 0.748 -> 0.75, total 8.23; 5.00 by card leaves 3.23
		Activity order = settleTakeOut(home, "Hamburger", "Soda");
		assertEquals("8.23", text(order, R.id.tfDueAmount));
		Activity payment = payByCard(order, "5.00");
		Activity entry = follow(payment);
		// OK with no card typed only shows a toast and keeps the entry dialog open; enterCard then
		// fills it and confirms.
		click(entry, R.id.btnOk);
		assertEquals("Please enter valid card number.", ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
		enterCard(entry);
		returnResult(entry);
		Activity paid = follow(payment);
		assertEquals("$5.00", text(paid, R.id.rowValue3));
		assertEquals("$3.23", text(paid, R.id.rowValue4));
		click(paid, R.id.btnClose);
		// The order screen lay under the finished payment screens; pausing and resuming it lets it
		// show the new due, 8.23 - 5.00 = 3.23.
		pauseAndResume(order); // beneath the payment screens, now all finished
		assertEquals("3.23", text(order, R.id.tfDueAmount));

		// Expected visible now that the ticket holds a card payment.
		assertEquals(View.VISIBLE, order.findViewById(R.id.btnTransactions).getVisibility());
		click(order, R.id.btnTransactions);
		Activity transactions = follow(order);
		assertTrue(transactions instanceof TransactionListActivity);
		View list = transactions.findViewById(R.id.transaction_list);
		assertEquals("CREDIT CARD\n5.00\n", texts(list));
		((View) findText(list, "5.00").getParent()).findViewById(R.id.btnRemove).performClick();
		// Runs posted work so the confirmation dialog is shown before its message is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Void this transaction?", text(shownDialog(), R.id.textMSG));
		findText(shownDialog().getWindow().getDecorView(), "Yes").performClick();
		ShadowLooper.idleMainLooper();
		Activity refund = follow(transactions);
		assertTrue(refund instanceof RefundProcessActivity);
		returnResult(refund);
		// The refunded amount appears as a double's default text, 5.0, not with two decimals.
		assertEquals("Refunded $5.0", ShadowToast.getTextOfLatestToast());
		String rows = texts(list), sale = "CREDIT CARD\n5.00\n", refunded = "CREDIT CARD (REFUND)\n-5.00\n";
		// Sale and refund rows both remain, and their order follows the ticket's set, so either
		// order is accepted.
		assertTrue(rows, rows.equals(sale + refunded) || rows.equals(refunded + sale)); // in the ticket's set's order
		// Requires a refund request carrying the sale's retref, answered 200 with respstat A for
		// 5.0, so the refund is known to have reached the gateway.
		assertTrue(printed.toString().matches("(?s).*CardConnect PUT /cardconnect/rest/refund \\{[^\n]*\"retref\":\"000000000001\"[^\n]*\\}"
				+ " -> 200 \\{\"respstat\":\"A\"[^\n]*\"amount\":\"5.0\".*"));
		click(transactions, R.id.btnOk);
		returnResult(transactions);
		// Back on the order screen, the full 8.23 is due again.
		assertEquals("8.23", text(order, R.id.tfDueAmount));

		Ticket stored = TicketDAO.getInstance().loadFullTicketById(OrderController.getTicket().getId());
		assertTrue(stored.isRefunded());
		assertFalse(stored.isClosed());
		assertEquals(8.23, stored.getDueAmount(), 0.001);
		double charged = 0, refundTotal = 0;
		// Refunds and sales are totalled apart. Each refund must name Card Connect as its gateway.
		// Each sale must be a card transaction marked with a REFUNDED_AMOUNT of 5.0.
		for (PosTransaction transaction : stored.getTransactions()) {
			if (transaction instanceof RefundTransaction) {
				refundTotal += transaction.getAmount();
				assertEquals("Card Connect", transaction.getCardMerchantGateway());
			} else {
				assertTrue(transaction instanceof CreditCardTransaction);
				charged += transaction.getAmount();
				assertEquals("5.0", transaction.getProperty("REFUNDED_AMOUNT"));
			}
		}
		assertEquals(5.00, charged, 0.001);
		assertEquals(5.00, refundTotal, 0.001);
	}
}
