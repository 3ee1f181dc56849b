/*
 * Marks each Terminal row inactive in the back office's store file while the server is stopped,
 * then restarts the server on the same port and folder. A Sync started from the home drawer must
 * then show the inactive-terminal message, and OK must lead to the login screen with no current
 * user.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import server.BackOfficeServer;

/** A terminal the back office deactivates is told so on the next Sync and signed out. */
public class TerminalDeactivatedSyncTest extends JobTest {

	@Test
	public void syncOfADeactivatedTerminalSaysSoAndSignsOut() throws Exception {
		HomeViewActivity home = signIn();
		// The port is taken from the host address after its last colon, so the restarted server
		// answers where the app already points.
		int port = Integer.parseInt(AppConfig.getString("host.address").replaceAll(".*:", ""));
		// The server is stopped before its store file is edited and is started again only after
		// the edit is written.
		BackOfficeServer.stop();
		File file = new File(folder.getRoot(), storeId + ".json");
		JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> terminal : store.getAsJsonObject("data").getAsJsonObject("Terminal").entrySet()) {
			// Each Terminal row gets active set to false and a fresh lastUpdateTime.
			terminal.getValue().getAsJsonObject().addProperty("active", false);
			terminal.getValue().getAsJsonObject().addProperty("lastUpdateTime", System.currentTimeMillis());
		}
		Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
		BackOfficeServer.start(port, folder.getRoot());

		click(home, R.id.btnDrawer);
		// The drawer entry is clicked through SettingsJobTest's static clickItem helper.
		SettingsJobTest.clickItem(home, R.id.drawerList, "Sync");
		Activity sync = follow(home);
		runUntil(() -> shownDialog() != null, "the message");
		Dialog message = shownDialog();
		assertEquals("This terminal is not active. Please subscribe.", ((TextView) message.findViewById(R.id.textMSG)).getText().toString());
		assertTrue(message.findViewById(R.id.btn_ok).performClick());
		// Runs the work the OK click posted to the main thread, so the login screen has been
		// started before follow() looks for it.
		ShadowLooper.idleMainLooper();
		assertTrue(follow(sync) instanceof LoginActivity);
		// A null current user shows that the sign-out took place.
		assertNull(OroApplication.getCurrentUser());
	}
}
