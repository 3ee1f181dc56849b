/*
 * Sets up Dejavoo through the app's own screens: the Settings grid's second row, Card
 * Configuration, then the terminal settings. The terminal settings point at a local
 * DejavooTerminal started with auth key AK123 and register REG7. One Take Out ticket is then
 * refused on the free plan, declined on a paid plan and finally approved. Output printed by the
 * terminal is polled until the receipt appears. The stored ticket is checked after the decline and
 * after closing.
 */
package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.ErrorMessageActivity;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.After;
import org.junit.Test;

import java.util.regex.Pattern;

import server.DejavooTerminal;

/**
 * The Dejavoo terminal is set on its settings screen (a missing auth key refused); the free plan refuses a card; on a
 * paid plan a card declined for 1.13 leaves the ticket due, the full amount is approved, the ticket closes with the
 * card payment stored, and the receipt prints on the terminal.
 */
public class DejavooPaymentJobTest extends CardJobTest {

	/**
	 * Stops the terminal after each test even when an assertion fails.
	 */
	@After
	public void stopTerminal() {
		DejavooTerminal.stop();
	}

	@Test
	public void cardPaymentOnTheDejavooTerminal() throws Exception {
		int port = freePort();
		DejavooTerminal.start(port, "AK123", "REG7");
		HomeViewActivity home = signInClean();
		Activity settings = startOrder(home, "Settings");
		AdapterView<?> rows = settings.findViewById(R.id.gridView1);
		// Builds position 1 from the grid's adapter, checks its texts and clicks that view
		// directly.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Card Configuration\nConfigure Payment Gateway\n", texts(row));
		row.performClick();
		Activity card = follow(settings);
		click(card, R.id.btnTerminalSettings);
		Activity dejavoo = follow(card);
		// The address field starts at the default host and is replaced by loopback and the local
		// terminal's port.
		assertEquals("spinpos.net", text(dejavoo, R.id.tfTerminalIpAddress));
		type(dejavoo, R.id.tfTerminalIpAddress, "127.0.0.1");
		type(dejavoo, R.id.tfCGIPort, String.valueOf(port));
		type(dejavoo, R.id.tfRegisterId, "REG7");
		click(dejavoo, R.id.btnOk);
		// With the auth key still empty, OK shows this message and keeps the screen open.
		assertEquals("Please remove white space from AuthKey", text(dejavoo, R.id.cmsg));
		assertFalse(dejavoo.isFinishing());
		type(dejavoo, R.id.tfAuthenticationkey, "AK123");
		click(dejavoo, R.id.btnOk);
		// Once the key is accepted, the settings screen returns to Card Configuration, whose OK
		// stores Dejavoo as the gateway.
		returnResult(dejavoo);
		click(card, R.id.btnOk);
		assertTrue(card.isFinishing());
		assertEquals("Dejavoo", AppConfig.getString(CardConfig.PAYMENT_GATEWAY_ID));
		settings.finish();

		// Coffee 1.99 + Soda 1.49 = 3.48, tax 10% = 0.348 -> 0.35, total 3.83
		Activity order = settleTakeOut(home, "Coffee", "Soda");
		assertEquals("3.83", text(order, R.id.tfDueAmount));
		// Before setPaidPlan, Card is refused by a dialog and no payment screen starts.
		click(order, R.id.btnCard);
		assertEquals("Card payment is not available on the free plan.", text(shownDialog(), R.id.textMSG));
		assertNull(shadowOf(app).getNextStartedActivity());
		shownDialog().findViewById(R.id.btn_Close).performClick();

		setPaidPlan();
		Activity payment = payByCard(order, "1.13");
		// The payment screen finishes by itself, so the test waits for that before following it to
		// the error screen.
		runUntil(payment::isFinishing, "the declined sale");
		Activity error = follow(payment);
		assertTrue(error instanceof ErrorMessageActivity);
		assertEquals("Transaction not complete\n\nDeclined: DECLINE", text(error, R.id.lblLog).trim());
		click(error, R.id.btnBackToHome);
		// The decline leaves the due at 3.83 and the stored ticket open with no transactions.
		assertEquals("3.83", text(order, R.id.tfDueAmount));
		String ticketId = OrderController.getTicket().getId();
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticketId);
		assertFalse(stored.isClosed());
		assertTrue(stored.getTransactions() == null || stored.getTransactions().isEmpty());

		// Exact fills the tendered field with the full 3.83 for the approved sale.
		click(order, R.id.btnExact);
		payment = payByCard(order, text(order, R.id.tfTenderedAmount));
		runUntil(payment::isFinishing, "the approved sale");
		Activity paid = follow(payment);
		assertEquals("$3.83", text(paid, R.id.rowValue3));
		assertEquals("$0.00", text(paid, R.id.rowValue4));
		click(paid, R.id.btnPrint);
		// The receipt must show a 0 result code, each item with its price, the 3.83 total, the
		// card line and the auth code.
		Pattern receipt = Pattern.compile("(?s).*Dejavoo print -> .*<ResultCode>0</ResultCode>.*\n Coffee +1\\.99\n.*\n Soda +1\\.49\n"
				+ ".*\nTotal \\$ +3\\.83\n.*\nCREDIT CARD +\\$3\\.83\n.*\nCode: +000001\n.*");
		// Printing goes on after the click returns, so printed is polled until the whole receipt
		// matches.
		runUntil(() -> receipt.matcher(printed.toString()).matches(), "the receipt on the terminal");
		PosTransaction sale = closedCardSale(paid, ticketId, 3.83);
		// The closed sale keeps card type VISA, last four digits 1111 and auth code 000001.
		assertEquals("VISA", sale.getCardType());
		assertEquals("1111", sale.getCardNumber());
		assertEquals("000001", sale.getCardAuthCode());
	}
}
