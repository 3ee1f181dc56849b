package com.pelbeno.siiopa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.activity.PasswordEntryDialog;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.sync.WebClient;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackOfficeServer;

/**
 * The shared start of the job tests. Before each test the back-office stand-in runs on a free loopback port with its
 * data in a temporary folder, the app points at it, and MqttService's binder is handed to bindService.
 * {@link #register()} signs up a store with sample data (as the setup wizard would), {@link #signIn()} signs in from
 * the launcher as a user does and returns the home screen. The helpers build what the app starts ({@link #follow}),
 * hand results back ({@link #returnResult}), run the main looper until a condition holds ({@link #runUntil}), click,
 * type and find texts. The app keeps its state in statics (OroApplication, DataProvider, the DAOs, AppConfig's
 * preferences), which no reset clears: keep one test method per class; surefire runs each class in its own JVM.
 * The screen is a tablet's, 800 x 1280 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public abstract class JobTest {

	public static final String EMAIL = "owner@example.com";
	public static final String PASSWORD = "secret1";
	public static final String PHONE = "+15550100";
	/** The sample store's tax rate in percent, on every item. */
	public static final double TAX_RATE = 10;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Application app;
	/** The store registered by {@link #register()}. */
	protected String storeId;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private final Map<Activity, Activity> starters = new HashMap<>();
	private final Set<Activity> forResults = new HashSet<>();

	@Before
	public void startStandIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		BackOfficeServer.start(port, folder.getRoot());
		new AppConfig(app);
		AppConfig.getPref().edit().clear().commit();
		AppConfig.put("host.address", "http://127.0.0.1:" + port);
		// No broker on loopback: the MQTT client fails to connect (MqttJobTest points it at the one .ci/run starts).
		AppConfig.put(AppConfig.MQTT_BROKER_ADDRESS, "tcp://127.0.0.1:1");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
				Robolectric.setupService(MqttService.class).onBind(new Intent()));
	}

	@After
	public void stopStandIn() {
		BackOfficeServer.stop();
		AppConfig.getPref().edit().clear().commit();
	}

	/**
	 * Runs {@code send} (a request, or a click whose screen sends it in the background) and the main looper until the
	 * stand-in prints the SMS registration code it would send; returns the code.
	 */
	protected static String smsCode(Callable<?> send) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Pattern pattern = Pattern.compile("registration code is (\\d+)");
		try {
			send.call();
			runUntil(() -> pattern.matcher(printed.toString()).find(), "the SMS code");
		} finally {
			System.setOut(out);
		}
		out.print(printed);
		Matcher code = pattern.matcher(printed.toString());
		code.find();
		return code.group(1);
	}

	/**
	 * Registers a store with sample data and a {@link #TAX_RATE} tax through the app's sign-up requests (which need a
	 * screen of the app up, e.g. from {@link #launch()}).
	 */
	protected String register() throws Exception {
		String code = smsCode(() -> WebClient.get().sendSms(PHONE, false));
		JSONObject data = new JSONObject().put("businessName", "Test Diner").put("createSampleData", "true")
				.put("regCode", code).put("phone", PHONE).put("userEmail", EMAIL).put("userPassword", PASSWORD)
				.put("currencyName", "US Dollar").put("currencyCode", "USD").put("currencySymbol", "$").put("taxRate", TAX_RATE);
		PosResponse registered = WebClient.get().doRegister(data);
		assertTrue(registered.getMsg(), registered.getResponseCode() == 200);
		return storeId = registered.getStoreId();
	}

	/** Builds the launcher activity from the app's launch intent and runs it up to resumed. */
	protected Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/**
	 * Registers a store (unless done), signs in from the launcher with its owner's email and password, follows the
	 * sign-in and the first download, and returns the home screen the app opens.
	 */
	protected HomeViewActivity signIn() throws Exception {
		Activity login = launch();
		if (storeId == null) {
			register();
		}
		type(login, R.id.input_email, EMAIL);
		type(login, R.id.input_password, PASSWORD);
		click(login, R.id.btn_login);
		allowPermissions(login);
		returnResult(follow(login)); // LoginProgressDialog
		returnResult(follow(login)); // UpdateProgressDialog
		return follow(login);
	}

	/** Builds the activity from the intent and runs it up to resumed. */
	protected <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Builds the activity the app started last (from {@code starter} or any other screen), up to resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity starter) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
		boolean withResult = forResult != null && forResult.intent.filterEquals(intent);
		if (withResult) {
			shadowOf(app).getNextStartedActivityForResult();
		}
		T started = build((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		starters.put(started, starter);
		if (withResult) {
			forResults.add(started);
		}
		return started;
	}

	/**
	 * Runs the main looper until the activity (built by {@link #follow}) finishes, then pauses its starter, hands it
	 * the result if it was started for one, and resumes it (unless it finished), as Android does beneath a dialog.
	 */
	protected Activity returnResult(Activity started) {
		runUntil(started::isFinishing, started.getClass().getSimpleName() + " to finish");
		Activity starter = starters.get(started);
		ActivityController<? extends Activity> controller = controllers.get(starter);
		controller.pause();
		ShadowActivity shadow = shadowOf(started);
		if (forResults.remove(started)) {
			shadowOf(starter).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		}
		if (!starter.isFinishing()) {
			controller.resume();
		}
		idle();
		return starter;
	}

	/** Runs the main looper (background tasks and requests to the stand-in go on meanwhile) until the condition holds. */
	protected static void runUntil(BooleanSupplier condition, String what) {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Runs what is due on the main looper and the next frame (layout and drawing), 20 ms on. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Grants what the activity last asked for, as a user tapping Allow on the screen it started, and tells the activity. */
	protected void allowPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) {
			return;
		}
		Intent asked = shadowOf(app).peekNextStartedActivity();
		if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
			shadowOf(app).getNextStartedActivity();
			shadowOf(app).getNextStartedActivityForResult();
		}
		shadowOf(app).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		click(view);
	}

	/** Taps the view, which must be shown, enabled and clickable. */
	protected static void click(View view) {
		assertTrue(view + " can't be tapped", view.isShown() && view.isEnabled() && view.isClickable());
		view.performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the activity's view with this id. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the view with this id under root. */
	protected static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The visible view under root that shows exactly this text, or null. */
	protected static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the visible view on the activity's screen that shows this text. */
	protected static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	/** Taps the visible view under root that shows this text: the view, or its nearest clickable parent. */
	protected static void clickText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("no \"" + text + "\" in " + texts(root), view);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		click(view);
	}

	/** The row (child) of the list (a RecyclerView, ListView...) that shows this text. */
	protected static View rowOf(View list, String text) {
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			View row = ((ViewGroup) list).getChildAt(i);
			if (findText(row, text) != null) {
				return row;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + texts(list));
	}

	/** Clicks the row of the list (an AdapterView such as a ListView or GridView) that shows this text. */
	protected static void clickItem(Activity activity, int listId, String text) {
		AdapterView<?> list = activity.findViewById(listId);
		for (int position = 0; position < list.getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			if (findText(row, text) != null) {
				assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
				idle();
				return;
			}
		}
		fail("no row \"" + text + "\" in " + texts(list));
	}

	/** The dialog shown last if it is still showing, or null. */
	protected static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts a view shows, joined with new lines. */
	protected static String texts(View root) {
		StringBuilder all = new StringBuilder();
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView) {
				all.append(((TextView) root).getText()).append('\n');
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					all.append(texts(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return all.toString();
	}

	/**
	 * Clicks the order type on home's grid; when the app asks who takes the order (PasswordEntryDialog, as with more
	 * than one active staff member), types Sam Taylor's PIN 1234 on its keypad and hands the user back. Returns the
	 * screen the order opens on (OrderView, or the floor plan for an order type that seats tables).
	 */
	protected <T extends Activity> T startOrder(HomeViewActivity home, String orderType) throws Exception {
		chooseOrderType(home, orderType);
		return follow(home);
	}

	/** Clicks the order type on home's grid and, when asked, enters Sam Taylor's PIN (see {@link #startOrder}). */
	protected void chooseOrderType(HomeViewActivity home, String orderType) throws Exception {
		clickText(home, orderType);
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null && PasswordEntryDialog.class.getName().equals(next.getComponent().getClassName())) {
			Activity pin = follow(home);
			for (char key : "1234".toCharArray()) {
				assertTrue(findText(pin.findViewById(R.id.num_keypad), String.valueOf(key)).performClick());
			}
			click(pin, R.id.btnOk);
			returnResult(pin);
		}
	}

	/** Clicks the row (the nearest view with a click listener) that shows this text. */
	protected static void clickRow(Activity activity, String text) {
		View row = findText(activity.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName(), row);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		assertTrue(row.performClick());
		idle();
	}

	/** On the order view's items tab, adds one of the named menu item with its row's add button. */
	protected static void addItem(Activity order, String name) {
		View row = findText(order.findViewById(R.id.item_list), name);
		assertNotNull("no item " + name, row);
		while (row.findViewById(R.id.btnAddToCheck) == null) {
			row = (View) row.getParent();
		}
		assertTrue(row.findViewById(R.id.btnAddToCheck).performClick());
		idle();
	}

	/** Pauses and resumes the activity, as Android does once the screens started over it (not for its result) finish. */
	protected void pauseAndResume(Activity activity) {
		controllers.get(activity).pause().resume();
		idle();
	}

	/** On the order view, taps the button of its more panel, opened first with the more button (extra_menu) if shut. */
	protected static void clickMore(Activity order, int id) {
		if (!order.findViewById(R.id.moreButtonsPanel).isShown()) {
			click(order, R.id.extra_menu);
		}
		click(order, id);
	}
}
