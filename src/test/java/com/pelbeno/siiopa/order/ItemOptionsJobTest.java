package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Items with options, each on the screen the order view opens for it: Custom Burger's required topping, Tea's
 * variants, Burger Combo's drink, and Margherita Pizza's size, crust, topping and cooking instruction; then the lines
 * on the Order tab, and the held ticket as stored.
 */
public class ItemOptionsJobTest extends JobTest {

	@Test
	public void itemsWithOptions() throws Exception {
		OrderView order = startOrder(signIn(), "Take Out");
		Ticket ticket = OrderController.getTicket();

		// Custom Burger's Toppings need one at least: Add to Cart without one is refused.
		clickRow(order, "Custom Burger");
		Activity modifiers = follow(order);
		click(modifiers, R.id.btnAddItemToCart);
		assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("Please select the minimum number of modifiers."));
		shownDialog().dismiss();
		assertTrue(ticket.getTicketItems().isEmpty());
		clickText(modifiers, "Bacon");
		click(modifiers, R.id.btnAddItemToCart);
		runUntil(modifiers::isFinishing, "the modifier screen to close");

		// Tea's variants show their own price plus Tea's $2: Black Tea 1 + 2 = $3.00.
		clickRow(order, "Tea");
		Activity variants = follow(order);
		assertTrue(texts(variants.getWindow().getDecorView()).contains("Black Tea\n$3.00\nGreen Tea\n$2.00"));
		addItem(variants, "Black Tea");
		returnResult(variants);

		// Burger Combo's drink group (one of Coffee, Soda); the combo keeps its own $8.
		clickRow(order, "Burger Combo");
		Activity combo = follow(order);
		clickText(combo, "Soda");
		click(combo, R.id.btnAddItemToCart);
		runUntil(combo::isFinishing, "the combo screen to close");

		// Margherita Pizza, Large and Thick: its PizzaPrice 15, plus Cheese 0.50 = $15.50.
		clickRow(order, "Margherita Pizza");
		Activity pizza = follow(order);
		clickText(pizza, "Size");
		choose(pizza, "Large");
		clickText(pizza, "Crust");
		choose(pizza, "Thick");
		clickText(pizza, "Cheese");
		click(pizza, R.id.btnAddInstruction);
		Activity instructions = follow(pizza);
		choose(instructions, "Extra Spicy");
		click(instructions, R.id.btnOk);
		returnResult(instructions);
		assertEquals("Extra Spicy", ((TextView) pizza.findViewById(R.id.textSpecialInstructionDetails)).getText().toString());
		click(pizza, R.id.btnAddItemToCart);
		runUntil(pizza::isFinishing, "the pizza screen to close");

		// Subtotal 5 + 1 (Bacon) + 3 + 8 + 15.50 = 32.50; tax 10% 3.25; total 35.75.
		click(order, R.id.btnOrder);
		String lines = texts(order.findViewById(R.id.ticket_item_list));
		for (String line : new String[] { "Custom Burger\n1x Bacon\n1\n$ 6.00", "Black Tea\n1\n$ 3.00", "Burger Combo\n1\n$ 8.00",
				"Margherita Pizza\nExtra Spicy\n1x Cheese\n1\n$ 15.50" }) {
			assertTrue(line + " in " + lines, lines.contains(line));
		}
		assertEquals("32.50", ((TextView) order.findViewById(R.id.total)).getText().toString());
		assertEquals("3.25", ((TextView) order.findViewById(R.id.tax)).getText().toString());
		assertEquals("35.75", ((TextView) order.findViewById(R.id.intotal)).getText().toString());

		clickText(order, "Hold");
		runUntil(() -> ticket.getId() != null, "the ticket to be saved");
		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticket.getId());
		List<TicketItem> items = stored.getTicketItems();
		assertEquals(4, items.size());
		assertEquals("Bacon", items.get(0).getTicketItemModifiers().get(0).getName());
		assertEquals(3.0, items.get(1).getUnitPrice(), 0.001);
		assertEquals("Soda", items.get(2).getComboItems().get(0).getName());
		assertEquals(15.0, items.get(3).getUnitPrice(), 0.001);
		assertEquals("Extra Spicy", items.get(3).getCookingInstructions().get(0).getDescription());
		assertEquals(35.75, stored.getTotalAmount(), 0.001);
	}

	/** Clicks the entry that shows this text in a list of the window shown last (a popup menu, or the screen). */
	private static void choose(Activity activity, String text) {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		View entry = findText(windows.get(windows.size() - 1), text);
		assertNotNull("no " + text + " in " + texts(windows.get(windows.size() - 1)), entry);
		while (!(entry.getParent() instanceof AdapterView)) {
			entry = (View) entry.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) entry.getParent();
		int position = list.getPositionForView(entry);
		assertTrue(list.performItemClick(entry, position, list.getItemIdAtPosition(position)));
		ShadowLooper.idleMainLooper();
	}
}
