/*
 * Tests the connection settings screen, using JobTest's helpers to launch the app, build the
 * screen, type into it, click it and follow the activities it starts. The first test checks that
 * the screen validates the address, then the port, then the timeout, and that a refused save
 * leaves the screen open and the stored address unchanged. The second test runs the connection
 * test twice. The first run uses the configured server, which answers. The second uses a local
 * port that nothing listens on.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;

import org.junit.Test;

import java.net.ServerSocket;

/** The connection settings screen: what it refuses to store, and its connection test. */
public class ConnectionConfigurationTest extends JobTest {

	@Test
	public void refusesAnEmptyAddressOrPortAndATimeoutUnderOneSecond() throws Exception {
		launch();
		String address = AppConfig.getString("host.address");
		Activity screen = build(ConnectionConfigurationActivity.class, new Intent(app, ConnectionConfigurationActivity.class));
		// Each failed save is followed by fixing that field and breaking the next one, so the
		// three messages together show the order of the checks.
		type(screen, R.id.inputServerAddress, "");
		click(screen, R.id.btnSave);
		assertEquals("Please enter server address", text(screen, R.id.cmsg));
		type(screen, R.id.inputServerAddress, "http://127.0.0.1:9");
		type(screen, R.id.inputServerPort, "");
		click(screen, R.id.btnSave);
		assertEquals("Please enter port", text(screen, R.id.cmsg));
		type(screen, R.id.inputServerPort, "6565");
		// 999 is one below the 1000 millisecond minimum.
		type(screen, R.id.inputConnectionTimeout, "999");
		click(screen, R.id.btnSave);
		assertEquals("Timeout cannot be less than 1000", text(screen, R.id.cmsg));
		assertFalse(screen.isFinishing());
		// None of the three refused saves wrote "host.address", so it still holds the value read
		// before them.
		assertEquals(address, AppConfig.getString("host.address"));
	}

	@Test
	public void connectionTestReportsWhetherTheServerAnswers() throws Exception {
		launch();
		Activity screen = build(ConnectionConfigurationActivity.class, new Intent(app, ConnectionConfigurationActivity.class));
		click(screen, R.id.btnTestConnection);
		Activity check = follow(screen);
		// The connection test finishes asynchronously, so the test waits until the result dialog
		// shows non-empty text.
		runUntil(() -> !text(check, R.id.dialog_info).isEmpty(), "the connection test");
		assertEquals("Successfully connected", text(check, R.id.dialog_info));
		click(check, R.id.dialog_cancel);
		// Delivers the dialog activity's result back to the settings screen before that screen is
		// used again.
		returnResult(check);

		String nowhere;
		// Port 0 makes the OS choose a free local port.
		try (ServerSocket socket = new ServerSocket(0)) {
			nowhere = "http://127.0.0.1:" + socket.getLocalPort(); // closed again: nothing listens there
		}
		type(screen, R.id.inputServerAddress, nowhere);
		click(screen, R.id.btnTestConnection);
		Activity failed = follow(screen);
		runUntil(() -> !text(failed, R.id.dialog_info).isEmpty(), "the connection test");
		assertEquals("Failed to connect.", text(failed, R.id.dialog_info));
		assertEquals(nowhere, AppConfig.getString("host.address")); // stored before the test
	}

}
