/*
 * Shows a one-column settings menu and routes each tapped entry, by its string id, to a
 * configuration screen, the language dialog or the reset-data flow. Reset is a chain of steps tied
 * together by request codes. A confirmation leads to a "sync first?" question. Yes starts
 * UpdateProgressDialog with code 2, and its result opens a password prompt with code 33. No opens
 * that password prompt at once. A RESULT_OK for code 33 resets the current order and opens
 * ResetDataProgressDialog.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.MenuAdapter;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.dialog.ResetDataProgressDialog;
import com.pelbeno.siiopa.dialog.SiiopaConfirmDialog;
import com.pelbeno.siiopa.dialog.UpdateProgressDialog;
import com.pelbeno.siiopa.language.Language;
import com.pelbeno.siiopa.language.LanguageSelectionDialog;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import java.util.ArrayList;
import java.util.List;

public class SettingListActivity extends SimpleViewActivity {

	/**
	 * Also serves as the fragment tag when the language selection dialog is shown.
	 */
	public static final String TAG = "SettingActivity";
	public static final int LANGUAGE_CHANGED = 701;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initGridView();
	}

	@Override
	public int getContentViewId() {
		return R.layout.simple_menu_layout;
	}

	@Override
	public String getHeaderTitle() {
		return getString(R.string.Settings);
	}

	private void initGridView() {

		GridView gridview = (GridView) findViewById(R.id.gridView1);
		// A single column makes the grid behave as a vertical list of menu entries.
		gridview.setNumColumns(1);
		// Create a new MenuAdapter and set it as the Adapter for this GridView

		MenuAdapter adapter = new MenuAdapter(this);

		// Each view's tag carries its NavItem, and the item's id picks the action in
		// navigatorSelected. A click on a view with no tag does nothing.
		final android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				NavItem item = (NavItem) v.getTag();
				if (item == null)
					return;
				navigatorSelected(item.getId());
			}
		};

		adapter.setListener(listener);

		// Items appear in the order they are added. Their ids are not sequential and must match a
		// case in navigatorSelected, because an unmatched id falls through to the default case and
		// does nothing.
		List<NavItem> navItems = new ArrayList<>();

		// add connection configuration option
		NavItem item = new NavItem("1", Messages.getString(this, R.string.Connection_Setup),
				Messages.getString(this, R.string.Menu_Subtitle_Connection), null);

		navItems.add(item);

		item = new NavItem("2", Messages.getString(this, R.string.Card_Config),
				"Configure Payment Gateway", null);

		navItems.add(item);

		// add print settings option
		item = new NavItem("3", Messages.getString(this, R.string.Print_Config),
				Messages.getString(this, R.string.Menu_Subtitle_Print_Config),
				null);

		navItems.add(item);

		item = new NavItem("8", "Terminal settings",
				"Display, Maintenance Mode", null);

		navItems.add(item);

		// add language option
		item = new NavItem("16", Messages.getString(this, R.string.Language),
				Messages.getString(this, R.string.Menu_Subtitle_Language), null);

		navItems.add(item);

		// add reset data
		item = new NavItem("5", Messages.getString(this, R.string.Reset_Data),
				Messages.getString(this, R.string.Menu_Subtitle_Reset_Data),
				null);

		navItems.add(item);

		// add about option
		item = new NavItem("6", Messages.getString(this, R.string.About),
				Messages.getString(this, R.string.Menu_Subtitle_About), null);

		navItems.add(item);

		adapter.setNavItems(navItems);
		gridview.setAdapter(adapter);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Reapplies the language stored under the "language" preference after every configuration
	    // change.
	    Language.setFromPreference(this, "language");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result that carries no Intent is dropped, even a RESULT_OK for the password request,
		// so the reset only happens if the prompt returns data.
		if (data == null) {
			return;
		}

		// Only the sync step (code 2) reads this flag. A missing "result" extra counts as true, so
		// the password prompt follows unless the sync screen explicitly returns false.
		boolean refresh = data.getBooleanExtra("result", true);
		// 33 is the code numberInputDialog passes to the password prompt, and only an OK answer to
		// it performs the reset.
		if (requestCode == 33
				&& resultCode == RESULT_OK) {
			doResetData();
		}
		// The result code is not checked here, only the "result" flag. A cancelled sync that
		// returns data without the flag still moves on to the password prompt.
		if (requestCode == 2 && refresh) {

			numberInputDialog();

		}
	}

	private void numberInputDialog() {

		// The same text serves as title and prompt, and request code 33 routes the answer back to
		// onActivityResult.
		InputActivity.showInputDialog(this, Messages.getString(this, R.string.Enter_Password),
			Messages.getString(this, R.string.Enter_Password),
			33);

	}

	private void navigatorSelected(String id) {

		// Ids are compared as strings. "17" starts a fresh instance of this same activity to
		// reload it, rather than recreating the current one.
		switch (id) {

			case "17"://reload activity

				startActivity(new Intent(this, SettingListActivity.class));

				break;

			case "1":

				startActivity(new Intent(this, ConnectionConfigurationActivity.class));

				break;


			case "3":

				startActivity(new Intent(this, PrinterConfigurationActivity.class));
				break;

			case "5":

				doConfirmResetData();

				break;

			case "6":

				startActivity(new Intent(this, AboutActivity.class));
				break;

			case "8":

				startActivity(new Intent(this, TerminalConfigurationActivity.class));
				break;

			case "2":

				startActivity(new Intent(this,
						CardConfigurationActivity.class));

				break;

			case "16":


				// Uses the platform fragment manager from getFragmentManager, not the androidx
				// one.
				new LanguageSelectionDialog().show(getFragmentManager(),
						SettingListActivity.TAG);



				break;

			default:

				break;

		}

	}

	private void doConfirmResetData() {

		SiiopaConfirmDialog confirmDialog = new SiiopaConfirmDialog(
				this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button selectedBtn = (Button) v;

						// The pressed button is identified by comparing its label to the localized
						// Yes string, so any other button takes no action here.
						if (selectedBtn.getText().equals(
								getString(R.string.Yes))) {

							doSyncBeforeReset();
						}

					}
				});

		confirmDialog.setTitle(getString(R.string.Confirm));
		confirmDialog.setMsg(getString(R.string.Reset_Data_Confirmation));
		confirmDialog.setYesBtn(getString(R.string.Yes));
		confirmDialog.setNoBtn(getString(R.string.No));
		confirmDialog.setCancelBtn(false);
		confirmDialog.show();
	}

	private void doSyncBeforeReset() {

		SiiopaConfirmDialog confirmDialog = new SiiopaConfirmDialog(
				this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button selectedBtn = (Button) v;

						// Yes runs a sync first, and the reset continues only when
						// UpdateProgressDialog returns to onActivityResult with code 2. No skips
						// the sync and asks for the password directly.
						if (selectedBtn.getText().equals(
								getString(R.string.Yes))) {

							Intent intent = new Intent(
									getApplicationContext(),
									UpdateProgressDialog.class);
							// The "resetRequest" extra tells the progress screen that this sync is
							// part of a reset.
							intent.putExtra("resetRequest", true);
							startActivityForResult(intent,
									2);

						} else if (selectedBtn.getText().equals(
								getString(R.string.No))) {
							numberInputDialog();
						}

					}
				});

		confirmDialog.setTitle(getString(R.string.Confirm));
		confirmDialog.setMsg(" Do you want to sync before reset data?");
		confirmDialog.setYesBtn(getString(R.string.Yes));
		confirmDialog.setNoBtn(getString(R.string.No));
		confirmDialog.setCancelBtn(false);
		confirmDialog.show();
	}

	private void doResetData() {
		try {
			// The order is reset before the progress screen starts. If either step throws, an
			// error dialog is shown, and the progress screen does not start if the order reset
			// itself failed.
			OrderController.getInstance().resetOrder();
			startActivity(new Intent(this, ResetDataProgressDialog.class));

		} catch (Exception e) {
			PosMessageDialog.showErrorMessage(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back simply finishes this screen, without calling the default handler.
		finish();
	}

}
