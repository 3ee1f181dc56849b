/*
 * Builds a Take Out ticket of one Hamburger and two Coffees and opens Split equally from the
 * settle tab. A split into one is refused with an error dialog, and a split into three shows three
 * share rows. The shares are held, and then the open tickets are reloaded from TicketDAO to check
 * that their totals add back to 10.97 and that the item quantities across the parts add back to
 * the original counts.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.split.SplitTicketSelectionDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SplitJobTest extends JobTest {

	@Test
	public void ticketSplitsEquallyIntoThreePartsThatAddUp() throws Exception {
		HomeViewActivity home = signIn();
		Activity order = startOrder(home, "Take Out");
		addItem(order, "Hamburger");
		addItem(order, "Coffee");
		addItem(order, "Coffee");
		click(order, R.id.btnSettle);

		// A split into one is refused.
		Activity number = splitEqually(order);
		// One part is rejected only after the number dialog returns its result to the order
		// screen, where the error dialog is shown.
		type(number, R.id.tfNumber, "1");
		click(number, R.id.btnOk);
		returnResult(number);
		Dialog error = shownDialog();
		assertEquals("Split quantity must be more than one.", ((TextView) error.findViewById(R.id.textMSG)).getText().toString());
		error.findViewById(R.id.btn_Close).performClick();

		number = splitEqually(order);
		type(number, R.id.tfNumber, "3");
		click(number, R.id.btnOk);
		returnResult(number);
		Activity split = follow(order);
		assertTrue(split instanceof SplitTicketSelectionDialog);
		// Total 10.97 (5.99 + 2 x 1.99 = 9.97, tax 1.00) / 3 = 3.6567: shares of 3.66, one a cent less.
		runUntil(() -> texts(split.findViewById(R.id.ticket_list_table)).contains("Total $3.65"), "the split tickets");
		String shown = texts(split.findViewById(R.id.ticket_list_table));
		// Splitting with limit -1 keeps empty trailing pieces, so the number of pieces minus one
		// is the number of matches: exactly two shares of 3.66.
		assertEquals(shown, 2, shown.split("Total \\$3\\.66\nDue \\$3\\.66", -1).length - 1);
		// The third share is a cent less, so 3.66 + 3.66 + 3.65 = 10.97 and the shares add back to
		// the total.
		assertTrue(shown, shown.contains("Total $3.65\nDue $3.65"));
		click(split, R.id.btnOk); // Hold
		// Holding asks for confirmation, and yes is what stores the parts.
		shownDialog().findViewById(R.id.btn_yes).performClick();
		returnResult(split);

		List<String> ids = TicketDAO.getInstance().getOpenTicketIds();
		// Exactly three open tickets means the original ticket is not left open next to its three
		// parts.
		assertEquals(3, ids.size());
		double total = 0;
		Map<String, Double> quantities = new TreeMap<>();
		List<Double> totals = new ArrayList<>();
		for (String id : ids) {
			Ticket part = TicketDAO.getInstance().loadFullTicketById(id);
			totals.add(part.getTotalAmount());
			total += part.getTotalAmount();
			for (TicketItem item : part.getTicketItems()) {
				// Quantities are summed per item name across the parts; they are doubles, so the
				// checks below use a tolerance.
				quantities.merge(item.getName(), item.getQuantity(), Double::sum);
			}
		}
		assertEquals(totals.toString(), 10.97, total, 0.001);
		assertEquals(1, quantities.get("Hamburger"), 0.0001);
		assertEquals(2, quantities.get("Coffee"), 0.0001);
	}

	/** Split on the settle tab, Split equally: returns the number entry the app opens. */
	private Activity splitEqually(Activity order) throws Exception {
		clickMore(order, R.id.btnSplit);
		// Split opens a choice dialog, and Split equally starts the number entry that follow()
		// then picks up.
		shownDialog().findViewById(R.id.btnSplitEqually).performClick();
		Activity number = follow(order);
		assertTrue(number instanceof NumberSelectionDialog);
		return number;
	}
}
