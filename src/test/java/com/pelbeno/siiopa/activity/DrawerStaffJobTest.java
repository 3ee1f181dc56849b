package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.order.OrderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The cash drawer and the staff: with two active staff members, each home entry asks for a PIN. A wrong PIN is
 * refused, Sam Taylor's (1234) opens the drawer status, where the drawer is assigned to him with a begin cash; he
 * takes a cash sale (clocked in as he starts the order), the drawer status adds it up, and he clocks out from the
 * home screen's menu.
 */
public class DrawerStaffJobTest extends JobTest {

	@Test
	public void drawerAssignedCashSaleAndClockInOut() throws Exception {
		HomeViewActivity home = signIn();
		clickText(home, "Drawer status");
		Activity pin = follow(home);
		enterPin(pin, "9999");
		assertEquals("Incorrect PIN", ((TextView) pin.findViewById(R.id.errMsg)).getText().toString());
		assertFalse(pin.isFinishing());
		enterPin(pin, "X1234");
		returnResult(pin);
		assertEquals("Sam Taylor", OroApplication.getCurrentUser().getFullName());
		String sam = OroApplication.getCurrentUser().getId();

		// Assign Drawer asks for the begin cash: 100.
		Activity drawer = follow(home);
		assertEquals("No drawer is assigned.", ((TextView) drawer.findViewById(R.id.textDrawer)).getText().toString());
		click(drawer, R.id.btnDrawer);
		Dialog amount = shownDialog();
		((EditText) amount.findViewById(R.id.inputBox)).setText("100");
		assertTrue(amount.findViewById(R.id.btn_ok).performClick());
		assertEquals("Drawer assigned to Sam Taylor", ShadowToast.getTextOfLatestToast());
		assertEquals("$100.00", ((TextView) drawer.findViewById(R.id.lblBeginCash)).getText().toString());
		CashDrawer stored = OroApplication.getInstance().getTerminal().getCurrentCashDrawer();
		assertEquals(100, stored.getBeginCash(), 0);
		assertEquals(sam, stored.getAssignedUserId());
		click(drawer, R.id.btnDone);

		// Hamburger 5.99 + Coffee 1.99 = 7.98, tax 0.80 (0.798): 8.78 paid exactly in cash.
		OrderView order = startOrder(home, "Take Out");
		assertTrue(UserDAO.getInstance().getUserById(sam).isClockedIn());
		addItem(order, "Hamburger");
		addItem(order, "Coffee");
		click(order, R.id.btnSettle);
		click(order, R.id.btnExact);
		click(order, R.id.btnCash);
		Activity done = follow(order);
		assertEquals("$8.78", ((TextView) done.findViewById(R.id.rowValue3)).getText().toString());
		click(done, R.id.btnClose);
		returnResult(done);

		// Sales and cash receipts 8.78 (the amount paid, tax included); accountable 100 + 8.78 = 108.78.
		drawer = startOrder(home, "Drawer status");
		String status = texts(drawer.getWindow().getDecorView());
		for (String line : new String[] { "Begin Cash\n$100.00", "Total sales\n$8.78", "Cash receipts\n$8.78", "Drawer accountable\n$108.78" }) {
			assertTrue(line + " in " + status, status.contains(line));
		}
		click(drawer, R.id.btnDone);

		// The home menu's Log Out offers Clock Out.
		click(home, R.id.btnDrawer);
		clickItem(home, R.id.drawerList, "Log Out");
		clickIn(shownDialog(), "Clock Out");
		assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("Sam Taylor is clocked out."));
		// The message's one button prints the attendance report.
		clickIn(shownDialog(), "Print");
		assertFalse(UserDAO.getInstance().getUserById(sam).isClockedIn());
		assertNull(OroApplication.getCurrentUser());
		assertTrue(home.isFinishing());
	}

	/** Types the keys on the PIN keypad and presses OK. */
	private static void enterPin(Activity dialog, String keys) {
		for (char key : keys.toCharArray()) {
			assertTrue(findText(dialog.findViewById(R.id.num_keypad), String.valueOf(key)).performClick());
		}
		click(dialog, R.id.btnOk);
	}

	private static void clickIn(Dialog dialog, String text) {
		View button = findText(dialog.getWindow().getDecorView(), text);
		assertTrue(button.performClick());
		ShadowLooper.idleMainLooper();
	}
}
