/*
 * Opens Settings from the drawer and, for each settings screen, enters values, saves, reopens the
 * screen and checks that the values came back. It ends with Reset Data: no sync first, a wrong PIN
 * refused, then the right one, after which the menu is empty, `store_id` is cleared and the login
 * screen opens. `openRow` and `clickInDialog` are package-level helpers that `LanguageJobTest` and
 * `ResetSyncFirstTest` also call.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.ResetDataProgressDialog;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsJobTest extends JobTest {

	@Test
	public void settingsAreKeptAndResetAsksForThePin() throws Exception {
		HomeViewActivity home = signIn();
		click(home, R.id.btnDrawer);
		clickItem(home, R.id.drawerList, "Settings");
		SettingListActivity settings = follow(home);

		Activity connection = open(settings, "Connection Setup");
		type(connection, R.id.tfTerminalName, "Front counter");
		type(connection, R.id.inputConnectionTimeout, "8000");
		click(connection, R.id.btnSave);
		assertTrue(connection.isFinishing());
		// Reopening builds a fresh screen, so matching values prove they were saved, not just left
		// in the fields.
		connection = open(settings, "Connection Setup");
		assertEquals("Front counter", text(connection, R.id.tfTerminalName));
		assertEquals("8000", text(connection, R.id.inputConnectionTimeout));
		// The server address was not typed, so it still shows the `host.address` setting.
		assertEquals(AppConfig.getString("host.address"), text(connection, R.id.inputServerAddress));

		Activity card = open(settings, "Card Configuration");
		Spinner gateway = card.findViewById(R.id.spPaymentGateway);
		// Chosen before the credentials are typed.
		select(gateway, "Card Connect");
		type(card, R.id.input_merchant_id, "496160873888");
		type(card, R.id.input_name, "testing");
		type(card, R.id.input_password, "testing123");
		select(card.findViewById(R.id.cbCardInputMethod), "Manual");
		click(card, R.id.btnOk);
		assertTrue(card.isFinishing());
		card = open(settings, "Card Configuration");
		assertEquals("Card Connect", ((Spinner) card.findViewById(R.id.spPaymentGateway)).getSelectedItem().toString());
		assertEquals("496160873888", text(card, R.id.input_merchant_id));
		assertEquals("testing", text(card, R.id.input_name));
		assertEquals("Manual", ((Spinner) card.findViewById(R.id.cbCardInputMethod)).getSelectedItem());

		Activity printer = open(settings, "Print Configuration");
		click(printer, R.id.rbWifi);
		type(printer, R.id.tfPrinterIpAddress, "127.0.0.1");
		type(printer, R.id.tfPrinterPort, "9101");
		printer.findViewById(R.id.chkEnableKitchenPrint).performClick(); // a check box without a listener of its own
		click(printer, R.id.btnOk);
		assertTrue(printer.isFinishing());
		printer = open(settings, "Print Configuration");
		assertTrue(checked(printer, R.id.rbWifi));
		assertFalse(checked(printer, R.id.rbBluetoothPrinter));
		assertEquals("127.0.0.1", text(printer, R.id.tfPrinterIpAddress));
		assertEquals("9101", text(printer, R.id.tfPrinterPort));
		assertEquals("45", text(printer, R.id.tfCharacterLength)); // Wi-Fi's line width
		// One click then a saved false value means the box started checked.
		assertFalse(checked(printer, R.id.chkEnableKitchenPrint));
		assertTrue(checked(printer, R.id.chkEnableReceiptPrint));

		Activity terminal = open(settings, "Terminal settings");
		terminal.findViewById(R.id.switchGridMode).performClick();
		// Each switch is clicked once and reads true after saving, so both started off.
		terminal.findViewById(R.id.switchMaintenanceMode).performClick();
		click(terminal, R.id.btnOk);
		assertTrue(terminal.isFinishing());
		terminal = open(settings, "Terminal settings");
		assertTrue(checked(terminal, R.id.switchGridMode));
		assertTrue(checked(terminal, R.id.switchMaintenanceMode));
		// The untouched switch stays off.
		assertFalse(checked(terminal, R.id.switchAdvanceFloorMode));

		Activity about = open(settings, "About");
		assertEquals("1.0", text(about, R.id.version_label)); // the manifest's versionName

		// Reset: confirm, no sync first, then the account password as the PIN; a wrong one is refused.
		assertEquals(10, MenuItemDAO.getInstance().findAll(MenuItem.class).size());
		openRow(settings, "Reset Data");
		clickInDialog("Yes");
		// No to syncing first, so the PIN screen opens at once.
		clickInDialog("No");
		Activity pin = follow(settings);
		type(pin, R.id.textInput, "secret2");
		click(pin, R.id.btnOk);
		assertEquals("Incorrect password.", ShadowToast.getTextOfLatestToast());
		// A wrong PIN keeps the input screen open for another try.
		assertFalse(pin.isFinishing());
		type(pin, R.id.textInput, PASSWORD);
		click(pin, R.id.btnOk);
		// Returning the PIN's result to settings starts the reset progress screen.
		returnResult(pin);
		Activity reset = follow(settings);
		assertTrue(reset instanceof ResetDataProgressDialog);
		// Polls until the reset screen finishes by itself.
		runUntil(reset::isFinishing, "the reset");
		assertTrue(follow(reset) instanceof LoginActivity);
		assertEquals("Data reset complete.", ShadowToast.getTextOfLatestToast());
		assertTrue(MenuItemDAO.getInstance().findAll(MenuItem.class).isEmpty());
		// The reset clears the saved store id.
		assertNull(AppConfig.getString("store_id"));
	}

	/** Clicks the settings row with this title and returns the screen it opens. */
	private Activity open(SettingListActivity settings, String title) throws Exception {
		openRow(settings, title);
		return follow(settings);
	}

	/** Clicks the settings row with this title (rows carry their own click listener). */
	static void openRow(SettingListActivity settings, String title) {
		// The settings rows live in the `gridView1` list.
		AdapterView<?> list = settings.findViewById(R.id.gridView1);
		for (int position = 0; position < list.getCount(); position++) {
			// With a null `convertView` the adapter builds a new row. Its own listener fires on
			// `performClick`, which returns true only if a listener ran.
			View row = list.getAdapter().getView(position, null, list);
			if (findText(row, title) != null) {
				assertTrue(row.performClick());
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row \"" + title + "\" in " + texts(list));
	}

	static void clickInDialog(String text) {
		// The first view under the shown dialog with this text is taken as the button.
		TextView button = findText(shownDialog().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " on the dialog", button);
		assertTrue(button.performClick());
		ShadowLooper.idleMainLooper();
	}

	private static void select(Spinner spinner, String text) {
		for (int position = 0; position < spinner.getCount(); position++) {
			// Items match on `toString`, and the first match is chosen. Idling lets selection
			// listeners run before the next step.
			if (text.equals(spinner.getItemAtPosition(position).toString())) {
				spinner.setSelection(position);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no " + text + " to choose");
	}

	private static boolean checked(Activity activity, int id) {
		// The cast fits radio buttons, check boxes and switches alike.
		return ((Checkable) activity.findViewById(id)).isChecked();
	}

}
