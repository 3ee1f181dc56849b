/*
 * Takes a table's ticket through both floor screens. On the plain floor, a table opens an order,
 * Hold returns to the floor with that table's label showing its server and token, and table 1's
 * stored status lists that one ticket. With advanced floor mode switched on in Terminal settings,
 * tapping the table lists its tickets in TableTicketSelectionDialog, and Edit on a selected row
 * reopens the order. Adding an item and holding again updates the same ticket, so table 1 still
 * lists only that ticket's id. tableLabel finds a table among the floor plan's touchable views by
 * the start of its text.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.TableTicketSelectionDialog;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.order.OrderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Dine In opens the floor, a table starts its ticket, Hold brings the floor back with the table busy, and the table
 * reopens its ticket; then, with Terminal settings' advanced floor mode on, the same is done on the advanced floor.
 */
public class TablesJobTest extends JobTest {

	@Test
	public void tableTicketHeldAndReopened() throws Exception {
		HomeViewActivity home = signIn();
		Activity floor = startOrder(home, "Dine In");
		assertSame(FloorViewActivity.class, floor.getClass());
		clickText(floor, "Table 1");
		Activity order = follow(floor);
		addItem(order, "Hamburger");
		addItem(order, "Coffee");
		click(order, R.id.btnHoldOrder2);
		floor = follow(order);
		// The recorded starts are cleared so that later follow() calls see only activities started
		// after this point.
		shadowOf(app).clearNextStartedActivities();
		assertSame(FloorViewActivity.class, floor.getClass());
		// A busy table's label adds server and token lines; free Table 2 shows only its name.
		assertEquals("Table 1\nServer: Sam\nToken#1", tableLabel(floor, "Table 1").getText().toString());
		assertEquals("Table 2", tableLabel(floor, "Table 2").getText().toString());

		// Table 1's status holds the ticket: 5.99 + 1.99 = 7.98, tax 10% 0.80, total 8.78.
		ShopTableStatus status = DataProvider.get().getShopTableStatus(1);
		// Exactly one ticket number in the status means holding the ticket attached it to table 1
		// once.
		assertEquals(1, status.getListOfTicketNumbers().size());
		Ticket ticket = TicketDAO.getInstance().loadFullTicketById(status.getListOfTicketNumbers().get(0));
		assertEquals(Arrays.asList(1), ticket.getTableNumbers());
		assertFalse(ticket.isClosed());
		// 0.599 + 0.199 rounds to 0.80 tax, so 7.98 + 0.80 = 8.78.
		assertEquals(8.78, ticket.getTotalAmount(), 0.001);
		assertEquals(2, ticket.getTicketItems().size());

		// Terminal settings: advanced floor mode on; Dine In now opens the advanced floor with Table 1 busy.
		Activity settings = startOrder(home, "Settings");
		clickRow(settings, "Terminal settings");
		Activity terminal = follow(settings);
		Switch advanced = terminal.findViewById(R.id.switchAdvanceFloorMode);
		// performClick toggles the switch; OK then saves the setting and finishes the settings
		// screen, as the next checks show.
		advanced.performClick();
		assertTrue(advanced.isChecked());
		click(terminal, R.id.btnOk);
		assertTrue(terminal.isFinishing());
		assertTrue(AppConfig.getBoolean(AppConfig.ADVANCE_FLOOR_VIEW, false));
		floor = startOrder(home, "Dine In");
		assertSame(AdvancedFloorViewActivity.class, floor.getClass());

		assertTrue(tableLabel(floor, "Table 1").performClick());
		// Runs the work that the tap posted to the main thread, so the ticket list has been
		// started before follow() looks for it.
		ShadowLooper.idleMainLooper();
		Activity tickets = follow(floor);
		assertSame(TableTicketSelectionDialog.class, tickets.getClass());
		click(tickets, R.id.btnOrderEdit);
		assertEquals(tickets.getString(R.string.Please_Select_Ticket), ShadowToast.getTextOfLatestToast());
		// Edit without a selected row shows the toast and leaves the dialog open.
		assertFalse(tickets.isFinishing());
		TextView row = findText(tickets.getWindow().getDecorView(), "TOKEN# 1");
		// The row's parent holds both the token and the ticket's totals, so its text shows the
		// 8.78 total and due.
		assertTrue(texts((View) row.getParent()).contains("Total $8.78\nDue $8.78"));
		clickRow(tickets, "TOKEN# 1");
		click(tickets, R.id.btnOrderEdit);
		order = follow(tickets);
		assertSame(OrderView.class, order.getClass());
		assertTrue(texts(order.getWindow().getDecorView()).contains("Hamburger"));
		assertNotNull(findText(order.getWindow().getDecorView(), "Coffee"));

		// A Soda added and held again: 7.98 + 1.49 = 9.47, tax 0.95, total 10.42; back on the advanced floor.
		click(order, R.id.btnAddItemToOrder);
		addItem(order, "Soda");
		click(order, R.id.btnHoldOrder2);
		floor = follow(order);
		assertSame(AdvancedFloorViewActivity.class, floor.getClass());
		// The label is unchanged, still showing one token, because the same ticket was held again.
		assertEquals("Table 1\nServer: Sam\nToken#1", tableLabel(floor, "Table 1").getText().toString());
		ticket = TicketDAO.getInstance().loadFullTicketById(ticket.getId());
		assertEquals(3, ticket.getTicketItems().size());
		assertEquals(10.42, ticket.getTotalAmount(), 0.001);
		List<String> ticketIds = DataProvider.get().getShopTableStatus(1).getListOfTicketNumbers();
		// The status still lists only the reopened ticket's id, so no second ticket was made for
		// the table.
		assertEquals(Arrays.asList(ticket.getId()), ticketIds);
	}

	/** The table's label on the floor: its text starts with the table's name. */
	private static TextView tableLabel(Activity floor, String name) {
		// Only touchable views are searched, and the first label whose text starts with the name
		// is returned.
		for (View view : floor.findViewById(R.id.floorPlan).getTouchables()) {
			if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(name)) {
				return (TextView) view;
			}
		}
		// No matching label fails the test with the table's name.
		throw new AssertionError("no " + name + " on the floor");
	}
}
