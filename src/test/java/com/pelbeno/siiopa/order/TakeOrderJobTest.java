/*
 * Walks one Take Out order through the order view: a refused empty ticket, menu adds, a
 * search-filtered add from the details screen, a quantity change on the ticket page, then a hold
 * checked against the stored ticket. The order view's pager switches between the menu page and the
 * ticket page. The ticket page's views are reached through its fragment.
 */
package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.dao.TicketDAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Take an order (Take Out): Coffee added twice from the menu (one line, quantity 2), Hamburger found by a search
 * and added from its details screen, its quantity changed to 3 on the ticket; held, the ticket is stored. Sample
 * prices 1.99 and 5.99, tax 10 %: subtotal 3.98 + 17.97 = 21.95, tax 0.40 + 1.80 = 2.20, total 24.15. Opening
 * the empty ticket is refused.
 */
public class TakeOrderJobTest extends JobTest {

	@Test
	public void takeOutOrderIsWorkedOutAndHeld() throws Exception {
		HomeViewActivity home = signIn();
		OrderView order = startOrder(home, "Take Out");
		ViewPager pager = order.findViewById(R.id.pager);

		// With nothing on the ticket, the order button only toasts and the pager stays on page 0,
		// the menu.
		click(order, R.id.btnOrder);
		assertEquals("No item selected.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());

		View menu = order.findViewById(R.id.item_list);
		// Adding the same item twice gives one line of quantity 2, not two lines.
		click(rowOf(menu, "Coffee").findViewById(R.id.btnAddToCheck));
		click(rowOf(menu, "Coffee").findViewById(R.id.btnAddToCheck));
		((SearchView) order.findViewById(R.id.defaultSearchView)).setQuery("ham", false);
		idle();
		assertEquals("Hamburger\n$5.99\n", texts(menu));
		clickText(menu, "Hamburger");
		Activity details = follow(order);
		click(details, R.id.btnAddItemToCart);
		returnResult(details);

		click(order, R.id.btnOrder);
		assertEquals(1, pager.getCurrentItem());
		// The ticket page is read from its fragment's view, not looked up on the activity.
		View ticketView = fragmentView(order, TicketView.class);
		View lines = ticketView.findViewById(R.id.ticket_item_list);
		assertEquals("2", text(rowOf(lines, "Coffee"), R.id.lblQuantity));
		// Tapping the quantity opens a number screen; choosing 3 and OK sets the Hamburger line to
		// 3, so 3 × 5.99 = 17.97.
		click(rowOf(lines, "Hamburger").findViewById(R.id.lblQuantity));
		Activity quantity = follow(order);
		clickText(quantity, "3");
		click(quantity, R.id.btnOk);
		returnResult(quantity);

		assertEquals("$ 3.98", text(rowOf(lines, "Coffee"), R.id.subtotalAmount));
		assertEquals("$ 17.97", text(rowOf(lines, "Hamburger"), R.id.subtotalAmount));
		assertEquals("21.95", text(ticketView, R.id.total));
		assertEquals("2.20", text(ticketView, R.id.tax));
		assertEquals("24.15", text(ticketView, R.id.intotal));

		click(order, R.id.btnAddItemToOrder);
		click(order, R.id.btnHoldOrder2);
		// The held ticket is expected to be the only open one.
		List<String> open = TicketDAO.getInstance().getOpenTicketIds();
		assertEquals(1, open.size());
		Ticket held = TicketDAO.getInstance().loadFullTicketById(open.get(0));
		assertEquals("Take Out", held.getOrderType().getName());
		// A delta of 0 demands that the stored amounts match exactly.
		assertEquals(21.95, held.getSubtotalAmount(), 0);
		assertEquals(2.20, held.getTaxAmount(), 0);
		assertEquals(24.15, held.getTotalAmount(), 0);
		List<TicketItem> items = held.getTicketItems();
		assertEquals(2, items.size());
		// Items come back in the order they were added: Coffee first, then Hamburger.
		assertEquals("Coffee 2.0, Hamburger 3.0", items.get(0).getName() + " " + items.get(0).getQuantity() + ", "
				+ items.get(1).getName() + " " + items.get(1).getQuantity());
	}

	/**
	 * Returns the view of the first fragment of the given type on the order view, and fails the
	 * test if there is none.
	 */
	private static View fragmentView(OrderView order, Class<? extends Fragment> type) {
		for (Fragment fragment : order.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
