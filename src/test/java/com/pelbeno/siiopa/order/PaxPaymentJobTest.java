/*
 * Drives a card payment through the app against a PAX terminal simulator on a free local port,
 * with the app's card settings pointed at it before the plan is made paid. A negative tender is
 * caught before any screen starts. A 5.13 sale ends on the error screen with the ticket still open
 * and no transaction stored, and the exact amount then goes through and closes the ticket. The
 * simulator is static state, so the test starts it and the after-method stops it.
 */
package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.ErrorMessageActivity;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.payment.pax.PaxPaymentPlugin;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.After;
import org.junit.Test;

import server.PaxTerminal;

/**
 * The PAX terminal: a negative tender is refused; a sale of 5.13 is declined and the ticket stays due; the full
 * amount is approved and the ticket closes with the card payment.
 */
public class PaxPaymentJobTest extends CardJobTest {

	/**
	 * Runs even when an assertion fails, so the simulator does not outlive the test.
	 */
	@After
	public void stopTerminal() {
		PaxTerminal.stop();
	}

	@Test
	public void cardPaymentOnThePaxTerminal() throws Exception {
		// The same port goes to the simulator and to the app's pax.port setting so the two meet.
		int port = freePort();
		PaxTerminal.start(port);
		HomeViewActivity home = signInClean();
		AppConfig.put(CardConfig.PAYMENT_GATEWAY_ID, PaxPaymentPlugin.ID);
		AppConfig.put("pax.address", "127.0.0.1");
		AppConfig.putInt("pax.port", port);
		AppConfig.put("pax.timeout", "5000");
		setPaidPlan();

		// Cheeseburger 6.99 + Soda 1.49 = 8.48, tax 10% = 0.848 -> 0.85, total 9.33
		Activity order = settleTakeOut(home, "Cheeseburger", "Soda");
		assertEquals("9.33", text(order, R.id.tfDueAmount));
		type(order, R.id.tfTenderedAmount, "-5");
		click(order, R.id.btnCard);
		assertEquals("Invalid tender amount", text(shownDialog(), R.id.textMSG));
		// No started activity shows the card screen was never opened for the refused tender.
		assertNull(shadowOf(app).getNextStartedActivity());
		shownDialog().findViewById(R.id.btn_Close).performClick();

		Activity payment = payByCard(order, "5.13");
		// The payment screen finishes itself once the terminal answers; only then can follow reach
		// the next screen.
		runUntil(payment::isFinishing, "the declined sale");
		Activity error = follow(payment);
		assertTrue(error instanceof ErrorMessageActivity);
		assertEquals("Transaction not complete\n\nDECLINE", text(error, R.id.lblLog).trim());
		click(error, R.id.btnBackToHome);
		assertEquals("9.33", text(order, R.id.tfDueAmount));
		String ticketId = OrderController.getTicket().getId();
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticketId);
		assertFalse(stored.isClosed());
		// The declined sale leaves the stored ticket with no transactions, which is why the due is
		// still the full 9.33.
		assertTrue(stored.getTransactions() == null || stored.getTransactions().isEmpty());

		click(order, R.id.btnExact);
		// Exact fills the tendered field with the due, 9.33, and that text is handed to the card
		// screen.
		payment = payByCard(order, text(order, R.id.tfTenderedAmount));
		runUntil(payment::isFinishing, "the approved sale");
		Activity paid = follow(payment);
		assertEquals("$9.33", text(paid, R.id.rowValue3));
		assertEquals("$0.00", text(paid, R.id.rowValue4));
		// The stored fields checked below are what the simulator returns for an approved sale.
		PosTransaction sale = closedCardSale(paid, ticketId, 9.33);
		assertEquals("PAX", sale.getCardReader());
		assertEquals("1", sale.getCardTransactionId());
		assertEquals("A00001", sale.getCardAuthCode());
		assertEquals("VISA", sale.getCardType());
	}
}
