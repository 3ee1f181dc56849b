/*
 * Tests the login progress dialog against a BackOfficeServer running on a free local port. Before
 * each test, a store is registered through WebClient: sendSms makes the server print a
 * registration code, and doRegister uses that code. After each test, the server is stopped and the
 * shared preferences are cleared. signIn types the credentials into LoginActivity, builds the
 * dialog from the intent the activity started for a result, and polls until the dialog finishes.
 * Each test then reads the dialog's result code, its result intent and the stored store_id.
 */
package com.pelbeno.siiopa.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.LoginActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.sync.WebClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackOfficeServer;

/**
 * Sign-in as LoginActivity starts it: LoginProgressDialog's LoginTask against the back-office stand-in, on which
 * the test first registers a store through the app's sign-up requests (with the SMS code the stand-in prints).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProgressDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String storeId;
	private LoginActivity login;

	@Before
	public void registerStore() throws Exception {
		int port;
		// Binding to port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		BackOfficeServer.start(port, folder.getRoot());
		// AppConfig is built on the application before its static getters and put are used.
		new AppConfig(RuntimeEnvironment.getApplication());
		AppConfig.getPref().edit().clear().commit(); // AppConfig keeps one preferences object across tests
		// Points the app's requests at the local server.
		AppConfig.put("host.address", "http://127.0.0.1:" + port);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured because the server prints the registration code there; the
		// finally block restores it even if sendSms throws.
		System.setOut(new PrintStream(printed, true));
		try {
			WebClient.get().sendSms("+15550100", false);
		} finally {
			System.setOut(out);
		}
		// Takes the digits after "registration code is" from the captured output; on a miss, the
		// assertion shows everything that was printed.
		Matcher code = Pattern.compile("registration code is (\\d+)").matcher(printed.toString());
		assertTrue(printed.toString(), code.find());
		JSONObject data = new JSONObject().put("businessName", "Test Diner").put("createSampleData", "true")
				.put("regCode", code.group(1)).put("phone", "+15550100").put("userEmail", "owner@example.com")
				.put("userPassword", "secret1");
		PosResponse registered = WebClient.get().doRegister(data);
		// A 200 response means the store exists; its id is kept to compare with what a successful
		// login stores.
		assertEquals(200, registered.getResponseCode());
		storeId = registered.getStoreId();
	}

	@After
	public void stopServer() {
		BackOfficeServer.stop();
		// Preferences are cleared after each test as well as before, so no store_id carries over
		// to the next test.
		AppConfig.getPref().edit().clear().commit();
	}

	@Test
	public void rightPasswordSignsIn() throws Exception {
		ShadowActivity dialog = signIn("secret1");
		assertEquals(Activity.RESULT_OK, dialog.getResultCode());
		assertEquals(storeId, AppConfig.getString("store_id"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		ShadowActivity dialog = signIn("wrong-one");
		assertEquals(LoginProgressDialog.LOGIN_FAILED, dialog.getResultCode());
		assertEquals("Wrong email or password.", dialog.getResultIntent().getStringExtra("msg"));
		// A refused login leaves no store_id stored.
		assertNull(AppConfig.getString("store_id"));
	}

	/** Types the email and password into LoginActivity, signs in, and runs the dialog it starts until it finishes. */
	private ShadowActivity signIn(String password) throws Exception {
		((EditText) login.findViewById(R.id.input_email)).setText("owner@example.com");
		((EditText) login.findViewById(R.id.input_password)).setText(password);
		login.login();
		// login() only records the start of the progress dialog for a result, so the dialog is
		// built here from that recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		LoginProgressDialog dialog = Robolectric.buildActivity(LoginProgressDialog.class, started.intent).setup().get();
		// Polls for up to 20 seconds: each 20 ms sleep lets the background login work advance, and
		// idling the main looper delivers whatever it posted back.
		for (long end = System.currentTimeMillis() + 20000; !dialog.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// If the deadline passes first, this assertion fails the test.
		assertTrue("LoginProgressDialog did not finish", dialog.isFinishing());
		return shadowOf(dialog);
	}
}
