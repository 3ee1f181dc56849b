/*
 * Stops the back-office server and, while it is down, holds a ticket and creates a customer on the
 * device. It then edits the server's store file directly, raising Coffee's price and renaming
 * Soda. The first Sync fails while the server is down. After the server is restarted on the same
 * port and folder, Retry completes the sync. Afterwards the store file must hold the ticket and
 * the customer, and the device's Beverage list must show the new price and name. storeFile and
 * read give the path and the UTF-8 text of that store JSON.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import server.BackOfficeServer;

public class SyncJobTest extends JobTest {

	@Test
	public void deviceDataReachesTheBackOfficeAndItsChangesComeBackOnSync() throws Exception {
		HomeViewActivity home = signIn();
		int port = Integer.parseInt(AppConfig.getString("host.address").replaceAll(".*:", ""));
		BackOfficeServer.stop(); // out of reach while the device takes an order and a customer

		Activity order = startOrder(home, "Take Out");
		clickText(order, "Beverage");
		addItem(order, "Coffee");
		addItem(order, "Soda");
		click(order, R.id.btnHoldOrder2);
		// Back finishes the order screen, so the later drawer clicks work on the home screen.
		order.onBackPressed();
		assertTrue(order.isFinishing());

		click(home, R.id.btnDrawer);
		clickItem(home, R.id.drawerList, "Customers");
		Activity customers = follow(home);
		click(customers, R.id.btnNewCustomer);
		Dialog form = shownDialog();
		((EditText) form.findViewById(R.id.first_name)).setText("Ana");
		((EditText) form.findViewById(R.id.last_name)).setText("Lopez");
		((EditText) form.findViewById(R.id.mobile_no)).setText("5550123");
		assertTrue(form.findViewById(R.id.btnOk).performClick());
		// Runs the work that the OK click posted to the main thread before the customers screen is
		// closed.
		ShadowLooper.idleMainLooper();
		click(customers, R.id.btnCancel);

		// Meanwhile the back office, which has neither yet, raises Coffee's price and renames Soda.
		JsonObject store = JsonParser.parseString(read(storeFile())).getAsJsonObject();
		// Neither the ticket nor the customer reached the store while the server was down.
		assertFalse(store.getAsJsonObject("data").has("Ticket") || store.getAsJsonObject("data").has("Customer"));
		for (Map.Entry<String, JsonElement> row : store.getAsJsonObject("data").getAsJsonObject("MenuItem").entrySet()) {
			JsonObject item = row.getValue().getAsJsonObject();
			if (item.get("name").getAsString().equals("Coffee")) {
				item.addProperty("price", 2.25);
				// Each changed row gets the current time as lastUpdateTime along with its new
				// value.
				item.addProperty("lastUpdateTime", System.currentTimeMillis());
			} else if (item.get("name").getAsString().equals("Soda")) {
				item.addProperty("name", "Lemon Soda");
				item.addProperty("lastUpdateTime", System.currentTimeMillis());
			}
		}
		// The edited store is written back to the folder that the server is later restarted on.
		Files.write(storeFile().toPath(), store.toString().getBytes(StandardCharsets.UTF_8));

		click(home, R.id.btnDrawer);
		clickItem(home, R.id.drawerList, "Sync");
		Activity sync = follow(home);
		View retry = sync.findViewById(R.id.btnRetry);
		// With the server still down the sync fails, which shows the Retry button.
		runUntil(() -> retry.getVisibility() == View.VISIBLE, "the sync to fail");
		assertEquals("Sync failed", text(sync, R.id.lblProgressTitle));

		// Restarting on the port parsed above puts the server back at the address the app already
		// uses.
		BackOfficeServer.start(port, folder.getRoot());
		assertTrue(retry.performClick());
		runUntil(() -> "Sync complete".equals(text(sync, R.id.lblProgressTitle)), "the sync to complete");
		// After a successful sync the Retry button is hidden.
		assertEquals(View.GONE, retry.getVisibility());
		click(sync, R.id.btnCancel);
		assertTrue(sync.isFinishing());

		// The held ticket: 1.99 + 1.49 = 3.48, tax 10% per item 0.20 + 0.15, total 3.83.
		JsonObject data = JsonParser.parseString(read(storeFile())).getAsJsonObject().getAsJsonObject("data");
		assertEquals(1, data.getAsJsonObject("Ticket").size());
		JsonObject ticket = data.getAsJsonObject("Ticket").entrySet().iterator().next().getValue().getAsJsonObject();
		assertFalse(ticket.get("closed").getAsBoolean());
		// Tax rounds per item: 0.199 gives 0.20 and 0.149 gives 0.15, and 3.48 + 0.35 = 3.83.
		assertEquals(3.83, ticket.get("totalAmount").getAsDouble(), 0.001);
		JsonArray items = ticket.getAsJsonArray("ticketItems");
		// The item order sent to the server matches the order the items were added in.
		assertEquals("Coffee", items.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("Soda", items.get(1).getAsJsonObject().get("name").getAsString());
		assertEquals(1, data.getAsJsonObject("Customer").size());
		JsonObject customer = data.getAsJsonObject("Customer").entrySet().iterator().next().getValue().getAsJsonObject();
		assertEquals("Ana Lopez 5550123", customer.get("firstName").getAsString() + " " + customer.get("lastName").getAsString()
				+ " " + customer.get("mobileNo").getAsString());

		order = startOrder(home, "Take Out");
		clickText(order, "Beverage");
		// Coffee now shows the back office's 2.25, and Soda shows its new name at the unchanged
		// 1.49.
		assertTrue(texts(order.findViewById(R.id.item_list)), texts(order.findViewById(R.id.item_list)).contains("Coffee\n$2.25\nLemon Soda\n$1.49\n"));
	}

	/** The stand-in's store file, as the back office keeps it. */
	private File storeFile() {
		// storeId names the file the back office keeps for this store in the test's temporary
		// folder.
		return new File(folder.getRoot(), storeId + ".json");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

}
