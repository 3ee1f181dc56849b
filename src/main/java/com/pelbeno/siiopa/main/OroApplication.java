/*
 * Holds process-wide state for the point-of-sale app, mostly reached through the static instance:
 * the signed-in user, store, outlet, terminal, cached order types, menu lists, and view and tab
 * selections. Store, terminal and order types are loaded lazily from DataProvider or DAOs when the
 * cached value is missing, and clearCacheData resets the menu, order type and shift caches.
 * onCreate assigns the instance, starts the MQTT client, registers the connectivity receiver,
 * loads AppConfig and applies the saved language. The notify methods send broadcasts through a
 * given context or, failing that, the stored current context.
 */
package com.pelbeno.siiopa.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.activity.AdvancedFloorViewActivity;
import com.pelbeno.siiopa.activity.FloorViewActivity;
import com.pelbeno.siiopa.activity.LoginActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.language.Language;
import com.pelbeno.siiopa.message.ConnectionReceiver;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.OrderTypeDAO;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.print.PosPrinter;
import com.pelbeno.siiopa.service.OroMqttClient;
import com.pelbeno.siiopa.sync.DataDownloader;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.ShiftUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OroApplication extends Application {

	/**
	 * Set to the running application in onCreate; getInstance creates a new object only while this
	 * is still null.
	 */
	private static OroApplication instance;
	private User currentUser;

	/**
	 * Fallback sender for the notify methods and the value getPosWindow returns; it stays null
	 * until a caller sets it.
	 */
	private Context currentContext;

	/**
	 * Cache for getStore; while it is null, getStore repeats the lookup on every call and
	 * getStoreInfo shows a placeholder.
	 */
	private Store store;
	private Outlet outlet;
	/**
	 * Cleared by the language dialog before it restarts the home screen.
	 */
	private Class homeView;

	private Terminal currentTerminal;

	private boolean systemInitialized;
	private boolean viewInitialized;
	private boolean developmentMode = false;
	private List<OrderType> orderTypes;
	private boolean connected = false;
	private List<MenuCategory> menuCategories;
	private List<MenuGroup> selectedMenuGroups;

	private List<MenuItem> selectedMenuItems;

	private String selectedGroupId;
	private String selectedCategoryId;

	private Class currentView;
	private boolean runningOnForeground;
	private List<InventoryLocation> inventoryLocations;

	private PosPrinter printer;

	private int selectedTabIndex;
	private boolean initialized;
	private int currentTabPosition;

	private boolean clearTopActivities = false;
	private String homeViewName;

	private List<Shift> shifts;

	public static boolean isGuestMode() {
		return AppConfig.isGuestMode();
	}

	public static void setGuestMode(boolean guestMode) {
		AppConfig.setGuestMode(guestMode);
	}

	public static String getCurrentLanguage() {
		return AppConfig.getString("language", "");
	}

	/**
	 * Returns the display name of the saved language code, and an empty code means the device
	 * default locale. A code with a dash, with or without an "r" before the region, is split into
	 * language and region, so "pt-rBR" and "pt-BR" both give ["pt", "BR"]. A code ending in a
	 * dash, such as "pt-", yields no region element, and the resulting exception returns an empty
	 * string.
	 */
	public static String getCurrentLanguageDisplay() {
		String language = getCurrentLanguage();
		Locale locale = null;
		try {
			if (language.equals("")) {
				locale = Locale.getDefault();
			} else {
				if (language.contains("-r") || language.contains("-")) {
					String[] split = language.split("\\-(r)?");
					locale = new Locale(split[0], split[1]);
				} else {
					locale = new Locale(language);
				}

			}
			return locale != null ? locale.getDisplayLanguage() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Always 5 × 1000 = 5000.
	 */
	public static Integer getSyncRepeatAfter() {
		int period = 5;
		return 1000 * period;
	}

	public static synchronized OroApplication getInstance() {
		if (instance == null) {
			instance = new OroApplication();
		}
		return instance;
	}

	public static void setInstance(OroApplication applink) {
		instance = applink;
	}

	public static User getCurrentUser() {
		return getInstance().currentUser;
	}

	/**
	 * Picks the floor screen class from the advance floor mode flag in AppConfig.
	 */
	public static Class getFloorView() {
		if (!AppConfig.isAdvanceFloorMode()) {
			return FloorViewActivity.class;
		} else {
			return AdvancedFloorViewActivity.class;
		}
	}

	public void setCurrentUser(User user) {
		currentUser = user;
	}

	public static Outlet getOutlet() {
		return getInstance().outlet;
	}

	public void setOutlet(Outlet outlet) {
		this.outlet = outlet;
	}

	public static Context getPosWindow() {
		return getInstance().getCurrentContext();
	}

	/**
	 * Sends an implicit broadcast with the update action and no extras, so the context passed in
	 * must be non-null.
	 */
	public static void broadcastToUpdateData(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.pelbeno.siiopa.update");
		context.sendBroadcast(intent);
	}

	public int getCurrentTabPosition() {
		return currentTabPosition;
	}

	public void setCurrentTabPosition(int currentTabPosition) {
		this.currentTabPosition = currentTabPosition;
	}

	public boolean isClearTopActivities() {
		return clearTopActivities;
	}

	public void setClearTopActivities(boolean clearTopActivities) {
		this.clearTopActivities = clearTopActivities;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		OroMqttClient.create(this);
		// Wi-Fi coming back resubscribes to the store's topic; since Android 7 the connectivity broadcast reaches only
		// receivers registered at run time.
		registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The language chosen in the settings, read from the preferences that no screen has loaded yet.
		new AppConfig(this);
		Language.setFromPreference(this, "language");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void start() {
		initializeSystem();
	}

	/**
	 * Checks only the cached field, so the dots are shown until setStore or refreshStore fills it,
	 * even if getStore could find the store.
	 */
	public String getStoreInfo() {
		if (store == null) {
			return ".......";
		} else {
			return getStore().getName();
		}
	}

	public Class getHomeView() {
		return homeView;
	}

	public void setHomeView(Class homeView) {
		this.homeView = homeView;
	}

	/**
	 * The flag is set only after DataProvider initialization returns, so a failure logged below
	 * leaves it false and the next call tries again.
	 */
	public void initializeSystem() {

		if (isSystemInitialized()) {
			return;
		}

		try {
			DataProvider.get().initialize();
			if (!viewInitialized) {
				viewInitialized = true;
			}
			setSystemInitialized(true);
		} catch (Exception e) {
			// initialization failed; the system stays uninitialized
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * An empty list counts as not loaded, so when no order types exist the DAO is queried on every
	 * call.
	 */
	public List<OrderType> getOrderTypes() {
		if (orderTypes == null || orderTypes.isEmpty()) {
			orderTypes = OrderTypeDAO.getInstance().findAllOrderTypes();
		}
		return orderTypes;
	}

	public void setOrderTypes(List<OrderType> orderTypes) {
		this.orderTypes = orderTypes;
	}

	public boolean isSystemInitialized() {
		return systemInitialized;
	}

	public void setSystemInitialized(boolean systemInitialized) {
		this.systemInitialized = systemInitialized;
	}

	/**
	 * The looked-up store is returned without being cached, so each call made while the field is
	 * null repeats the lookup by the saved store_id.
	 */
	public Store getStore() {
		if (store != null) {
			return store;
		}
		String storeId = AppConfig.getString("store_id");
		return DataProvider.get().getStore(storeId);
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	public boolean isPriceIncludesTax() {
		Store restaurant = getStore();
		if (restaurant == null)
			return false;
		return POSUtil.getBoolean(restaurant.isItemPriceIncludesTax());
	}

	/**
	 * An id of -1 marks a terminal not yet known, so it is replaced by the one DataProvider
	 * reports as current.
	 */
	public Terminal getTerminal() {
		if (currentTerminal == null || currentTerminal.getId().intValue() == -1) {
			currentTerminal = DataProvider.get().getCurrentTerminal();
			return currentTerminal;
		}
		return currentTerminal;
	}

	/**
	 * Compares the argument with each order type's id and returns the first match, or null when
	 * nothing matches or the list is null.
	 */
	public OrderType getOrderType(String orderTypeName) {
		List<OrderType> orderTypes2 = getOrderTypes();
		if (orderTypes2 == null) {
			return null;
		}
		for (OrderType orderType : orderTypes2) {
			if (orderType.getId().equals(orderTypeName)) {
				return orderType;
			}
		}
		return null;
	}

	public Context getCurrentContext() {
		return currentContext;
	}

	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}

	public void setCurrentTerminal(Terminal currentTerminal) {
		this.currentTerminal = currentTerminal;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Requires a terminal already set, since its id is used to reload it through the data provider
	 * for the current context.
	 */
	public Terminal refreshAndGetTerminal() {
		currentTerminal = DataProvider.get(getCurrentContext()).getTerminal(currentTerminal.getId());
		return currentTerminal;
	}

	/**
	 * Never returns null: an empty list is created on first use, and setMenuCategories refills it.
	 */
	public List<MenuCategory> getMenuCategories() {
		if (menuCategories == null) {
			menuCategories = new ArrayList<MenuCategory>();
		}
		return menuCategories;
	}

	/**
	 * Always starts with a synthetic "All" category with id "-1" and the very low sort order
	 * -100000, then appends the given categories. Passing null or an empty list leaves just that
	 * one entry.
	 */
	public void setMenuCategories(List<MenuCategory> menuCategories) {
		this.menuCategories = new ArrayList<MenuCategory>();

		MenuCategory allCategory = new MenuCategory("-1");
		allCategory.setName("All");
		allCategory.setSortOrder(-100000);
		this.menuCategories.add(allCategory);

		if (menuCategories != null && menuCategories.size() > 0) {
			this.menuCategories.addAll(menuCategories);
		}
	}

	public List<MenuGroup> getSelectedMenuGroups() {
		return selectedMenuGroups;
	}

	public void setSelectedMenuGroups(List<MenuGroup> selectMenuGroups) {
		this.selectedMenuGroups = selectMenuGroups;
	}

	public List<MenuItem> getSelectedMenuItems() {
		return selectedMenuItems;
	}

	public void setSelectedMenuItems(List<MenuItem> selectedMenuItems) {
		this.selectedMenuItems = selectedMenuItems;
	}

	public String getSelectedCategoryId() {
		return selectedCategoryId;
	}

	public void setSelectedCategoryId(String string) {
		this.selectedCategoryId = string;
	}

	public String getSelectedGroupId() {
		return selectedGroupId;
	}

	public void setSelectedGroupId(String selectedGroupId) {
		this.selectedGroupId = selectedGroupId;
	}

	public Class getCurrentView() {
		return currentView;
	}

	public void setCurrentView(Class currentView) {
		this.currentView = currentView;
	}

	public boolean isRunningOnForeground() {
		return runningOnForeground;
	}

	public void setRunningOnForeground(boolean runningOnForeground) {
		this.runningOnForeground = runningOnForeground;
	}

	public List<InventoryLocation> getInventoryLocations() {
		return inventoryLocations;
	}

	public void setInventoryLocations(List<InventoryLocation> inventoryLocations) {
		this.inventoryLocations = inventoryLocations;
	}

	public PosPrinter getPrinter() {
		return printer;
	}

	public void setPrinter(PosPrinter printer) {
		this.printer = printer;
	}

	public int getSelectedTabIndex() {
		return selectedTabIndex;
	}

	public void setSelectedTabIndex(int selectedTabIndex) {
		this.selectedTabIndex = selectedTabIndex;
	}

	/**
	 * Passes a null context, so the broadcast goes through the current context.
	 */
	public void notifyKitchenPrinted(Ticket ticket, List<TicketItem> orderItems) {
		notifyKitchenSent(ticket, orderItems, null);
	}

	/**
	 * Item ids are attached only when the list has items, so an empty or null list sends no
	 * ticketItemIds extra. The broadcast goes through the given context, else the current context,
	 * and is skipped when both are null.
	 */
	public void notifyKitchenSent(Ticket ticket, List<TicketItem> orderItems, Context context) {
		Intent intent = new Intent("com.pelbeno.android.KITCHEN_SENT_ACTION");
		intent.putExtra("ticketId", ticket.getId());

		ArrayList<String> ticketItemIds = new ArrayList<String>();
		if (orderItems != null && orderItems.size() > 0) {
			for (TicketItem orderItem : orderItems) {
				ticketItemIds.add(orderItem.getId());
			}
			intent.putExtra("ticketItemIds", ticketItemIds);
		}

		context = context != null ? context : getCurrentContext();

		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	public void notifyDataUpdated(Context context, Integer messageType, ArrayList<String> dataList) {
		Intent intent = new Intent("com.pelbeno.android.UPDATE_VIEW");
		intent.putExtra("messageType", messageType);

		if (dataList != null) {
			intent.putStringArrayListExtra("data", dataList);
		}

		context = context != null ? context : getCurrentContext();

		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Stores the boolean under "messageType", the key the integer form of notifyDataUpdated uses
	 * on its own action; an exception contributes only its message.
	 */
	public void notifyKDSDataUpdated(Context context, boolean updateDatabase, Exception e) {
		Intent intent = new Intent("com.pelbeno.android.kds.UPDATE_VIEW");
		intent.putExtra("messageType", updateDatabase);
		if (e != null) {
			intent.putExtra("exception", e.getMessage());
		}

		context = context != null ? context : getCurrentContext();

		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Reuses the kitchen-sent action, marked by the updateData extra instead of a ticket id; any
	 * failure is logged rather than thrown.
	 */
	public void notifyDataUpdated() {
		try {
			Intent intent = new Intent("com.pelbeno.android.KITCHEN_SENT_ACTION");
			intent.putExtra("updateData", true);

			if (getCurrentContext() == null)
				return;

			getCurrentContext().sendBroadcast(intent);
		} catch (Exception e) {
		    PosLog.error(getClass(), e);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getHomeViewName() {
		// Returns an empty string in place of null.
		return homeViewName == null ? "" : homeViewName;
	}

	public void setHomeViewName(String homeWindowName) {
		this.homeViewName = homeWindowName;
	}

	/**
	 * True only when more than one active user exists.
	 */
	public boolean isEnableMultiuser() {
		List<User> activeUsers = DataProvider.get().getActiveUsers();
		return activeUsers != null && !activeUsers.isEmpty() && activeUsers.size() > 1;
	}

	/**
	 * Besides the in-memory caches, blanks the stored user_email and customerId settings.
	 */
	public void clearCache() {
		clearCacheData();
		AppConfig.put("user_email", "");
		AppConfig.put("customerId", "");
	}

	/**
	 * Afterwards getOrderTypes reloads from the DAO on its next call, and getMenuCategories
	 * returns a list holding only the "All" entry, not null.
	 */
	public void clearCacheData() {
		setOrderTypes(null);
		setMenuCategories(null);
		setSelectedCategoryId(null);
		setSelectedGroupId(null);
		setSelectedMenuGroups(null);
		setShifts(null);
		setSelectedMenuItems(null);
	}

	public List<Shift> getShifts() {
		return shifts;
	}

	public void setShifts(List<Shift> shifts) {
		this.shifts = shifts;
	}

	public void setSyncRepeatAfter(int intValue) {
	}

	/**
	 * Clears the user, caches and stored identifiers and unsubscribes every MQTT topic before
	 * opening the login screen, so no session data remains when it opens.
	 */
	public void doSignout(Context context) {
		OroApplication.getInstance().setCurrentUser(null);
		OroApplication.getInstance().clearCache();
		OroMqttClient inst = OroMqttClient.create(context);
		inst.unsubscribeAll();

		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * Reads ActivityThread's private mActivities map by reflection and returns the activity of the
	 * first record, in map iteration order, whose paused flag is false. It returns null when the
	 * map is null, no record is unpaused, or any reflective step fails, and logs that failure.
	 */
	public static Activity getFocusedWindow() {
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
			if (activities == null)
				return null;
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		} catch (Exception e) {
			PosLog.error(DataDownloader.class, e);
		}
		return null;
	}

	/**
	 * Needs a signed-in user and does nothing if that user is already clocked in. Otherwise it
	 * clocks in with the current shift, the terminal from getTerminal (which may reload it) and
	 * the present time.
	 */
	public void doClockIn(Activity parentFragment) throws SQLException {

		User currentUser = getCurrentUser();
		if (currentUser.isClockedIn()) {
			return;
		}

		Shift currentShift = ShiftUtil.getCurrentShift();

		Calendar time = Calendar.getInstance();

		currentUser.doClockIn(parentFragment, getInstance().getTerminal(), currentShift, time);
	}

	/**
	 * Replaces the cached store unconditionally, so getStore and getStoreInfo use the new value
	 * from then on.
	 */
	public void refreshStore() {
		store = StoreDAO.getRestaurant();
	}

	public static String getTitle() {
		return "";
	}
}
