package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;

import org.junit.Test;

import server.BackOfficeServer;

/**
 * A reset that syncs first asks for the PIN only after the sync succeeded; a failed sync or a cancelled PIN leaves the
 * data in place.
 */
public class ResetSyncFirstTest extends JobTest {

	@Test
	public void resetAsksForThePinOnlyAfterASuccessfulSync() throws Exception {
		HomeViewActivity home = signIn();
		int port = Integer.parseInt(AppConfig.getString("host.address").replaceAll(".*:", ""));
		click(home, R.id.btnDrawer);
		SettingsJobTest.clickItem(home, R.id.drawerList, "Settings");
		SettingListActivity settings = follow(home);
		shadowOf(app).clearNextStartedActivities(); // the sign-in's permission request

		BackOfficeServer.stop();
		Activity sync = syncBeforeReset(settings);
		runUntil(() -> sync.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE, "the sync to fail");
		assertEquals("Sync failed", ((TextView) sync.findViewById(R.id.lblProgressTitle)).getText().toString());
		click(sync, R.id.btnCancel);
		returnResult(sync);
		assertNull(shadowOf(app).getNextStartedActivity());

		BackOfficeServer.start(port, folder.getRoot());
		Activity synced = syncBeforeReset(settings);
		runUntil(() -> "Sync complete".equals(((TextView) synced.findViewById(R.id.lblProgressTitle)).getText().toString()), "the sync");
		click(synced, R.id.btnCancel);
		returnResult(synced);
		Activity pin = follow(settings);
		assertTrue(pin instanceof InputActivity);
		click(pin, R.id.btnCancel);
		returnResult(pin);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(10, MenuItemDAO.getInstance().findAll(MenuItem.class).size());
	}

	/** Reset Data, Yes to the reset and Yes to syncing first: the sync screen the app opens. */
	private Activity syncBeforeReset(SettingListActivity settings) throws Exception {
		SettingsJobTest.openRow(settings, "Reset Data");
		SettingsJobTest.clickInDialog("Yes");
		SettingsJobTest.clickInDialog("Yes");
		return follow(settings);
	}
}
