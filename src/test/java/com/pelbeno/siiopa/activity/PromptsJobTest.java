package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Home shows no update dialog, and lets the screen turn again, when the update check (Play Core's stand-in) finds
 * none. With four sales counted, the fifth sale's completion dialog opens the review prompt; "Rate later" closes it,
 * resets the count and leaves a new order.
 */
public class PromptsJobTest extends JobTest {

	@Test
	public void noUpdateDialogAndRateLaterResetsTheCount() throws Exception {
		HomeViewActivity home = signIn();
		assertNull(home.getSupportFragmentManager().findFragmentByTag("Update"));
		assertNull(shownDialog());
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, home.getRequestedOrientation());

		AppConfig.putInt("ticketCount", 4); // as four closed completion dialogs leave it
		Activity order = startOrder(home, "Take Out");
		click(order, R.id.btnSettle);
		assertEquals(app.getString(R.string.No_Item_Selected_), ShadowToast.getTextOfLatestToast());
		clickText(order, "Beverage");
		addItem(order, "Coffee");
		addItem(order, "Soda");
		click(order, R.id.btnSettle);
		click(order, R.id.btnCash);
		Activity paid = follow(order);
		click(paid, R.id.btnClose);
		assertTrue(paid.isFinishing());
		assertEquals(5, AppConfig.getInt("ticketCount", 0));
		Activity review = follow(paid);
		assertTrue(review instanceof ReviewActivity);
		assertEquals(app.getString(R.string.screen_rate_app), text(review, R.id.text_view_rate_siiopa));

		click(review, R.id.btn_rate_later);
		assertTrue(review.isFinishing());
		assertEquals(0, AppConfig.getInt("ticketCount", -1));
		assertFalse(AppConfig.getBoolean("app.rated", false));
		assertEquals("ITEMS", text(order, R.id.lblToolbarTitle));
		assertNull(OrderController.getTicket().getId());
		assertTrue(OrderController.getTicket().getTicketItems().isEmpty());
	}
}
