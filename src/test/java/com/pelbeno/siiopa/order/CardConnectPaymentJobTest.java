/*
 * Runs a local CardConnectServer on a free port with the merchant id, user and password that
 * useCardConnect stores on the terminal. The app's card requests therefore reach that server. One
 * Take Out ticket is then settled twice through the manual entry dialog. The stored ticket is
 * checked after the declined try and again after the approved one closes it.
 */
package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.dialog.ManuallyCardEntryDialog;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.After;
import org.junit.Test;

import server.CardConnectServer;

/**
 * Card Connect with the card typed by hand: more than the due amount is refused; a charge of 2.13 is declined on the
 * entry dialog and the ticket stays due; the full amount is approved, OK taking no second tap, and the ticket closes with
 * the card payment.
 */
public class CardConnectPaymentJobTest extends CardJobTest {

	/**
	 * Runs after each test even when an assertion fails, so the server started in the test is
	 * always stopped.
	 */
	@After
	public void stopGateway() {
		CardConnectServer.stop();
	}

	@Test
	public void cardPaymentThroughCardConnect() throws Exception {
		int port = freePort();
		CardConnectServer.start(port, MERCHANT_ID, "merchant", "secret");
		HomeViewActivity home = signInClean();
		// Set after sign-in and before the first Card press, so the settle tab finds the gateway
		// and the paid plan when Card is tapped.
		useCardConnect(port);
		setPaidPlan();

		// Hamburger 5.99 + Coffee 1.99 = 7.98, tax 10% = 0.798 -> 0.80, total 8.78
		Activity order = settleTakeOut(home, "Hamburger", "Coffee");
		assertEquals("8.78", text(order, R.id.tfDueAmount));
		// 9.00 exceeds the due 8.78, so Card is refused with a dialog and no payment screen is
		// started.
		type(order, R.id.tfTenderedAmount, "9.00");
		click(order, R.id.btnCard);
		assertEquals("Card amount cannot be more than the due amount.", text(shownDialog(), R.id.textMSG));
		assertNull(shadowOf(app).getNextStartedActivity());
		shownDialog().findViewById(R.id.btn_Close).performClick();

		Activity payment = payByCard(order, "2.13");
		Activity entry = follow(payment);
		assertTrue(entry instanceof ManuallyCardEntryDialog);
		enterCard(entry);
		runUntil(() -> shownDialog() != null, "the decline");
		assertEquals("Declined", text(shownDialog(), R.id.textMSG));
		shownDialog().findViewById(R.id.btn_Close).performClick();
		// After a decline OK is enabled again so another card can be tried; the test leaves with
		// Cancel instead.
		assertTrue("OK is not offered again after the decline", entry.findViewById(R.id.btnOk).isEnabled());
		click(entry, R.id.btnCancel);
		returnResult(entry);
		assertTrue(payment.isFinishing());
		// The declined charge leaves the due amount at 8.78 and the stored ticket open with no
		// transactions.
		assertEquals("8.78", text(order, R.id.tfDueAmount));
		String ticketId = OrderController.getTicket().getId();
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticketId);
		assertFalse(stored.isClosed());
		assertTrue(stored.getTransactions() == null || stored.getTransactions().isEmpty());

		// Exact fills the tendered field with the due amount, 8.78, which is then read back and
		// passed to payByCard.
		click(order, R.id.btnExact);
		payment = payByCard(order, text(order, R.id.tfTenderedAmount));
		entry = follow(payment);
		enterCard(entry);
		// Checked straight after enterCard, before the entry's result is returned: an approved
		// charge must leave OK disabled.
		assertFalse("OK can be tapped again, which would charge the card twice", entry.findViewById(R.id.btnOk).isEnabled());
		returnResult(entry);
		Activity paid = follow(payment);
		// rowValue3 shows the amount paid and rowValue4 what is left, 8.78 - 8.78 = 0.00.
		assertEquals("$8.78", text(paid, R.id.rowValue3));
		assertEquals("$0.00", text(paid, R.id.rowValue4));
		PosTransaction sale = closedCardSale(paid, ticketId, 8.78);
		assertEquals("Card Connect", sale.getCardMerchantGateway());
		// The stored sale carries the returned transaction id and auth code, and only the last
		// four digits of the typed card.
		assertEquals("000000000001", sale.getCardTransactionId());
		assertEquals("000001", sale.getCardAuthCode());
		assertEquals("1111", sale.getCardNumber());
	}
}
