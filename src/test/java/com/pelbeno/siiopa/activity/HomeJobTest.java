/*
 * Signs in and checks that each grid entry and each drawer entry opens the expected screen, then
 * that Edit in Orders with no ticket selected is refused. `assertDrawerOpens` clicks a drawer
 * entry and hands off to `assertStarted`, which follows the activity the home screen started.
 * `assertShows` then checks that activity's exact class and that some view shows the expected
 * text.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.UpdateProgressDialog;
import com.pelbeno.siiopa.order.OrderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Home: the order types of the sample store and the fixed entries in the grid, and the drawer's entries, each
 * opening its screen; in the orders, Edit with no ticket selected is refused.
 */
public class HomeJobTest extends JobTest {

	@Test
	public void gridAndDrawerOpenTheirScreens() throws Exception {
		HomeViewActivity home = signIn();
		assertEquals("Test Diner", text(home, R.id.lblStoreName));
		// The grid's texts are joined in order, each followed by a newline, so order and count of
		// entries are both checked.
		assertEquals("Dine In\nTake Out\nOrders\nDrawer status\nSettings\n", texts(home.findViewById(R.id.gridView1)));

		assertShows(startOrder(home, "Take Out"), OrderView.class, "Hamburger");
		assertShows(startOrder(home, "Dine In"), FloorViewActivity.class, "Table 4");
		assertShows(startOrder(home, "Drawer status"), DrawerStatusActivity.class, "No drawer is assigned.");
		assertShows(startOrder(home, "Settings"), SettingListActivity.class, "Connection Setup");

		// Opens the drawer so its list entries can be clicked.
		click(home, R.id.btnDrawer);
		assertEquals("Sam Taylor", text(home, R.id.lblDrawerUserName).trim());
		assertDrawerOpens(home, "Customers", CustomerViewActivity.class, "New Customer");
		assertDrawerOpens(home, "Cash Drawer", DrawerStatusActivity.class, "Assign Drawer");
		// Sync's text comes from a string resource, so it is read through `getString`.
		assertDrawerOpens(home, "Sync", UpdateProgressDialog.class, home.getString(R.string.Syncing_Data));
		assertDrawerOpens(home, "Settings", SettingListActivity.class, "Reset Data");
		assertDrawerOpens(home, "Orders", SwitchboardViewActivity.class, "New Order");

		chooseOrderType(home, "Orders");
		// Choosing Orders finishes the home screen as it starts the orders screen.
		assertTrue(home.isFinishing());
		Activity orders = assertStarted(home, SwitchboardViewActivity.class, "Print View");
		click(orders, R.id.btnOrderEdit);
		assertEquals("Please select a ticket.", ShadowToast.getTextOfLatestToast());
		// The refusal starts nothing, so no activity is queued.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void assertDrawerOpens(Activity home, String entry, Class<?> screen, String shows) throws Exception {
		clickItem(home, R.id.drawerList, entry);
		assertStarted(home, screen, shows);
	}

	private Activity assertStarted(Activity home, Class<?> screen, String shows) throws Exception {
		return assertShows(follow(home), screen, shows);
	}

	private static Activity assertShows(Activity started, Class<?> screen, String shows) {
		// Exact class equality: a subclass of the expected screen fails.
		assertEquals(screen, started.getClass());
		// On failure, the message is every text on the screen.
		assertTrue(texts(started.getWindow().getDecorView()), findText(started.getWindow().getDecorView(), shows) != null);
		return started;
	}
}
