package com.pelbeno.siiopa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.adapter.DrawerListAdapter;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.OptionDialog;
import com.pelbeno.siiopa.dialog.UpdateProgressDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.service.OroConnectionService;
import com.pelbeno.siiopa.service.OroMqttClient;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Parent of the app's screens. The layout of getContentViewId fills the screen inside a navigation
 * drawer (opened by drawerActionPerformed), the window has no title bar of its own, and the
 * connection status and data refresh broadcasts reach a screen once it registers for them.
 */
public abstract class BaseViewActivity extends AppCompatActivity {

	private static final String ACTION_CONNECTION = "com.pelbeno.siiopa.connection.string";
	private static final String ACTION_UPDATE = "com.pelbeno.siiopa.update";

	private DrawerLayout drawerLayout;
	private View drawerPane;
	private DrawerListAdapter drawerListAdapter;

	/**
	 * The store this screen was built for; a different one on resume counts as a store change.
	 */
	private String storeId;
	private boolean connecting;

	private BroadcastReceiver connectionReceiver;
	private BroadcastReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new com.pelbeno.siiopa.util.UncaughtExceptionHandler(this));
		// Each screen brings its own header (or SimpleViewActivity's), so the window has none.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_view);
		getLayoutInflater().inflate(getContentViewId(), (ViewGroup) findViewById(R.id.contentFrame));
		storeId = AppConfig.getString(AppConfig.STORE_ID);
		initDrawer();
	}

	public abstract int getContentViewId();

	/**
	 * Id of the drawer item shown as selected while this screen is open; 0 selects none.
	 */
	public int getNavigationMenuItemId() {
		return 0;
	}

	/**
	 * Makes the layout's Toolbar (id toolbar), if it has one, the action bar with an up arrow that
	 * goes back.
	 */
	public void initToolbar(AppCompatActivity activity) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		if (toolbar == null) {
			return;
		}
		activity.setSupportActionBar(toolbar);
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OroApplication.getInstance().setCurrentView(getClass());
		String currentStoreId = AppConfig.getString(AppConfig.STORE_ID);
		if (!Objects.equals(storeId, currentStoreId)) {
			storeId = currentStoreId;
			storeChanged();
		}
	}

	@Override
	protected void onDestroy() {
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Called on resume when another store has been signed in since this screen was built.
	 */
	protected void storeChanged() {
		reloadData();
	}

	/**
	 * Refreshes what every screen shares: the drawer.
	 */
	public void reloadData() {
		updateDrawerView();
	}

	/**
	 * Follows the connection broadcasts (MQTT availability and the server check) with updateStatus.
	 */
	public void registerConnection() {
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connecting = intent.getIntExtra("connectionStatus", OroConnectionService.NOT_CONNECTED) == OroConnectionService.CONNECTING;
				updateStatus();
			}
		};
		register(connectionReceiver, ACTION_CONNECTION);
	}

	/**
	 * Reloads this screen's data whenever tickets or other data are updated elsewhere.
	 */
	public void regiserToRefreshableView() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloadData();
			}
		};
		register(refreshReceiver, ACTION_UPDATE);
	}

	private void register(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public void startOroConnectionService() {
		startService(new Intent(this, OroConnectionService.class));
	}

	/**
	 * Shows in the drawer whether the terminal reaches the server or the message service.
	 */
	public void updateStatus() {
		TextView lblStatus = findViewById(R.id.lblConnectionStatus);
		if (connecting) {
			lblStatus.setText(R.string.connection_connecting);
			lblStatus.setTextColor(Color.DKGRAY);
			return;
		}
		boolean online = OroApplication.getInstance().isConnected()
				|| OroMqttClient.create(getApplicationContext()).isServiceAvailable();
		lblStatus.setText(online ? R.string.connection_online : R.string.connection_offline);
		lblStatus.setTextColor(online ? Color.rgb(0, 128, 0) : Color.RED);
	}

	private void initDrawer() {
		drawerLayout = findViewById(R.id.drawerLayout);
		drawerPane = findViewById(R.id.drawerPane);
		// The drawer opens only through drawerActionPerformed, never by a swipe over the screen.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		findViewById(R.id.btnCloseDrawer).setOnClickListener(v -> back(v));

		drawerListAdapter = new DrawerListAdapter(this, new ArrayList<NavItem>());
		ListView drawerList = findViewById(R.id.drawerList);
		drawerList.setAdapter(drawerListAdapter);
		drawerList.setOnItemClickListener((parent, view, position, id) -> {
			drawerLayout.closeDrawer(drawerPane);
			navigationItemSelected((NavItem) drawerListAdapter.getItem(position));
		});
	}

	public void drawerActionPerformed() {
		if (drawerLayout.isDrawerOpen(drawerPane)) {
			drawerLayout.closeDrawer(drawerPane);
		} else {
			updateDrawerView();
			updateStatus();
			drawerLayout.openDrawer(drawerPane);
		}
	}

	/**
	 * Closes the navigation drawer.
	 */
	public void back(View view) {
		drawerLayout.closeDrawer(drawerPane);
	}

	/**
	 * Fills the drawer header (store, user) and its menu; the orders and logout need a user.
	 */
	public void updateDrawerView() {
		Store store = OroApplication.getInstance().getStore();
		((TextView) findViewById(R.id.lblDrawerStoreName)).setText(store != null ? store.getName() : "");
		User user = OroApplication.getCurrentUser();
		((TextView) findViewById(R.id.lblDrawerUserName)).setText(user != null ? user.getFullName() : "");

		ArrayList<NavItem> items = new ArrayList<>();
		if (user != null) {
			items.add(new NavItem(NavItem.MENU_MY_ORDERS, getString(R.string.Orders)));
		}
		items.add(new NavItem(NavItem.MENU_CUSTOMER, getString(R.string.Customers)));
		items.add(new NavItem(NavItem.MENU_DRAWER, getString(R.string.Cash_Drawer)));
		items.add(new NavItem(NavItem.MENU_SYNC, getString(R.string.menu_sync)));
		items.add(new NavItem(NavItem.MENU_SETTING, getString(R.string.Settings)));
		if (user != null) {
			items.add(new NavItem(NavItem.MENU_LOGOUT, getString(R.string.Logout)));
		}
		items.add(new NavItem(NavItem.MENU_SIGN_OUT, getString(R.string.menu_sign_out)));
		String selectedId = String.valueOf(getNavigationMenuItemId());
		for (NavItem item : items) {
			item.setSelected(item.getId().equals(selectedId));
		}
		drawerListAdapter.setItems(items);
	}

	private void navigationItemSelected(NavItem item) {
		switch (item.getId()) {
			case NavItem.MENU_MY_ORDERS:
				OroApplication.getInstance().setHomeView(SwitchboardViewActivity.class);
				backToHome(SwitchboardViewActivity.class, false);
				break;
			case NavItem.MENU_CUSTOMER:
				open(CustomerViewActivity.class);
				break;
			case NavItem.MENU_DRAWER:
				open(DrawerStatusActivity.class);
				break;
			case NavItem.MENU_SYNC:
				open(UpdateProgressDialog.class);
				break;
			case NavItem.MENU_SETTING:
				open(SettingListActivity.class);
				break;
			case NavItem.MENU_LOGOUT:
				// Clock out, or only log out; either way the user is asked for again on the home
				// screen.
				PosMessageDialog.showClockOutDialog(this, v -> logout());
				break;
			case NavItem.MENU_SIGN_OUT:
				OroApplication.getInstance().doSignout(this);
				finish();
				break;
		}
	}

	private void logout() {
		OrderController.getInstance().resetOrder();
		OroApplication.getInstance().setCurrentUser(null);
		OroApplication.getInstance().setHomeView(null);
		Intent intent = new Intent(this, HomeViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public boolean isLandscapeMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void open(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	/**
	 * Brings the home screen forward, reusing its running instance; removeOldView also closes this
	 * screen.
	 */
	public void backToHome(Class<?> homeView, boolean removeOldView) {
		Intent intent = new Intent(this, homeView);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		if (removeOldView) {
			finish();
		}
	}

	/**
	 * Clears the current order and returns to the home view; with no home view this screen closes.
	 */
	public void goToHomeView() {
		OrderController.getInstance().resetOrder();
		Class homeView = OroApplication.getInstance().getHomeView();
		if (homeView == null) {
			finish();
			return;
		}
		backToHome(homeView, false);
	}

	public Class<? extends BaseViewActivity> getFloorViewActivityClass() {
		return OroApplication.getFloorView();
	}

	/**
	 * Starts an order of the type: from the floor plan when it seats tables, otherwise in the order
	 * view, as far as the store's plan still allows a ticket today.
	 */
	public void orderTypeSelected(OrderType orderType, boolean removeOldView) {
		OrderController.getInstance().setSelectedOrderType(orderType);
		if (orderType.isShowTableSelection()) {
			open(getFloorViewActivityClass());
		} else {
			try {
				TicketDAO.getInstance().checkSubscriptionPlanLimit();
			} catch (StoreSubscriptionException e) {
				PosMessageDialog.showError(this, e.getMessage());
				return;
			}
			Intent intent = new Intent(this, OrderView.class);
			intent.putExtra("tabNo", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		if (removeOldView) {
			finish();
		}
	}

	public void setVisibleSearchView(boolean visible) {
		View searchView = findViewById(R.id.defaultSearchView);
		if (searchView != null) {
			searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The back button (id btnBack) shows only while a ticket opened from a list is being edited.
	 */
	public void updateBackButtonVisibility(boolean visible) {
		View btnBack = findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A ticket that has items but was never saved.
	 */
	public boolean hasUnsavedTicket() {
		Ticket ticket = OrderController.getTicket();
		return StringUtils.isEmpty(ticket.getId()) && !ticket.getTicketItems().isEmpty();
	}

	/**
	 * Offers to save (hold) the unsaved ticket or to discard it before leaving the order.
	 */
	public void showUnsavedTicketActionDialog() {
		OptionDialog dialog = new OptionDialog(getString(R.string.unsaved_ticket_msg), this, v -> {
			String action = ((TextView) v).getText().toString();
			if (action.equals(getString(R.string.Save))) {
				try {
					Ticket ticket = OrderController.getTicket();
					ticket.setClosed(false);
					TicketDAO.getInstance().saveOrUpdateTicket(ticket);
				} catch (Exception e) {
					PosMessageDialog.showError(this, e.getMessage(), e);
					return;
				}
				doBackOut();
			} else if (action.equals(getString(R.string.menu_discard))) {
				doBackOut();
			}
		});
		dialog.setOption1(getString(R.string.Save));
		dialog.setOption2(getString(R.string.menu_discard));
		dialog.setCancelText(getString(R.string.Cancel));
		dialog.show();
	}

	/**
	 * Leaves the current order: it is dropped and the home view comes back.
	 */
	protected void doBackOut() {
		doCancelOrder();
		goToHomeView();
	}

	/**
	 * Drops the order being edited; what was saved of it stays saved.
	 */
	public void doCancelOrder() {
		OrderController.getInstance().resetOrder();
	}
}
