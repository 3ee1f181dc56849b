/*
 * Shows the home screen as a grid of order-type tiles plus three fixed entries (orders, drawer
 * status, settings), and sends a tap to the matching screen. onCreate wires the grid and adapter,
 * starts the application and its connection service, and may check for an in-app update. onResume
 * rebuilds the tiles through updateUI, or goes to login when stored account values are empty. A
 * tap resolves a NavItem and records its order type. It then either asks for a user through
 * PasswordEntryDialog or loads the configured customer, and goForOrder picks the destination by
 * the item's id.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.HomeMenuAdapter;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.DialogUpdateFragment;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.OrderTypeDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;
import com.pelbeno.siiopa.util.UpdateManagerWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HomeViewActivity extends BaseViewActivity implements DialogUpdateFragment.UnlockScreen {
	/**
	 * Static, so one wrapper is shared by every instance of this activity for the life of the
	 * process; initInAppUpdate reads it to decide whether to query for updates.
	 */
	private static final UpdateManagerWrapper updateManagerWrapper = new UpdateManagerWrapper();

	/**
	 * Set by the first back press and cleared by a handler 2000 ms later; a second press inside
	 * that window leaves for the launcher.
	 */
	boolean doubleBackToExitPressedOnce = false;
	private GridView gridView;
	private NavItem selectedMenu;
	private List<NavItem> orderTypes;
	private HomeMenuAdapter adapter;

	/**
	 * Taken from the launching intent's "updateData" extra and cleared on a configuration change.
	 */
	private boolean reloadData = false;

	private boolean initialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any setup failure is shown as a short toast instead of ending creation with an
		// exception.
		try {
			initializeComponents(savedInstanceState);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void initializeComponents(Bundle savedInstanceState) {
		reloadData = getIntent().getBooleanExtra("updateData", false);

		ImageView menuButton = (ImageView) findViewById(R.id.btnDrawer);
		if (menuButton != null) {
			menuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					drawerActionPerformed();
				}
			});
		}

		// gridView and adapter must exist before onResume, because updateUI writes to both.
		initGridView();

		OroApplication app = OroApplication.getInstance();
		app.setCurrentContext(this);
		init();
		registerConnection();
		startOroConnectionService();

		// Runs last, after the application has been started and the connection service launched.
		initInAppUpdate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change drops the intent's reload request before the base class handles
		// the change.
		reloadData = false;
		super.onConfigurationChanged(newConfig);
	}

	private void init() {
		OroApplication app = OroApplication.getInstance();
		app.setCurrentContext(this);
		app.start();
	}

	@Override
	public int getNavigationMenuItemId() {
		return 0;
	}

	@Override
	public int getContentViewId() {
		return R.layout.home;
	}

	@Override
	public void reloadData() {
		// A database failure only shows a toast; the UI is refreshed from whatever data is loaded.
		super.reloadData();
		try {
			DataProvider.get(this).initialize();
		} catch (SQLException e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
		updateUI();
	}

	private void initGridView() {
		gridView = (GridView) findViewById(R.id.gridView1);
		// Two click paths lead to menuSelected: this one finds the item by the id text in
		// R.id.pid, the adapter listener below reads the NavItem from the view's tag.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView idView = (TextView) view.findViewById(R.id.pid);
				String tvid = idView.getText().toString();
				selectedMenu = getSelectedOrderType(tvid);

				// No match, or a list not loaded yet, makes the tap a no-op.
				if (selectedMenu == null) {
					return;
				}
				try {
					menuSelected(selectedMenu);
				} catch (SQLException e) {
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		adapter = new HomeMenuAdapter(this);
		adapter.setOddButtonWidth(true);
		adapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedMenu = (NavItem) v.getTag();

				if (selectedMenu == null) {
					return;
				}
				try {
					menuSelected(selectedMenu);
				} catch (SQLException e) {
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}

		});
		gridView.setAdapter(adapter);
	}

	/**
	 * Every tapped id, the fixed ones included, is looked up as an order type and stored in
	 * AppConfig and OrderController before any user is chosen.
	 */
	private void menuSelected(NavItem selectedMenu) throws SQLException {
		OrderType orderType = OrderTypeDAO.getInstance().getOrderType(selectedMenu.getId());
		AppConfig.setOrderType(orderType);
		OrderController.getInstance().setSelectedOrderType(orderType);

		if (OroApplication.getInstance().isEnableMultiuser()) {
			Intent userSelectionAction = new Intent(this, PasswordEntryDialog.class);
			// The chosen user comes back through onActivityResult as the "user" extra, which then
			// continues with menuSelect.
			startActivityForResult(userSelectionAction, 19);

		} else {
			String customerId = AppConfig.getString("customerId");
			// With no stored customer id the current user is left as it was.
			if (StringUtils.isNotEmpty(customerId)) {
				User user = DataProvider.get(getApplicationContext()).getUserById(customerId);
				OroApplication.getInstance().setCurrentUser(user);
			}
			menuSelect();
		}
	}

	private NavItem getSelectedOrderType(String tvid) {
		// Linear search by id string; returns null for a missing or empty list or when no id
		// matches.
		if (orderTypes == null || orderTypes.isEmpty()) return null;
		for (NavItem menu : orderTypes) {
			if (menu.getId().equals(tvid)) {
				return menu;
			}
		}
		return null;
	}

	private void loadOrderTypes() {

		boolean isUnregister = OroApplication.getInstance().getStore() == null;
		// Without a store the user goes to login and this activity finishes; orderTypes keeps its
		// previous value.
		if (isUnregister) {
			goToLoginView();
			return;
		}

		List<OrderType> orderTypesList = OroApplication.getInstance().getOrderTypes();
		// An empty list also leaves orderTypes untouched, so it can still be null when
		// updateAdapter runs.
		if (orderTypesList == null || orderTypesList.isEmpty()) return;

		orderTypes = new ArrayList<NavItem>();

		// A single order type is shown under the generic new-order label instead of its own name.
		if (orderTypesList.size() == 1) {
			OrderType type = orderTypesList.get(0);
			orderTypes.add(new NavItem(type.getId(), getString(R.string.New_Order)));
		} else {
			for (OrderType type : orderTypesList) {
				orderTypes.add(new NavItem(type.getId(), type.getName()));
			}
		}
		// Ids "0", "1" and "2" are matched by goForOrder before any order-type lookup, so an order
		// type using one of these ids would open the fixed screen instead.
		orderTypes.add(new NavItem("0", Messages.getString(HomeViewActivity.this,R.string.Orders)));
		orderTypes.add(new NavItem("1", "Drawer status"));
		orderTypes.add(new NavItem("2", "Settings"));

		// The list always holds at least four items. For example, 3 order types plus 3 fixed items
		// give 6, so 3 columns; 1 type gives 4, so 2 columns. Only 10 or more items reach the
		// default, which in landscape puts every item in one row.
		switch (orderTypes.size()) {
			case 9:
			case 8:
				gridView.setNumColumns(4);
				break;
			case 7:
			case 6:
				gridView.setNumColumns(3);
				break;
			case 5:
			case 4:
				gridView.setNumColumns(2);
				break;
			default:
				gridView.setNumColumns(isLandscapeMode() ? orderTypes.size() : 2);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * <pre>
	 * Checks if new version is available and shows dialog to update.
	 * </pre>
	 */
	public void initInAppUpdate() {
		// The update query runs only while the shared wrapper holds no manager.
		if (updateManagerWrapper.getAppUpdateManager() == null) {
			showUpdateDialog();
		}
	}

	public void showUpdateDialog() {
		// Rotation stays locked until unlockScreenOrientation runs, either from the listeners
		// below or through the UnlockScreen callback this activity implements.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		AppUpdateManager appUpdateManager = updateManagerWrapper.getAppUpdateManager();
		if (appUpdateManager == null) {
			appUpdateManager = updateManagerWrapper.createAppUpdateManager(HomeViewActivity.this);
		}

		// Requests the update info and shows the update dialog when an update is available; with no
		// update, or when the request fails, rotation is released at once.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
				DialogUpdateFragment dialogFragment = new DialogUpdateFragment();
				dialogFragment.show(getSupportFragmentManager(), "Update");
			} else {
				unlockScreenOrientation();
			}
		}).addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				unlockScreenOrientation();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			updateUI();
			// If any of the three stored values (email, customer id, store id) is empty, the user
			// goes to login and this activity finishes.
			if (StringUtils.isEmpty(AppConfig.getString("user_email")) || StringUtils.isEmpty(AppConfig.getString("customerId")) || StringUtils.isEmpty(AppConfig.getString("store_id"))) {
				goToLoginView();
			} else {
				checkGuestModeLastOrderType();
			}
			((Button) findViewById(R.id.btnLogout)).setVisibility(View.GONE);
			TextView textView = (TextView) findViewById(R.id.lblTerminal);
			if (textView != null) {
				textView.setText(Messages.getString(getApplicationContext(), R.string.Terminal) + " " + OroApplication.getInstance().getTerminal().getDisplayName());
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void goToLoginView() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		// CLEAR_TOP together with finish keeps this screen off the back stack behind login.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void updateUI() {
		// loadOrderTypes must fill orderTypes before updateAdapter hands the list to the adapter.
		loadOrderTypes();
		updateAdapter();
		updateStoreData();
	}

	private void checkGuestModeLastOrderType() {
		if (OroApplication.isGuestMode()) {
			String orderTypeName = AppConfig.getString("order_type", "");
			// In guest mode an empty stored order type ends guest mode; otherwise the order screen
			// opens directly with that type.
			if (StringUtils.isEmpty(orderTypeName)) {
				OroApplication.setGuestMode(false);
			} else {
				OroApplication.getInstance().setHomeView(OrderView.class);
				OrderController.getInstance().setSelectedOrderType(OroApplication.getInstance().getOrderType(orderTypeName));
				startActivity(new Intent(getApplicationContext(), OrderView.class));
			}
		}
	}

	private void updateStoreData() {
		TextView lblStoreName = (TextView) findViewById(R.id.lblStoreName);
		Store store = OroApplication.getInstance().getStore();
		// A missing store shows an empty label instead of failing.
		String storeName = store != null ? store.getName() : "";
		lblStoreName.setText(storeName);
		
		updateStatus();
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			// Sends the launcher's home intent; this activity is not finished.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getString(R.string.Press_Again_To_Exit), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	private void updateAdapter() {
		// Passes the current list, which may be null when no order types were loaded.
		adapter.setNavItems(orderTypes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results from any request stop here.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// showInputDialog uses the input type as the request code, so password dialog results stop
		// here.
		if (requestCode == InputActivity.INPUT_PASSWORD) {
			return;
		}
		// Request code 101 is only logged; it then falls through like any other result.
		if (requestCode == 101) {
			Log.d("Data", "Request code " + requestCode);
		}
		// Results such as request 19 from PasswordEntryDialog continue here; with no "user" extra
		// nothing more happens.
		User user = (User) data.getSerializableExtra("user");
		if (user == null) return;
		OroApplication.getInstance().setCurrentUser(user);
		try {
			menuSelect();
		} catch (SQLException e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * <pre>
	 * Handles the menu item selection by user
	 * </pre>
	 */
	private void menuSelect() throws SQLException {
		goForOrder();

	}

	private void goForOrder() throws SQLException {
		if (selectedMenu == null) {
			return;
		}
		OroApplication app = OroApplication.getInstance();
		// "0" clocks in and makes the switchboard the home view before leaving; "1" and "2" open
		// their screens without a clock-in.
		if (selectedMenu.getId().equals("0")) {
			app.doClockIn(this);
			app.setHomeView(SwitchboardViewActivity.class);
			backToHome(SwitchboardViewActivity.class, false);
			finish();
		} else if (selectedMenu.getId().equals("1")) {
			open(DrawerStatusActivity.class);
		} else if (selectedMenu.getId().equals("2")) {
			open(SettingListActivity.class);
		} else {
			app.doClockIn(this);
			OrderType orderType = OroApplication.getInstance().getOrderType(selectedMenu.getId());

			// Order types that ask for table selection use the floor view as the home view; others
			// go straight to the order screen.
			if (orderType.isShowTableSelection()) {
				app.setHomeView(getFloorViewActivityClass());
			} else {
				app.setHomeView(OrderView.class);
			}
			orderTypeSelected(orderType, false);
		}

	}
	@Override
	public void unlockScreenOrientation() {
		// FULL_SENSOR lets the screen follow the device sensor again after the lock set in
		// showUpdateDialog.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}
}
