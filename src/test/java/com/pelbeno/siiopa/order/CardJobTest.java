package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.extension.CardConnectPaymentGateWay;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * The card jobs' common start: a free loopback port for the card stand-in, what the stand-ins print of each request
 * they answer (kept in {@link #printed}), and a signed-in store put on a paid plan, as only test code may: the
 * back-office stand-in sets no subscription, and the free plan refuses cards.
 */
public abstract class CardJobTest extends JobTest {

	protected static final String MERCHANT_ID = "800000000001";

	protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void keepPrinted() {
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				out.write(b);
			}
		}, true));
	}

	@After
	public void restoreOut() {
		System.setOut(out);
	}

	protected static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Signs in and leaves no started screen behind (the launcher's permission request). */
	protected HomeViewActivity signInClean() throws Exception {
		HomeViewActivity home = signIn();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return home;
	}

	/** Puts the downloaded store on a paid plan (a property of the Store, read by the settle screen). */
	protected static void setPaidPlan() throws Exception {
		Store store = DataProvider.getInstance().getStore();
		Map<String, String> properties = new HashMap<>(store.getProperties());
		properties.put(Store.STORE_PROP_SUBSCRIPTION_PLAN, "Starter Pro");
		store.setProperties(properties);
		StoreDAO.getInstance().saveOrUpdate(store);
	}

	/** Points the app at the Card Connect stand-in: the gateway, and the current terminal's merchant, user, password and host. */
	protected static void useCardConnect(int port) throws Exception {
		AppConfig.put(CardConfig.PAYMENT_GATEWAY_ID, CardConnectPaymentGateWay.ID);
		Terminal terminal = DataProvider.getInstance().getCurrentTerminal();
		terminal.getProperty("securedHostURL");
		terminal.addProperty("ipp320.merchantid", MERCHANT_ID);
		terminal.addProperty("ipp320.username", "merchant");
		terminal.addProperty("ipp320.password", "secret");
		terminal.addProperty("securedHostURL", "http://127.0.0.1:" + port);
		TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);
	}

	/** Types a card on Card Connect's manual entry dialog and confirms it. */
	protected static void enterCard(Activity entry) {
		type(entry, R.id.tfCreditCardNumber, "4111111111111111");
		type(entry, R.id.tfExpiredMonth, "12");
		type(entry, R.id.tfExpiredYear, "2030");
		type(entry, R.id.tfName, "Pat Doe");
		type(entry, R.id.tfCcv, "123");
		click(entry, R.id.btnOk);
	}

	/** Opens a Take Out order from the home screen, adds the items through their add buttons and opens the settle tab. */
	protected Activity settleTakeOut(HomeViewActivity home, String... items) throws Exception {
		Activity order = startOrder(home, "Take Out");
		for (String item : items) {
			addItem(order, item);
		}
		click(order, R.id.btnSettle);
		return order;
	}

	/** Types the tendered amount, presses Card and returns the payment screen the settle tab starts. */
	protected Activity payByCard(Activity order, String tendered) throws Exception {
		type(order, R.id.tfTenderedAmount, tendered);
		click(order, R.id.btnCard);
		return follow(order);
	}

	/** Closes the payment dialog and returns the card sale stored with the ticket, now closed (a new order is open). */
	protected static PosTransaction closedCardSale(Activity paid, String ticketId, double amount) throws Exception {
		click(paid, R.id.btnClose);
		assertTrue(OrderController.getTicket().getTicketItems().isEmpty());
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticketId);
		assertTrue(stored.isClosed());
		assertEquals(0, stored.getDueAmount(), 0.001);
		assertEquals(1, stored.getTransactions().size());
		PosTransaction sale = stored.getTransactions().iterator().next();
		assertTrue(sale instanceof CreditCardTransaction);
		assertEquals(amount, sale.getAmount(), 0.001);
		return sale;
	}

	protected static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
