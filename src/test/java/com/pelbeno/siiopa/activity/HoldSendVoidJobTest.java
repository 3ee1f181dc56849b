/*
 * Drives one take-out ticket from hold through reopening in Orders, a kitchen send, a void of a
 * sent line with a reason, and a second hold, checking screen totals and the ticket as saved. The
 * `OrderController` singleton carries the current ticket and the last saved ticket id between
 * screens, so each later step finds its ticket through that id. `row` picks a list child by its
 * texts. `runUntilStored` polls `storedRow`, which reads the JSON store file named by `storeId` in
 * the temporary folder until a row of the asked model for this ticket appears.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.VoidReasonSelectionDialog;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Held, reopened from Orders, sent to the kitchen, a sent line voided with a reason, held again. */
public class HoldSendVoidJobTest extends JobTest {

	@Test
	public void heldTicketReopensIsSentToKitchenAndVoidsALineWithAReason() throws Exception {
		HomeViewActivity home = signIn();
		Activity order = startOrder(home, "Take Out");
		addItem(order, "Hamburger");
		addItem(order, "Coffee");
		addItem(order, "Coffee");
		// 5.99 + 2 x 1.99 = 9.97, tax 10 % = 0.997 -> 1.00, total 10.97
		assertTrue(texts(order.getWindow().getDecorView()).contains("$10.97"));
		click(order, R.id.btnHoldOrder2);
		// The hold leaves the saved ticket's id on the controller. The Orders row, the kitchen
		// ticket and the final stored ticket are all looked up by this id.
		String ticketId = OrderController.getInstance().getLastUpdatedTicketId();
		assertNotNull("the held ticket was not saved", ticketId);

		Activity orders = startOrder(home, "Orders");
		assertTrue(orders instanceof SwitchboardViewActivity);
		View row = row(orders.findViewById(R.id.ticketListView), "Ticket #" + ticketId);
		assertTrue(texts(row).contains("Total: $10.97\nDue $10.97"));
		// Clicking selects the row, and idling runs the posted work, so the ticket is selected by
		// the time Edit is pressed.
		row.performClick();
		ShadowLooper.idleMainLooper();
		click(orders, R.id.btnOrderEdit);
		order = follow(orders);
		assertTrue(order instanceof OrderView);
		View lines = order.findViewById(R.id.ticket_item_list);
		assertNotNull(findText(lines, "Hamburger"));
		assertNotNull(findText(lines, "Coffee"));

		click(order, R.id.btnSentToKitchen);
		// Polls until the store file holds a `KitchenTicket` row whose `ticketId` matches this
		// ticket.
		JsonObject kitchenTicket = runUntilStored("KitchenTicket", ticketId);
		// A `TreeMap` sorts names, so `toString` is fixed as `{Coffee=2.0, Hamburger=1.0}`. `put`
		// replaces on a repeated name, so the two Coffee adds must arrive as one item of quantity
		// 2 for this to pass.
		java.util.Map<String, Double> sent = new java.util.TreeMap<>();
		for (JsonElement item : kitchenTicket.getAsJsonArray("ticketItems")) {
			sent.put(item.getAsJsonObject().get("menuItemName").getAsString(), item.getAsJsonObject().get("quantity").getAsDouble());
		}
		assertEquals("{Coffee=2.0, Hamburger=1.0}", sent.toString());
		// The lines are marked sent when the app's kitchen-sent broadcast (after the upload, from the background) arrives.
		runUntil(() -> OrderController.getTicket().getTicketItems().stream().allMatch(TicketItem::isPrintedToKitchen), "the lines marked sent");

		// A line sent to the kitchen is voided with a reason: long press the line, then its remove button.
		View coffee = row(order.findViewById(R.id.ticket_item_list), "Coffee");
		// The long press brings up the line's remove button. The row is then looked up again, so
		// the click goes to the row as the list shows it after the press.
		coffee.findViewById(R.id.grid_item_label).performLongClick();
		ShadowLooper.idleMainLooper();
		row(order.findViewById(R.id.ticket_item_list), "Coffee").findViewById(R.id.btnRemove).performClick();
		ShadowLooper.idleMainLooper();
		Activity voidDialog = follow(order);
		assertTrue(voidDialog instanceof VoidReasonSelectionDialog);
		// Asks to void one of the two coffees.
		type(voidDialog, R.id.tfNumber, "1");
		click(voidDialog, R.id.btnOk);
		// No reason yet: refused.
		Dialog error = shownDialog();
		assertNotNull(error);
		assertEquals("Void reason cannot be empty.", ((TextView) error.findViewById(R.id.textMSG)).getText().toString());
		// The empty-reason error leaves the void dialog open, so the reason can still be added.
		assertTrue(!voidDialog.isFinishing());
		error.findViewById(R.id.btn_Close).performClick();
		click(voidDialog, R.id.btnAddNewVoidReason);
		Activity input = follow(voidDialog);
		type(input, R.id.textInput, "Customer changed order");
		click(input, R.id.btnOk);
		// Hands the input screen's result back to the void dialog, which needs the new reason
		// before OK can pass.
		returnResult(input);
		click(voidDialog, R.id.btnOk);
		// Returning the void dialog's result to the order applies the void, which the totals below
		// reflect.
		returnResult(voidDialog);

		// Left: Hamburger 5.99 + one Coffee 1.99 = 7.98, tax 0.599 + 0.199 = 0.798 -> 0.80, total 8.78
		assertEquals("7.98", ((TextView) order.findViewById(R.id.total)).getText().toString());
		assertEquals("0.80", ((TextView) order.findViewById(R.id.tax)).getText().toString());
		assertEquals("8.78", ((TextView) order.findViewById(R.id.intotal)).getText().toString());
		click(order, R.id.btnSettleOrder);
		clickMore(order, R.id.btnHoldOrder);
		// Reads the ticket back through the DAO to check what was saved rather than what the
		// screen shows.
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticketId);
		assertEquals(8.78, stored.getTotalAmount(), 0.001);
		// If several lines were voided, the last one in the list is kept.
		TicketItem voided = null;
		for (TicketItem item : stored.getTicketItems()) {
			if (item.isVoided()) {
				voided = item;
			}
		}
		assertNotNull("no voided line stored", voided);
		assertEquals("Coffee", voided.getName());
		// The void is stored as its own Coffee line of quantity -1. This cancels one of the two,
		// matching the 7.98 subtotal.
		assertEquals(-1, voided.getQuantity(), 0);
		assertEquals("Customer changed order", voided.getVoidReason());
	}

	/** The row of the list whose texts hold this text. */
	static View row(View list, String text) {
		// Only the list's current children are searched, and the first row containing the text
		// wins. A substring match counts, so "Coffee" matches any row showing it.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			View row = ((ViewGroup) list).getChildAt(i);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// The failure names the text and dumps every text in the list.
		throw new AssertionError("no row shows " + text + " in\n" + texts(list));
	}

	/** Runs the main looper until the stand-in's store holds a row of the model for the ticket, and returns it. */
	private JsonObject runUntilStored(String model, String ticketId) throws Exception {
		// A one-element array lets the lambda store the row it found, since captured locals must
		// be effectively final.
		JsonObject[] found = new JsonObject[1];
		runUntil(() -> (found[0] = storedRow(model, ticketId)) != null, model + " of ticket " + ticketId);
		return found[0];
	}

	private JsonObject storedRow(String model, String ticketId) {
		try {
			// Re-reads the whole file on every poll, so each call sees the latest write.
			File file = new File(folder.getRoot(), storeId + ".json");
			JsonObject rows = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonObject(model);
			// `getAsJsonObject` gives null when the model has no entry yet; an empty entry set
			// then yields no match.
			for (java.util.Map.Entry<String, JsonElement> row : rows == null ? new JsonObject().entrySet() : rows.entrySet()) {
				// Rows without a `ticketId` are skipped, and ids are compared as strings.
				JsonElement id = row.getValue().getAsJsonObject().get("ticketId");
				if (id != null && ticketId.equals(id.getAsString())) {
					return row.getValue().getAsJsonObject();
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
