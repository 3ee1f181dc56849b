/*
 * Pulls store data, master tables and tickets from the server into the local database, one table
 * at a time. startDownload first saves the store record, then posts the locally recorded per-table
 * sync times and gets back the list of tables to fetch, and calls downloadData for each of them;
 * startDownloadKDSData walks a fixed list of tables instead. Each table method parses the response
 * rows with Gson, shifts their lastUpdateTime by the measured clock offset, saves them through the
 * DAOs, and records the sync moment as a store property that getLastUpdateTime reads back on the
 * next run. The inherited lastUpdateTime and pValue fields carry state between steps, and each
 * branch sets lastUpdateTime just before issuing that table's get.
 */
package com.pelbeno.siiopa.sync;

import android.app.Activity;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.NotificationType;
import com.pelbeno.siiopa.model.CookingInstruction;
import com.pelbeno.siiopa.model.Currency;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.DataSyncInfo;
import com.pelbeno.siiopa.model.DataUpdateInfo;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.GroupInventoryUnits;
import com.pelbeno.siiopa.model.GroupTaxes;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.InventoryUnit;
import com.pelbeno.siiopa.model.InventoryUnitGroup;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.KitchenTicketItem;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemSize;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.ModifierGroup;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.PizzaCrust;
import com.pelbeno.siiopa.model.PizzaPrice;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.Tax;
import com.pelbeno.siiopa.model.TaxGroup;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.UserType;
import com.pelbeno.siiopa.model.UserWithPermission;
import com.pelbeno.siiopa.model.VoidReason;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.dao.CurrencyDAO;
import com.pelbeno.siiopa.model.dao.CustomerDAO;
import com.pelbeno.siiopa.model.dao.DiscountDAO;
import com.pelbeno.siiopa.model.dao.ImageResourceDAO;
import com.pelbeno.siiopa.model.dao.InventoryUnitDAO;
import com.pelbeno.siiopa.model.dao.InventoryUnitGroupDAO;
import com.pelbeno.siiopa.model.dao.MenuCategoryDAO;
import com.pelbeno.siiopa.model.dao.MenuGroupDAO;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.dao.MenuModifierDAO;
import com.pelbeno.siiopa.model.dao.ModifierGroupDAO;
import com.pelbeno.siiopa.model.dao.OrderTypeDAO;
import com.pelbeno.siiopa.model.dao.OutletDAO;
import com.pelbeno.siiopa.model.dao.ShiftDAO;
import com.pelbeno.siiopa.model.dao.ShopFloorDAO;
import com.pelbeno.siiopa.model.dao.ShopTableDAO;
import com.pelbeno.siiopa.model.dao.ShopTableStatusDAO;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.dao.TaxDAO;
import com.pelbeno.siiopa.model.dao.TaxGroupDAO;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.model.dao.VoidReasonDAO;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.model.util.TerminalUtil;
import com.pelbeno.siiopa.service.OroMqttClient;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.DateUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The table methods share one pattern: parse all rows, call updateTime on the whole list, save
 * each model, then call updateSyncTime. An exception thrown part-way is caught and passed to
 * showError. Rows saved before the failure stay saved, the remaining rows are skipped, and the
 * stored sync time keeps its older value.
 */
public class DataDownloader extends DataRequestHandler {
	/**
	 * Request paths for get and post. The mixed-case values such as MenuCategory, MenuGroup and
	 * MenuItem are also case labels in downloadData, so they must equal the ref strings that come
	 * back in DataSyncInfo, including letter case.
	 */
	private static final String COOKING_INSTRUCTION = "cookingInstruction";
	private static final String MENU_ITEM_SIZE = "menuItemSize";
	private static final String PIZZA_CRUST = "pizzaCrust";
	private static final String PIZZA_PRICE = "pizzaPrice";
	private static final String DISCOUNT = "discount";
	private static final String TERMINAL = "terminal";
	private static final String SHIFT = "shift";
	private static final String MODIFIER_GROUP = "ModifierGroup";
	private static final String MENU_CATEGORY = "MenuCategory";
	private static final String MENU_GROUP = "MenuGroup";
	private static final String SHOP_TABLE_STATUS = "shopTableStatus";
	private static final String CLOSED_TICKETS = "closedTickets";
	private static final String OPEN_TICKETS = "openTickets";
	private static final String TICKET_BY_ID = "ticket";
	/**
	 * The local sync times are posted here, and the reply is parsed into the DataSyncInfo list
	 * that drives startDownload.
	 */
	private static final String DATA_ROW_UPDATE_COUNT = "data/count";
	private static final String ORDER_TYPE = "ordertype";
	private static final String KITCHEN_TICKETS = "kitchenTickets";
	private static final String STORE = "store";
	private static final String OUTLET = "outlet";
	private static final String USER_PERMISSION = "userpermission";
	private static final String USER_TYPE = "usertype";
	private static final String USER = "user";
	private static final String CURRENCY = "currency";
	private static final String TAX = "tax";
	private static final String TAX_GROUP = "taxgroup";
	private static final String SHOP_FLOOR = "shopfloor";
	private static final String SHOP_TABLE = "shoptable";
	private static final String MENU_MODIFIER = "MenuModifier";
	private static final String VOID_REASON = "voidReason";
	private static final String CUSTOMER = "customer";
	private static final String MENU_ITEM = "MenuItem";
	private static final String IMAGE_RESOURCE = "ImageResource";
	private static final String INVENTORY_LOCATION = "inventoryLocation";
	private static final String INVENTORY_UNIT = "inventoryUnit";
	private static final String INVENTORY_UNIT_GROUP = "inventoryUnitGroup";
	private static final String STORE_SESSION = "storeSession";
	private static final String POS_RESPONSE = "posResponse";
	private static final String SHOP_TABLE_TICKETS = "shopTableTickets";
	private static final String FLOORDATA = "floordata";

	/**
	 * Uses the application's current context; otherwise the same as build(Context).
	 */
	public static DataDownloader build() {
		return build(OroApplication.getInstance().getCurrentContext());
	}

	/**
	 * Date conversion is switched on for every downloader made here, so getGsonBuilder passes true
	 * to ServiceUtils unless a caller changes it later.
	 */
	public static DataDownloader build(Context context) {
		DataDownloader req = new DataDownloader();
		req.setCurrentContext(context);
		req.setConvertDate(true);
		return req;
	}

	/**
	 * Server clock reading written into every sync-time property by updateSyncTime. While it is
	 * null, updateSyncTime stores nothing, so no table's sync time moves forward.
	 */
	private Date serverTime;
	/**
	 * Milliseconds the server clock is ahead of this device, negative when it is behind. A value
	 * of zero makes updateTime return without touching any timestamp.
	 */
	private long clientTimeOffset;

	/**
	 * Derives the offset from one pair of readings. Example: the server reports 10:00:05.000 while
	 * the device reads 10:00:00.000, giving 5000 ms, which updateTime later subtracts from each
	 * downloaded timestamp.
	 */
	public void setServerTimeAndLocalTime(Date serverTime, Date localTime) {
		this.serverTime = serverTime;
		this.clientTimeOffset = serverTime.getTime() - localTime.getTime();

	}

	/**
	 * A fresh builder is returned on each call, configured by ServiceUtils according to the
	 * convertDate flag.
	 */
	private GsonBuilder getGsonBuilder() {
		return ServiceUtils.getGsonBuilder(convertDate);
	}

	@Override
	public void setConvertDate(boolean convertDate) {
		this.convertDate = convertDate;
	}

	/**
	 * Progress step that downloadData adds to pValue for each table; startDownload computes it
	 * once per run.
	 */
	private int incrmt;

	/**
	 * A starting progress of 0 gives a step of 1 per table, because 0 divided by the table count
	 * is raised to 1.
	 */
	public int startDownload(ProgressObserver observer) throws SQLException {
		return startDownload(observer, 0);
	}

	/**
	 * Returns the progress value it was given on every path, so the result does not reflect how
	 * many tables were downloaded or whether any failed.
	 */
	public int startDownload(ProgressObserver observer, int progress)
			throws SQLException {
		this.observer = observer;

		// The store is fetched with lastUpdateTime cleared before anything else, and a sync error
		// at this step ends the run before any table list is requested.
		DataProvider context = new DataProvider(this.context);
		lastUpdateTime = null;
		JSONObject json = get(STORE);
        saveOrUpdateStores(json, context);
		if (super.hasSyncError())
			return progress;

		PosLog.info(getClass(), "=======================Checking for download=================");
		// Null, from a failed request or a parse failure, and an empty list both end the run here
		// without reinitialising the provider or starting the messaging service.
		List<DataSyncInfo> dataSyncInfos = getDataSyncInfos();
		if (dataSyncInfos == null || dataSyncInfos.isEmpty()) {
			observer.log(progress, "Nothing to download. Everything is up to date.");
			return progress;
		}
        PosLog.info(getClass(), dataSyncInfos.size() + " table data found to update");
        for (DataSyncInfo dataInfo : dataSyncInfos) {
            PosLog.info(getClass(), "Table - " + dataInfo.getRef() + ": " + dataInfo.getRowCount());
        }
		PosLog.info(getClass(), "=======================Starting Download=======================");

		// Example: progress 100 across 25 tables gives a step of 4; progress 10 across 25 tables
		// gives 0, which is raised to 1 so the bar still moves.
		incrmt = progress / dataSyncInfos.size();
		if(incrmt == 0) incrmt = 1;
		
		// A failure in one table is reported through error and the loop moves on, so later tables
		// still download.
		for (DataSyncInfo dataInfo : dataSyncInfos) {
			try {
				downloadData(observer, dataInfo);
			} catch (Exception e) {
				error(dataInfo.getRef(), "failed", e);
			}
		}

		// The provider is reinitialised first, so the messaging client finds the current outlet (on the
		// first sync nothing has loaded it yet). The messaging service is started only if it is not
		// already running, and listeners are notified with ORDER_TYPE.
		DataProvider.get().initialize();
		if(!OroMqttClient.create(this.context).isServiceAvailable()) {
			OroMqttClient.create(this.context).initMqttService();
		}
		OroApplication.getInstance().notifyDataUpdated(this.context, NotificationType.ORDER_TYPE, null);
		return progress;
	}

	/**
	 * Builds the request that tells the server where each table's last sync left off, and returns
	 * the tables it reports back.
	 */
	private List<DataSyncInfo> getDataSyncInfos() {
		try {
			List<DataSyncInfo> syncModelClasses = SyncService
					.getSyncModelClasses();
			DataProvider context = DataProvider.get();
			// Each model class gets its stored sync time, or null when none was recorded or it
			// could not be read; a failure for one class is logged and does not stop the others.
			for (DataSyncInfo syncInfo : syncModelClasses) {
				try {
					Date lastUpdateTime = getLastUpdateTime(syncInfo.getBeanClass(), context);
					syncInfo.setLastUpdateTime(lastUpdateTime);
				} catch (Exception e) {
					PosLog.error(getClass(), e);
				}
			}
			// Response code 1 and this device's UID travel with the class list, and the whole
			// object is sent as JSON in the request parameter.
			PosResponse posResponse = new PosResponse();
			posResponse.setResponseCode(1);
			posResponse.setData(syncModelClasses);
			posResponse.setDeviceId(TerminalUtil.getSystemUID(this.context));
			Map<String, String> params = new HashMap<String, String>();
			params.put("request", ServiceUtils.getAsJsonString(posResponse));
			JSONObject json = post(DATA_ROW_UPDATE_COUNT, params, observer);
			// A null reply means the post failed and is passed on as null.
			if (json == null) {
				return null;
			}
			// No rows in the reply gives an empty list; any error while parsing a row gives null
			// instead of a partial list.
			List<DataSyncInfo> dataInfos = new ArrayList<DataSyncInfo>();
			try {
				JSONArray rows = getJSONArray(json);
				if (rows != null && rows.length() > 0) {
					for (int i = 0; i < rows.length(); i++) {
						JSONObject jsonRow = rows.getJSONObject(i);
						DataSyncInfo dataInfo = getGsonBuilder()
								.create().fromJson(jsonRow.toString(),
										DataSyncInfo.class);
						dataInfos.add(dataInfo);
					}
				}
				return dataInfos;
			} catch (Exception e) {
				return null;
			}
		} catch (Exception exp) {
			PosLog.error(getClass(), exp);
		}
		return null;
	}

	/**
	 * Moves server timestamps onto this device's clock. Only lists whose first element is an
	 * AbstractModel are touched, and rows without a time are skipped. Example: an offset of 5000
	 * and a row stamped 12:00:05.000 give -5000 in the millisecond field, which the lenient
	 * Calendar rolls back to 12:00:00.000.
	 */
	private void updateTime(List<?> list) {
		if (list == null || list.isEmpty())
			return;
		if (!(list.get(0) instanceof AbstractModel))
			return;

		if (clientTimeOffset == 0)
			return;
		Calendar c = Calendar.getInstance();
		for (AbstractModel datamodel : (List<AbstractModel>) list) {
			Date time = datamodel.getLastUpdateTime();
			if (time == null)
				continue;
			c.setTime(time);
			c.set(Calendar.MILLISECOND, (int) (c.get(Calendar.MILLISECOND) - clientTimeOffset));

			datamodel.setLastUpdateTime(c.getTime());
		}
	}

	/**
	 * Joins the table reference and the message into the text passed to showError.
	 */
	private void error(String ref, String msg, Exception e) {
		showError(e, ref + " " + msg);
	}

	/**
	 * The step is added to pValue before the switch, so the progress shown for a table already
	 * includes it. A ref that matches no case downloads nothing and still returns success.
	 */
	public PosResponse downloadData(ProgressObserver observer, DataSyncInfo syncInfo) {
		DataProvider provider = new DataProvider(context);
		JSONObject jsonObject;
		pValue += incrmt;
		String ref = syncInfo.getRef();
		// Each case stores the table's recorded sync time in lastUpdateTime, reports progress,
		// fetches the table and saves it. Labels must match DataSyncInfo.getRef exactly.
		switch (ref) {
            case "Outlet":
                lastUpdateTime = getLastUpdateTime(Outlet.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Outlet)));
                jsonObject = get(OUTLET);
                downloadOutlets(jsonObject, provider);
                break;
            case "OrderType":
                // When no order types are held in memory, lastUpdateTime is cleared and the stored
                // OrderType sync time is not used.
                List<OrderType> orderTypes = OroApplication.getInstance().getOrderTypes();
                if (orderTypes == null || orderTypes.isEmpty())
                    lastUpdateTime = null;
                else
                    lastUpdateTime = getLastUpdateTime(OrderType.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Order_Type)));
                jsonObject = get(ORDER_TYPE);
                downloadOrderTypes(jsonObject, provider);
                break;
            case "UserType":
                // This one ref drives two requests: permissions first, then user types, each with
                // its own sync time and progress message.
                lastUpdateTime = getLastUpdateTime(UserPermission.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.User_permission)));
                jsonObject = get(USER_PERMISSION);
				downloadUserPermission(jsonObject, provider);
                lastUpdateTime = getLastUpdateTime(UserType.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.User_Type)));
                jsonObject = get(USER_TYPE);
				downloadUserTypes(jsonObject, provider);
                break;
            case "User":
                // With no signed-in user the stored User sync time is not used and lastUpdateTime
                // is cleared.
                if (OroApplication.getCurrentUser() == null)
                    lastUpdateTime = null;
                else
                    lastUpdateTime = getLastUpdateTime(User.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.User)));
                jsonObject = get(USER);
                downloadUsers(jsonObject, provider);
                break;
            case "Currency":
                lastUpdateTime = getLastUpdateTime(Currency.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Currency)));
                jsonObject = get(CURRENCY);
				downloadCurrencies(jsonObject, provider);
                break;
            case "Terminal":
                lastUpdateTime = getLastUpdateTime(Terminal.class, provider);
                observer.progress(pValue, getUpdateMsg("Terminal"));
                jsonObject = get(TERMINAL);
				downloadTerminals(jsonObject, provider);
                break;
			case "Shift":
				lastUpdateTime = getLastUpdateTime(Shift.class, provider);
				observer.progress(pValue, getUpdateMsg(context.getString(R.string.Shift)));
				jsonObject = get(SHIFT);
				downloadShifts(jsonObject, provider);
				break;
			case "Tax":
                lastUpdateTime = getLastUpdateTime(Tax.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Tax)));
                jsonObject = get(TAX);
				downloadTaxes(jsonObject, provider);
                break;
            case "TaxGroup":
                lastUpdateTime = getLastUpdateTime(TaxGroup.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Tax_Group)));
                jsonObject = get(TAX_GROUP);
				downloadTaxGroups(jsonObject, provider);
                break;
            case "ShopFloor":
                lastUpdateTime = getLastUpdateTime(ShopFloor.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Shop_Floor)));
                jsonObject = get(SHOP_FLOOR);
				downloadShopFloor(jsonObject, provider);
                break;
            case "ShopTable":
                lastUpdateTime = getLastUpdateTime(ShopTable.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Shop_Table)));
                jsonObject = get(SHOP_TABLE);
				downloadShopTables(jsonObject, provider);
                break;
            case MODIFIER_GROUP:
                lastUpdateTime = getLastUpdateTime(ModifierGroup.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Modifier_Group)));
                jsonObject = get(MODIFIER_GROUP);
				downloadModifierGroups(jsonObject, provider);
                break;
            case MENU_MODIFIER:
                lastUpdateTime = getLastUpdateTime(MenuModifier.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Modifier)));
                jsonObject = get(MENU_MODIFIER);
				downloadModifiers(jsonObject, provider);
                break;
            case "Discount":
                lastUpdateTime = getLastUpdateTime(Discount.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Discount)));
                jsonObject = get(DISCOUNT);
				downloadDiscounts(jsonObject, provider);
                break;
            case "CookingInstruction":
                lastUpdateTime = getLastUpdateTime(CookingInstruction.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Cooking_Instruction)));
                jsonObject = get(COOKING_INSTRUCTION);
				downloadCookingInstructions(jsonObject, provider);
                break;
            case "MenuItemSize":
                lastUpdateTime = getLastUpdateTime(MenuItemSize.class, provider);
                observer.progress(pValue, getUpdateMsg("Menu item size"));
                jsonObject = get(MENU_ITEM_SIZE);
				downloadMenuItemSizes(jsonObject, provider);
                break;
            case "PizzaCrust":
                lastUpdateTime = getLastUpdateTime(PizzaCrust.class, provider);
                observer.progress(pValue, getUpdateMsg("Pizza crust"));
                jsonObject = get(PIZZA_CRUST);
				downloadPizzaCrusts(jsonObject, provider);
                break;
            case "PizzaPrice":
                lastUpdateTime = getLastUpdateTime(PizzaPrice.class, provider);
                observer.progress(pValue, getUpdateMsg("Pizza price"));
                jsonObject = get(PIZZA_PRICE);
				downloadPizzaPrices(jsonObject, provider);
                break;
            case "VoidReason":
                lastUpdateTime = getLastUpdateTime(VoidReason.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Void_Reason)));
                jsonObject = get(VOID_REASON);
				downloadVoidReasons(jsonObject, provider);
                break;
            case "Customer":
                lastUpdateTime = getLastUpdateTime(Customer.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Customer)));
                jsonObject = get(CUSTOMER);
				downloadCustomers(jsonObject, provider);
                break;
            case MENU_CATEGORY:
                lastUpdateTime = getLastUpdateTime(MenuCategory.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Menu_Category)));
                jsonObject = get(MENU_CATEGORY);
				downloadMenuCategories(jsonObject, provider);
                break;
            case MENU_GROUP:
                lastUpdateTime = getLastUpdateTime(MenuGroup.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Menu_Group)));
                jsonObject = get(MENU_GROUP);
				downloadMenuGroup(jsonObject, provider);
                break;
            case MENU_ITEM:
                lastUpdateTime = getLastUpdateTime(MenuItem.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Menu_Item)));
                jsonObject = get(MENU_ITEM);
				downloadMenuItems(jsonObject, provider);
                break;
            case IMAGE_RESOURCE:
                lastUpdateTime = getLastUpdateTime(ImageResource.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Image_Resource)));
                jsonObject = get(IMAGE_RESOURCE);
				downloadImageResource(jsonObject, provider);
                break;
            case "InventoryLocation":
                lastUpdateTime = getLastUpdateTime(InventoryLocation.class, provider);
                observer.progress(pValue,getUpdateMsg(context.getString(R.string.Inventory_Location)));
                jsonObject = get(INVENTORY_LOCATION);
				downloadInventoryLocations(jsonObject, provider);
                break;
            case "InventoryUnit":
                lastUpdateTime = getLastUpdateTime(InventoryUnit.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Inventory_Unit)));
                jsonObject = get(INVENTORY_UNIT);
				downloadInventoryUnits(jsonObject, provider);
                break;
            case "InventoryUnitGroup":
                lastUpdateTime = getLastUpdateTime(InventoryUnitGroup.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Inventory_Unit_Group)));
                jsonObject = get(INVENTORY_UNIT_GROUP);
				downloadInventoryGroups(jsonObject, provider);
                break;
            // Tickets take their own lastUpdateTime and progress message inside downloadTickets.
            case "Ticket":
                downloadTickets(provider);
                break;
            case "ShopTableStatus":
                lastUpdateTime = getLastUpdateTime(ShopTableStatus.class, provider);
                observer.progress(pValue, getUpdateMsg(context.getString(R.string.Shop_Table_Status)));
                jsonObject = get(SHOP_TABLE_STATUS);
				downloadShopTableStatusList(jsonObject, provider);
                break;
			case "StoreSession":
				lastUpdateTime = getLastUpdateTime(StoreSession.class, provider);
				observer.progress(pValue, getUpdateMsg("Store session"));
				jsonObject = get(STORE_SESSION);
				downloadStoreSessions(jsonObject, provider);
				break;
		}

		return PosResponse.success();
	}

	/**
	 * Fixed sequence for the kitchen display: store, outlets, order types, permissions, user
	 * types, users, currencies, terminals and kitchen tickets. serverTime is set from this
	 * device's clock at the start, so the sync times recorded in this run use local time. Returns
	 * null when the store step reports a sync error, success otherwise.
	 */
	public PosResponse startDownloadKDSData(ProgressObserver observer, boolean updateAll) throws SQLException {
		this.observer = observer;
		DataProvider provider = new DataProvider(context);
		serverTime = new Date();
		observer.log(1, context.getString(R.string.Starting_Download));
		JSONObject jsonObject;
		// pValue restarts at 0 and rises by one per step.
		pValue = 0;

		lastUpdateTime = null;
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.Store_Info)));
		jsonObject = get(STORE);
		saveOrUpdateStores(jsonObject, provider);
		if (super.hasSyncError())
			return null;

		lastUpdateTime = getLastUpdateTime(Outlet.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.Outlet)));
		jsonObject = get(OUTLET);
		downloadOutlets(jsonObject, provider);

		List<OrderType> orderTypes = OroApplication.getInstance().getOrderTypes();
		if (orderTypes == null || orderTypes.isEmpty())
			lastUpdateTime = null;
		else
			lastUpdateTime = getLastUpdateTime(OrderType.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.Order_Type)));
		jsonObject = get(ORDER_TYPE);
		downloadOrderTypes(jsonObject, provider);

		lastUpdateTime = getLastUpdateTime(UserPermission.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.User_permission)));
		jsonObject = get(USER_PERMISSION);
		downloadUserPermission(jsonObject, provider);
		lastUpdateTime = getLastUpdateTime(UserType.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.User_Type)));
		jsonObject = get(USER_TYPE);
		downloadUserTypes(jsonObject, provider);

		if (OroApplication.getCurrentUser() == null)
			lastUpdateTime = null;
		else
			lastUpdateTime = getLastUpdateTime(User.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.User)));
		jsonObject = get(USER);
		downloadUsers(jsonObject, provider);

		lastUpdateTime = getLastUpdateTime(Currency.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.Currency)));
		jsonObject = get(CURRENCY);
		downloadCurrencies(jsonObject, provider);

		lastUpdateTime = getLastUpdateTime(Terminal.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.Terminal)));
		jsonObject = get(TERMINAL);
		downloadTerminals(jsonObject, provider);

		// Kitchen tickets are saved here with the overwrite flag set to true.
		lastUpdateTime = getLastUpdateTime(KitchenTicket.class, provider);
		observer.progress(pValue++, getUpdateMsg(context.getString(R.string.Kitchen_Ticket)));
		jsonObject = get(KITCHEN_TICKETS);
		saveOrUpdateKitchenTickets(jsonObject, provider, true);

		// Unlike startDownload, the messaging service is checked before the provider is
		// reinitialised.
		if(!OroMqttClient.create(context).isServiceAvailable()) {
			OroMqttClient.create(context).initMqttService();
		}
		DataProvider.get().initialize();
		return PosResponse.success();
	}

	/**
	 * Example: the reference Outlet becomes the localised Updating text, a space, and outlet in
	 * lower case.
	 */
	private String getUpdateMsg(String reference) {
		return  context.getString(R.string.Updating) + " " + reference.toLowerCase();
	}

	/**
	 * Fetches every outlet with lastUpdateTime cleared and returns them without saving. No rows
	 * gives an empty list, and errors reach the caller as exceptions.
	 */
	public List<Outlet> getOutlets() throws Exception {
		lastUpdateTime = null;
		JSONObject jsonObject = get(OUTLET);
		List<Outlet> outlets = new ArrayList<>();
		JSONArray rows = getJSONArray(jsonObject);
		if (rows != null && rows.length() > 0) {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject jsonRow = rows.getJSONObject(i);
				Outlet outlet = getGsonBuilder().create().fromJson(
						jsonRow.toString(), Outlet.class);
				outlets.add(outlet);
			}
		}
		return outlets;
	}

	/**
	 * Requests ticket/<id>. A null response returns null, while a response that ServiceUtils
	 * cannot turn into a saved ticket throws PosException, so callers can tell a missing response
	 * from a missing ticket.
	 */
	public Ticket syncAndSaveTicketById(String ticketId) throws Exception {
		DataProvider provider = new DataProvider(context);
        JSONObject jsonObject = get(TICKET_BY_ID + "/" + ticketId);
        if(jsonObject != null) {
			Ticket ticket = ServiceUtils.saveOrUpdateTicket(provider, jsonObject, true);
			if (ticket == null)
				throw new PosException("No ticket found!");
			return ticket;
		}
        return null;
	}

	/**
	 * A null response returns before debug, so nothing is logged for it.
	 */
	private void downloadInventoryLocations(JSONObject jsonObject, DataProvider context) {
		if (jsonObject == null)
			return;
		try {
            JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                // All rows are parsed before updateTime so the clock shift is applied to the whole
                // batch, and the sync time is written only after every location has been saved.
                List<InventoryLocation> inventoryLocations = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					InventoryLocation model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), InventoryLocation.class);
					inventoryLocations.add(model);
				}
				updateTime(inventoryLocations);
                for (InventoryLocation model : inventoryLocations) {
                    DataManager.getInstance().saveOrUpdateInventoryLocation(model);
                }
                updateSyncTime(InventoryLocation.class, context);
            }
            debug(rows, getMsg(R.string.Inventory_Location));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Inventory_Location));
        }
    }

	/**
	 * Units are saved through InventoryUnitDAO; the sync time is recorded only when rows arrived.
	 */
	private void downloadInventoryUnits(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<InventoryUnit> inventoryUnits = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					InventoryUnit model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), InventoryUnit.class);
					inventoryUnits.add(model);
                }
				updateTime(inventoryUnits);
                for (InventoryUnit model : inventoryUnits) {
                    InventoryUnitDAO.getInstance().saveOrUpdateInventoryUnit(model);
                }
                updateSyncTime(InventoryUnit.class, context);
            }
            debug(rows, getMsg(R.string.Inventory_Unit));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Inventory_Unit));
        }
    }

	/**
	 * Sessions are saved with the generic createOrUpdate on TerminalDAO, passing StoreSession as
	 * the class.
	 */
	private void downloadStoreSessions(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<StoreSession> sessions = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					StoreSession model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), StoreSession.class);
					sessions.add(model);
				}
				updateTime(sessions);
				for (StoreSession model : sessions) {
					TerminalDAO.getInstance().createOrUpdate(StoreSession.class, model);
				}
				updateSyncTime(StoreSession.class, context);
			}
			debug(rows, "store session");
		} catch (Exception exp) {
			showError(exp, "store session");
		}
	}

	/**
	 * Default path, with the overwrite flag off.
	 */
	private void saveOrUpdateKitchenTickets(JSONObject jsonObject, DataProvider context) {
		saveOrUpdateKitchenTickets(jsonObject, context, false);
	}

	/**
	 * overwrightTicket is passed unchanged to DataManager.saveOrUpdateKitchenTicket;
	 * startDownloadKDSData passes true, the two-argument form false.
	 */
	private void saveOrUpdateKitchenTickets(JSONObject jsonObject, DataProvider provider, boolean overwrightTicket) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<KitchenTicket> kitchenTickets = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					KitchenTicket model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), KitchenTicket.class);
					kitchenTickets.add(model);
				}
				updateTime(kitchenTickets);
				for (KitchenTicket model : kitchenTickets) {
					// Before each ticket is saved, the kitchen ticket id on every nested item is
					// set to null; a null or empty item list is left as it is.
					List<KitchenTicketItem> kitchenTicketItems = model.getTicketItems();
					if (kitchenTicketItems != null && !kitchenTicketItems.isEmpty()) {
						for (KitchenTicketItem kitchenTicketItem : kitchenTicketItems) {
							kitchenTicketItem.setKitchenTicketId(null);
						}
					}
					DataManager.getInstance().saveOrUpdateKitchenTicket(model, overwrightTicket);
				}
				updateSyncTime(KitchenTicket.class, provider);
			}
			debug(rows, getMsg(R.string.Kitchen_Ticket));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Kitchen_Ticket));
		}
	}

	/**
	 * Saves unit groups and rebuilds the link rows between each group and its units.
	 */
	private void downloadInventoryGroups(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            Map<Object, InventoryUnit> inventoryUnits = new HashMap<>();
            Map<String, GroupInventoryUnits> linkedGroups = new HashMap<>();
            if (rows != null && rows.length() > 0) {
                List<InventoryUnitGroup> inventoryGroups = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					InventoryUnitGroup model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), InventoryUnitGroup.class);
					inventoryGroups.add(model);
				}
				updateTime(inventoryGroups);
                for (InventoryUnitGroup model : inventoryGroups) {
                    // Old links for this group are removed before its units are collected, with
                    // the group id bound through a SelectArg.
                    DeleteBuilder deleteBuilder = context.getDao(GroupInventoryUnits.class).deleteBuilder();
                    deleteBuilder.where().eq("groupId", new SelectArg(model.getId()));
                    deleteBuilder.delete();
                    List<InventoryUnit> units = model.getUnits();
                    if (units != null) {
                        for (InventoryUnit unit : units) {
                            inventoryUnits.put(unit.getId(), unit);
                            GroupInventoryUnits linkedInventoryGroup = new GroupInventoryUnits();
                            linkedInventoryGroup.setUnitId(unit.getId());
                            linkedInventoryGroup.setGroupId(model.getId());
                            // The key groupId-unitId collapses a unit listed twice in one group
                            // into a single link. Example: group 7 listing unit 3 twice yields the
                            // one key 7-3.
                            linkedGroups.put(model.getId() + "-" + unit.getId(), linkedInventoryGroup);
                        }
                    }
                    DataManager.getInstance().saveOrUpdateInventoryUnitGroup(model);
                }
            }
            // Links are deleted only for the groups that came back, before any new link is saved.
            // An empty or missing response keeps every link, and the sync time below is still recorded.
            if (linkedGroups.size() > 0) {
                Collection<GroupInventoryUnits> linked = linkedGroups.values();
                for (GroupInventoryUnits l : linked) {
					InventoryUnitGroupDAO.getInstance().saveOrUpdateLinkedInventoryGroup(l);
				}
			}
			updateSyncTime(InventoryUnitGroup.class, context);
			debug(rows, getMsg(R.string.Inventory_Unit_Group));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Inventory_Unit_Group));
		}
	}

	/**
	 * Each store row builds its extra properties before it is saved. The application's store is
	 * refreshed even when no rows arrived, but an exception skips the refresh and goes to
	 * showError.
	 */
	private void saveOrUpdateStores(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					Store model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), Store.class);
                    model.buildExtraProperties();
					StoreDAO.getInstance().saveOrUpdateStore(model);
				}
				updateSyncTime(Store.class, context);
			}
            OroApplication.getInstance().refreshStore();
		} catch (Exception exp) {
            showError(exp, getMsg(R.string.Store_Info));
        }
    }

    /**
     * Outlets follow the standard pattern; the sync time is recorded only when rows arrived.
     */
    private void downloadOutlets(JSONObject jsonObject, DataProvider context) {
        try {
            JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<Outlet> outlets = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					Outlet outlet = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), Outlet.class);
					outlets.add(outlet);
				}
				updateTime(outlets);
                for (Outlet outlet : outlets) {
					OutletDAO.getInstance().saveOrUpdateOutlet(outlet);
				}
				updateSyncTime(Outlet.class, context);
			}
			debug(rows, getMsg(R.string.Outlet));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Outlet));
		}
	}
	
	/**
	 * Order types follow the standard pattern and are saved through OrderTypeDAO.
	 */
	private void downloadOrderTypes(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<OrderType> orderTypes = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					OrderType model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), OrderType.class);
					orderTypes.add(model);
				}
				updateTime(orderTypes);
				for (OrderType orderType : orderTypes) {
					OrderTypeDAO.getInstance().saveOrUpdateOrderType(orderType);
				}
				updateSyncTime(OrderType.class, context);
			}
			debug(rows, getMsg(R.string.Order_Type));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Order_Type));
		}
	}

    /**
     * Rows are read from the terminal entry of the response. Terminals of other devices are saved
     * at once, with their server timestamps; only rows whose terminalKey equals this device's UID
     * go through updateTime and are saved afterwards.
     */
    private void downloadTerminals(JSONObject jsonObject, DataProvider context) {
        try {
            JSONArray rows = getJSONArray(jsonObject, "terminal");
            if (rows != null && rows.length() > 0) {
                List<Terminal> terminals = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
                    Terminal terminal = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), Terminal.class);
					if (!StringUtils.isEmpty(terminal.getTerminalKey()) && terminal.getTerminalKey().equals(TerminalUtil.getSystemUID(this.context))) {
						// The in-memory terminal's cash drawer and assigned user overwrite the
						// downloaded values, so a sync does not change them on this device; with
						// no terminal in memory the downloaded values stand.
						Terminal current = OroApplication.getInstance().getTerminal();
						if (current != null) {
							// force keep current values
							terminal.setCurrentCashDrawer(current.getCurrentCashDrawer());
							terminal.setAssignedUser(current.getAssignedUser());
                        }
						terminals.add(terminal);
                    } else {
						TerminalDAO.getInstance().saveOrUpdateTerminal(terminal, true);
                    }
                }
                updateTime(terminals);
                for (Terminal terminal : terminals) {
					TerminalDAO.getInstance().saveOrUpdateTerminal(terminal, true);
                }
                updateSyncTime(Terminal.class, context);
            }
			debug(rows, "Terminal");
		} catch (Exception exp) {
			showError(exp, "Terminal");
		}
	}

	/**
	 * Permissions are saved through UserDAO; the sync time is recorded only when rows arrived.
	 */
	private void downloadUserPermission(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<UserPermission> userPermissions = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					UserPermission model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), UserPermission.class);
					userPermissions.add(model);
				}
				updateTime(userPermissions);
				for (UserPermission model : userPermissions) {
					UserDAO.getInstance().saveOrUpdateUserPermission(model);
				}
				updateSyncTime(UserPermission.class, context);
			}
			debug(rows, getMsg(R.string.User_permission));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.User_permission));
		}
	}

	/**
	 * For each type the permission links are replaced wholesale: the type is saved, every
	 * UserWithPermission row with its id is deleted, and one row per downloaded permission is
	 * inserted. A type sent with no permissions ends with none.
	 */
	private void downloadUserTypes(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<UserType> userTypes = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					UserType model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), UserType.class);
					userTypes.add(model);
				}
				updateTime(userTypes);
				for (UserType model : userTypes) {
					UserDAO.getInstance().saveOrUpdateUserType(model);
					DeleteBuilder deleteBuilder = context.getDao(UserWithPermission.class).deleteBuilder();
					deleteBuilder.where().eq("user_type_id", model.getId());
					deleteBuilder.delete();
					Set<UserPermission> permissions = model.getPermissions();
					if (permissions != null && permissions.size() > 0) {
						for (UserPermission permission : permissions) {
							UserWithPermission uwp = new UserWithPermission();
							uwp.setUserPermission(permission);
							uwp.setUserType(model);
                            UserDAO.getInstance().saveOrUpdateUserWithPermission(uwp);
                        }
                    }
                }
                updateSyncTime(UserType.class, context);
            }
			debug(rows, getMsg(R.string.User_Type));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.User_Type));
        }
    }

    /**
     * Each user is saved with the flag true; the sync time is recorded only when rows arrived.
     */
    private void downloadUsers(JSONObject jsonObject, DataProvider context) {
        try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<User> users = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					User model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), User.class);
					users.add(model);
				}
				updateTime(users);
				for (User model : users) {
					UserDAO.getInstance().saveOrUpdateUser(model, true);
				}
				updateSyncTime(User.class, context);
			}
			debug(rows, getMsg(R.string.User));
		} catch (Exception exp) {
            showError(exp, getMsg(R.string.User));
        }
    }

	/**
	 * Currencies follow the standard pattern and are saved through CurrencyDAO.
	 */
	private void downloadCurrencies(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<Currency> currencies = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					Currency model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), Currency.class);
					currencies.add(model);
				}
				updateTime(currencies);
                for (Currency model : currencies) {
					CurrencyDAO.getInstance().saveOrUpdateCurrency(model);
				}
				updateSyncTime(Currency.class, context);
			}
			debug(rows, getMsg(R.string.Currency));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Currency));
		}
	}

	/**
	 * Records the sync time; the three-argument form lets a caller skip it.
	 */
	public void downloadModifierGroups(JSONObject jsonObject, DataProvider context) {
		downloadModifierGroups(jsonObject, context, true);
	}

    /**
     * Unlike most table methods, the sync time is recorded even when the response has no rows, as
     * long as updateTime is true.
     */
    public void downloadModifierGroups(JSONObject jsonObject, DataProvider context, boolean updateTime) {
        try {
            JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<ModifierGroup> modifierGroups = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					ModifierGroup model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), ModifierGroup.class);
					modifierGroups.add(model);
				}
				updateTime((List<?>) modifierGroups);
                for (ModifierGroup modifierGroup : modifierGroups) {
					ModifierGroupDAO.getInstance().saveOrUpdateModifierGroup(modifierGroup);
				}
            }
            if(updateTime) updateSyncTime(ModifierGroup.class, context);
            debug(rows, getMsg(R.string.Modifier_Group));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Modifier_Group));
        }
    }

	/**
	 * Applies kitchen status changes carried by kitchen tickets to the matching items of the full
	 * tickets. It parses with its own Gson and DateDeserializer instead of getGsonBuilder, and
	 * records no sync time.
	 */
	public void updateKitchenStatusOnTicketItem(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<KitchenTicket> kitchenTickets = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class, new DateDeserializer());
					KitchenTicket model = builder.create().fromJson(
							jsonRow.toString(), KitchenTicket.class);
					kitchenTickets.add(model);
				}
				updateTime((List<?>) kitchenTickets);
				for (KitchenTicket kitchenTicket : kitchenTickets) {
					// Kitchen tickets without a ticket id, and those whose full ticket cannot be
					// loaded, are skipped.
					if (StringUtils.isEmpty(kitchenTicket.getTicketId()))
						continue;

					Ticket ticket = context.getTicket(kitchenTicket.getTicketId());
					Ticket ft = context.loadFullTicket(ticket);
					if (ft == null)
						continue;

					if (kitchenTicket.getTicketItems() != null && kitchenTicket.getTicketItems().size() > 0) {
						// update status of all ticket item on the ticket
						// if there are more than 1 ticket item with same
						// menuitemcode
						for (KitchenTicketItem kitchenTicketItem : kitchenTicket.getTicketItems()) {
							// qToUpdate is the kitchen quantity still to apply. Only items whose
							// menu item id equals the kitchen item's code and whose status differs
							// count against it.
							double qToUpdate = kitchenTicketItem.getQuantity();
							for (TicketItem ticketItem : ft.getTicketItems()) {
								KitchenStatus currentStatus = ticketItem.getKitchenStatusValue();
								if (kitchenTicketItem.getMenuItemCode() != null && kitchenTicketItem.getMenuItemCode().equals(ticketItem.getMenuItemId())) {
									if (kitchenTicketItem.getKitchenStatusValue() != currentStatus) {
										// The loop stops once the remaining quantity is used
										// up.
										if (qToUpdate <= 0) break;
										ticketItem.setPrintedToKitchen(true);
										ticketItem.setKitchenStatusValue(kitchenTicketItem.getKitchenStatusValue());
										// Example: kitchen quantity 2 and three matching items of
										// quantity 1 each: the first two change (2 to 1 to 0) and
										// the third meets the break. The check runs before the
										// change, so one item of quantity 3 against kitchen
										// quantity 2 is still changed.
										qToUpdate -= ticketItem.getQuantity();
									}
								}
							}
						}
					}

					if (ft != null) {
						// The ticket is saved with the flag false. Listeners and ServiceUtils are
						// notified only when it is the ticket currently open in OrderController.
						TicketDAO.getInstance().saveOrUpdateTicket(ft, false);
						String currentTicketId = OrderController.getTicket().getId();
						if (StringUtils.isNotEmpty(currentTicketId) && StringUtils.isNotEmpty(kitchenTicket.getTicketId()) && kitchenTicket.getTicketId().equals(currentTicketId)) {
							OroApplication.getInstance().notifyDataUpdated();
							ServiceUtils.notifyDataUpdated(this.context, ft);
						}
					}
				}
			}
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Kitchen_Ticket));
		}
	}

	/**
	 * Records the sync time by default.
	 */
	public void downloadModifiers(JSONObject jsonObject, DataProvider context) {
		downloadModifiers(jsonObject, context, true);
	}

	/**
	 * Like downloadModifierGroups, the sync time is written even for an empty response when
	 * updateSyncStatus is true.
	 */
	public void downloadModifiers(JSONObject jsonObject, DataProvider context, boolean updateSyncStatus) {
        try {
            JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<MenuModifier> modifiers = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					MenuModifier model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), MenuModifier.class);
					modifiers.add(model);
				}
				updateTime((List<?>) modifiers);
                for (MenuModifier modifier : modifiers) {
					MenuModifierDAO.getInstance().saveOrUpdateMenuModifier(modifier);
				}
            }
            if(updateSyncStatus) updateSyncTime(MenuModifier.class, context);
            debug(rows, getMsg(R.string.Modifier));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Modifier));
        }
    }

	/**
	 * Discounts follow the standard pattern and are saved through DiscountDAO.
	 */
	private void downloadDiscounts(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<Discount> discounts = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					Discount model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), Discount.class);
					discounts.add(model);
				}
				updateTime(discounts);
                for (Discount discount : discounts) {
					DiscountDAO.getInstance().saveOrUpdateDiscount(discount);
				}
				updateSyncTime(Discount.class, context);
			}
			debug(rows, getMsg(R.string.Discount));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Discount));
		}
	}

	/**
	 * Cooking instructions are saved through the DataProvider instead of a DAO.
	 */
	private void downloadCookingInstructions(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<CookingInstruction> instructions = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					CookingInstruction model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), CookingInstruction.class);
					instructions.add(model);
				}
				updateTime(instructions);
                for (CookingInstruction instruction : instructions) {
					context.saveOrUpdateCookingInstruction(instruction);
				}
				updateSyncTime(CookingInstruction.class, context);
			}
			debug(rows, getMsg(R.string.Cooking_Instruction));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Cooking_Instruction));
		}
	}

	/**
	 * Sizes, like pizza crusts and pizza prices below, are saved through MenuItemDAO.
	 */
	private void downloadMenuItemSizes(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<MenuItemSize> models = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					models.add(getGsonBuilder().create().fromJson(jsonRow.toString(), MenuItemSize.class));
				}
				updateTime(models);
                for (MenuItemSize model : models) {
					MenuItemDAO.getInstance().saveOrUpdateMenuItemSize(model);
				}
				updateSyncTime(MenuItemSize.class, context);
			}
			debug(rows, "Menu item size");
		} catch (Exception exp) {
			showError(exp, "Menu item size");
		}
	}

	/**
	 * Crusts follow the standard pattern; the sync time is recorded only when rows arrived.
	 */
	private void downloadPizzaCrusts(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<PizzaCrust> models = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					models.add(getGsonBuilder().create().fromJson(jsonRow.toString(), PizzaCrust.class));
				}
				updateTime(models);
                for (PizzaCrust model : models) {
					MenuItemDAO.getInstance().saveOrUpdateCrust(model);
				}
				updateSyncTime(PizzaCrust.class, context);
			}
			debug(rows, "Pizza crust");
		} catch (Exception exp) {
			showError(exp, "Pizza crust");
		}
	}

	/**
	 * Pizza prices follow the standard pattern and are saved through MenuItemDAO.
	 */
	private void downloadPizzaPrices(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<PizzaPrice> models = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					models.add(getGsonBuilder().create().fromJson(jsonRow.toString(), PizzaPrice.class));
				}
				updateTime(models);
                for (PizzaPrice model : models) {
					MenuItemDAO.getInstance().saveOrUpdatePizzaPrice(model);
				}
				updateSyncTime(PizzaPrice.class, context);
			}
			debug(rows, "Pizza price");
		} catch (Exception exp) {
			showError(exp, "Pizza price");
		}
	}

	/**
	 * Void reasons follow the standard pattern and are saved through VoidReasonDAO.
	 */
	private void downloadVoidReasons(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<VoidReason> reasons = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					VoidReason reason = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), VoidReason.class);
					reasons.add(reason);
				}
				updateTime(reasons);
                for (VoidReason reason : reasons) {
					VoidReasonDAO.getInstance().saveOrUpdateVoidReason(reason);
				}
				updateSyncTime(VoidReason.class, context);
			}
			debug(rows, getMsg(R.string.Void_Reason));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Void_Reason));
		}
	}

	/**
	 * Default form: records the sync time and skips the image download.
	 */
	public void downloadMenuItems(JSONObject jsonObject, DataProvider context) {
		downloadMenuItems(jsonObject, context, true, false);
	}

	/**
	 * Unlike other methods, the save loop, the MENU_ITEM notification and debug run even when no
	 * rows arrived. The sync time is written only when at least one item was saved and
	 * updateSyncStatus is true.
	 */
	public void downloadMenuItems(JSONObject jsonObject, DataProvider context, boolean updateSyncStatus, Boolean downloadImageResource) {
        try {
            List<String> imageResourceIds = new ArrayList<>();
            JSONArray rows = getJSONArray(jsonObject);
			ArrayList<String> itemIds = new ArrayList<>();
			List<MenuItem> menuItems = new ArrayList<>();
			if (rows != null && rows.length() > 0) {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					MenuItem menuItem = getGsonBuilder().create().fromJson(
							jsonRow.toString(), MenuItem.class);
					menuItems.add(menuItem);
				}
			}
			updateTime(menuItems);
			// Saved items replace equal entries in the application's selected list, found with
			// indexOf, so that list holds the fresh objects. A null list is replaced by an empty
			// local one that is not stored back.
			List<MenuItem> selectedMenuItems = OroApplication.getInstance().getSelectedMenuItems();
			if (selectedMenuItems == null) selectedMenuItems = new ArrayList<>();
			for (MenuItem item : menuItems) {
				MenuItem mi = saveMenuItem(context, item);
				if (mi != null && StringUtils.isNotEmpty(mi.getImageId()))
					imageResourceIds.add(mi.getImageId());

				int indexOf = selectedMenuItems.indexOf(mi);
				if (indexOf != -1) {
					selectedMenuItems.set(indexOf, mi);
                }
				itemIds.add(mi.getId());
            }
			// Images are fetched with the ImageResource sync time only when asked to and when some
			// saved item carries an image id.
			if (downloadImageResource && imageResourceIds.size() > 0) {
                lastUpdateTime = getLastUpdateTime(ImageResource.class, context);
                JSONObject resJsonObject = get(IMAGE_RESOURCE);
				downloadImageResource(resJsonObject, context);
			}
			// MENU_ITEM is sent with the ids of the saved items, even when the list is empty.
			OroApplication.getInstance().notifyDataUpdated(this.context, NotificationType.MENU_ITEM, itemIds);
            debug(rows, getMsg(R.string.Menu_Item));
			if (itemIds.size() > 0) {
				if (updateSyncStatus) {
					updateSyncTime(MenuItem.class, context);
                }
			}
		} catch (Exception exp) {
            showError(exp, getMsg(R.string.Menu_Item));
        }
    }

	/**
	 * A null response logs a count of 0 and returns. The body is read as a plain map with one
	 * ImageResource per key, its bytes decoded from the value; the sync time and notification
	 * follow only when the map is non-empty.
	 */
	public void downloadImageResource(JSONObject jsonObject, DataProvider context) {
        try {
            if (jsonObject == null) {
                debug(0, getMsg(R.string.Image_Resource));
                return;
            }
            // image id -> base64 encoded image data
            Map<String, String> imageMap = getGsonBuilder().create().fromJson(
                    jsonObject.toString(), Map.class);
			if (imageMap != null && imageMap.size() > 0) {
				List<ImageResource> images = new ArrayList<>();
                for (String key : imageMap.keySet()) {
					images.add(new ImageResource(key));
				}
				updateTime(images);
                for (ImageResource img : images) {
					img.setImageDataAsByteArray(Base64.decodeBase64(imageMap.get(img.getId()).getBytes()));
                    ImageResourceDAO.getInstance().saveOrUpdateImageResource(img);
                }
                updateSyncTime(ImageResource.class, context);
                // IMAGE_RESOURCE is sent with every image id in the response.
                OroApplication.getInstance().notifyDataUpdated(this.context, NotificationType.IMAGE_RESOURCE, new ArrayList<>(imageMap.keySet()));
            }
            debug(imageMap != null ? imageMap.size() : 0, getMsg(R.string.Image_Resource));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Image_Resource));
        }
    }

	/**
	 * Combo properties are built before anything is saved, and the modifier specs are stored under
	 * the item's id before the item itself. Returns the same object it was given.
	 */
	public MenuItem saveMenuItem(DataProvider context, MenuItem menuItem) throws SQLException {
		if (menuItem.isComboItem())
			menuItem.buildComboProperties();

		MenuItemDAO.getInstance().saveOrUpdateMenuItemModifierSpecs(menuItem.getMenuItemModiferSpecs(), menuItem.getId());
		MenuItemDAO.getInstance().saveOrUpdateMenuItem(menuItem);
		return menuItem;
	}

	/**
	 * Groups are saved one at a time; a failure part-way leaves earlier groups saved, with no sync
	 * time and no notification.
	 */
	private void downloadMenuGroup(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<MenuGroup> menuGroups = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					MenuGroup menuGroup = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), MenuGroup.class);
					menuGroups.add(menuGroup);
				}
				updateTime(menuGroups);
                for (MenuGroup menuGroup : menuGroups) {
					MenuGroupDAO.getInstance().saveOrUpdateMenuGroup(menuGroup);
				}
				updateSyncTime(MenuGroup.class, context);
                // Listeners are notified with MENU_GROUP only when groups were saved.
                OroApplication.getInstance().notifyDataUpdated(this.context, NotificationType.MENU_GROUP, null);
            }
            debug(rows, getMsg(R.string.Menu_Group));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Menu_Group));
        }
    }

    /**
     * Categories follow the standard pattern; on success the sync time is recorded and listeners
     * are notified.
     */
    private void downloadMenuCategories(JSONObject jsonObject, DataProvider context) {
        try {
            JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<MenuCategory> menuCategories = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					MenuCategory menuCategory = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), MenuCategory.class);
					menuCategories.add(menuCategory);
				}
				updateTime(menuCategories);
                for (MenuCategory menuCategory : menuCategories) {
					MenuCategoryDAO.getInstance().saveOrUpdateCategory(menuCategory);
				}
				updateSyncTime(MenuCategory.class, context);
                // Listeners are notified with MENU_CATEGORY only when categories were saved.
                OroApplication.getInstance().notifyDataUpdated(this.context, NotificationType.MENU_CATEGORY, null);
            }
            debug(rows, getMsg(R.string.Menu_Category));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Menu_Category));
		}
	}

	/**
	 * Taxes follow the standard pattern and are saved through TaxDAO.
	 */
	private void downloadTaxes(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<Tax> taxes = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					Tax model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), Tax.class);
					taxes.add(model);
				}
				updateTime(taxes);
                for (Tax tax : taxes) {
					TaxDAO.getInstance().saveOrUpdateTax(tax);
				}
				updateSyncTime(Tax.class, context);
			}
			debug(rows, "Tax");
		} catch (Exception exp) {
			showError(exp, "Tax");
		}
	}

    /**
     * Rebuilds group-to-tax links as downloadInventoryGroups does for units, but the deletes run
     * after every group is saved and only for groups that came back with at least one tax; a group
     * sent with an empty tax list keeps its old links.
     */
    private void downloadTaxGroups(JSONObject jsonObject, DataProvider context) {
        try {
            JSONArray rows = getJSONArray(jsonObject);
            Map<Object, Tax> taxes = new HashMap<>();
            Map<String, GroupTaxes> linkedGroups = new HashMap<>();
            if (rows != null && rows.length() > 0) {
                List<TaxGroup> taxGroups = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					TaxGroup groupModel = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), TaxGroup.class);
					taxGroups.add(groupModel);
				}
				updateTime(taxGroups);
                for (TaxGroup groupModel : taxGroups) {
                    List<Tax> modelTaxes = groupModel.getTaxes();
                    if (modelTaxes != null) {
                        for (Tax tax : modelTaxes) {
                            taxes.put(tax.getId(), tax);
                            GroupTaxes linkedGroup = new GroupTaxes();
                            linkedGroup.setTaxId(tax.getId());
                            linkedGroup.setGroupId(groupModel.getId());
                            linkedGroups.put(groupModel.getId() + "-" + tax.getId(), linkedGroup);
                        }
                    }
                    TaxGroupDAO.getInstance().saveOrUpdateTaxGroup(groupModel);
                }
            }
            if (linkedGroups.size() > 0) {
                Collection<GroupTaxes> linked = linkedGroups.values();
                for (GroupTaxes l : linked) {
                    // All deletes finish before any insert, so a group with several taxes is
                    // deleted once per tax without losing new rows. Example: links 7-3 and 7-4
                    // delete group 7 twice, then insert both links.
                    DeleteBuilder deleteBuilder = context.getDao(GroupTaxes.class).deleteBuilder();
                    deleteBuilder.where().eq("groupId", l.getGroupId());
                    deleteBuilder.delete();
                }
                for (GroupTaxes l : linked) {
					TaxGroupDAO.getInstance().saveOrUpdateLinkedTaxGroup(l);
				}
			}
			updateSyncTime(TaxGroup.class, context);
			debug(rows, getMsg(R.string.Tax_Group));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Tax_Group));
		}
	}

	/**
	 * Saves floors together with their nested tables in one pass, unlike downloadShopFloor and
	 * downloadShopTables. It records no sync time and logs no count.
	 */
	public void saveOrUpdateSharedShopFloor(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<ShopFloor> shopFloors = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					ShopFloor sf = getGsonBuilder().create().fromJson(
							jsonRow.toString(), ShopFloor.class);
					shopFloors.add(sf);
				}
				updateTime(shopFloors);
				for (ShopFloor shopFloor : shopFloors) {
					ShopFloorDAO.getInstance().saveOrUpdateShopFloor(shopFloor);
					if (shopFloor.getTables() != null
							&& shopFloor.getTables().size() > 0) {

						for (ShopTable table : shopFloor.getTables()) {
							ShopTableDAO.getInstance().saveOrUpdateShopTable(table);
						}
					}
				}
			}
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Shop_Floor));
		}
	}

	/**
	 * Floors only; their tables arrive separately through downloadShopTables.
	 */
	public void downloadShopFloor(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<ShopFloor> shopFloors = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					ShopFloor sf = getGsonBuilder().create().fromJson(
							jsonRow.toString(), ShopFloor.class);
					shopFloors.add(sf);
				}
				updateTime(shopFloors);
				for (ShopFloor shopFloor : shopFloors) {
					ShopFloorDAO.getInstance().saveOrUpdateShopFloor(shopFloor);
				}
				updateSyncTime(ShopFloor.class, context);
			}
			debug(rows, getMsg(R.string.Shop_Floor));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Shop_Floor));
		}
	}

	public void downloadShopTables(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<ShopTable> shopTables = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					ShopTable st = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), ShopTable.class);
					shopTables.add(st);
				}
				updateTime(shopTables);
				for (ShopTable shopTable : shopTables) {
					ShopTableDAO.getInstance().saveOrUpdateShopTable(shopTable);
                    // localTableStatus is the status that came with the downloaded table, and
                    // remoteTableStatus is the one already stored under the same id; nothing
                    // changes when no stored status exists.
                    ShopTableStatus localTableStatus = shopTable.getShopTableStatus();
                    if (localTableStatus != null) {
                        ShopTableStatus remoteTableStatus = ShopTableStatusDAO.getInstance().getShopTableStatus(localTableStatus.getId());
                        if (remoteTableStatus != null) {
							// A downloaded Disable always wins. Otherwise a stored Disable is
							// lifted: to Seat if the stored status still lists ticket numbers,
							// else to the downloaded status. Example: stored Disable with two
							// ticket numbers and any other downloaded status becomes Seat. Every
							// other combination leaves the stored status unchanged.
							if (localTableStatus.getTableStatus() == TableStatus.Disable) {
								remoteTableStatus.setTableStatus(TableStatus.Disable);
								ShopTableStatusDAO.getInstance().saveOrUpdateShopTableStatus(remoteTableStatus, false);
							} else {
								if (( remoteTableStatus.getTableStatus() == TableStatus.Disable
									&& localTableStatus.getTableStatus() != TableStatus.Disable)) {
									remoteTableStatus.setTableStatus(remoteTableStatus.getListOfTicketNumbers().size() > 0 ? TableStatus.Seat : localTableStatus.getTableStatus());
									ShopTableStatusDAO.getInstance().saveOrUpdateShopTableStatus(remoteTableStatus, false);
								}
							}
                        }
                    }
                }
                updateSyncTime(ShopTable.class, context);
            }
            debug(rows, getMsg(R.string.Shop_Table));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Shop_Table));
		}
	}

	/**
	 * Statuses are saved with the flag false, the same value downloadShopTables passes.
	 */
	private void downloadShopTableStatusList(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<ShopTableStatus> shopTableStatusList = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					ShopTableStatus sts = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), ShopTableStatus.class);
					shopTableStatusList.add(sts);
				}
				updateTime(shopTableStatusList);
				for (ShopTableStatus shopTableStatus : shopTableStatusList) {
					ShopTableStatusDAO.getInstance().saveOrUpdateShopTableStatus(shopTableStatus, false);
                }
                updateSyncTime(ShopTableStatus.class, context);
			}
			debug(rows, getMsg(R.string.Shop_Table_Status));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Shop_Table_Status));
		}
	}

    /**
     * Every downloaded customer is marked cloud-synced before it is saved.
     */
    private void downloadCustomers(JSONObject jsonObject, DataProvider context) {
        try {
            JSONArray rows = getJSONArray(jsonObject);
            if (rows != null && rows.length() > 0) {
                List<Customer> customers = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jsonRow = rows.getJSONObject(i);
					Customer model = getGsonBuilder().create().fromJson(
                            jsonRow.toString(), Customer.class);
                    model.setCloudSynced(true);
					customers.add(model);
				}
				updateTime(customers);
                for (Customer customer : customers) {
					CustomerDAO.getInstance().saveOrUpdateCustomer(customer);
                }
                updateSyncTime(Customer.class, context);
            }
            debug(rows, getMsg(R.string.Customer));
        } catch (Exception exp) {
            showError(exp, getMsg(R.string.Customer));
        }
    }
	
	/**
	 * Requests floor data and discards the response.
	 */
	public void startSyncTable() {
		get(FLOORDATA);
	}
	
	/**
	 * Returns the inherited responseCode field as it stands.
	 */
	@Override
	public int getResponseCode() {
		return responseCode;
	}
	/**
	 * Wraps the one id in a list and hands it to getTickets.
	 */
	public void getTicket(String ticketId) {
		List<String> ticketIds = new ArrayList<>();
		ticketIds.add(ticketId);
		getTickets(ticketIds);
	}
	/**
	 * Fetches POS_RESPONSE and passes the reply to ServiceUtils to convert and save.
	 */
	public void getTickets(List<String> ticketIds) {
		JSONObject jsonObject = get(POS_RESPONSE);
		ServiceUtils.convertRequestToObjectAndSave(context, jsonObject);
	}

	/**
	 * The path starts with a slash, unlike the other requests. A null response does nothing, and
	 * conversion errors are only logged, not shown.
	 */
	public void downloadTickets(Integer shopTableId) {
		JSONObject jsonObject = get("/" + SHOP_TABLE_TICKETS + "/" + shopTableId);
		
		if (jsonObject != null) {
			try {
				ServiceUtils.convertAndSaveTickets(context, jsonObject, true);
			} catch (Exception e) {
				PosLog.error(getClass(), e);
			}
		}
	}

	/**
	 * Uses the stored Ticket sync time, then fetches open tickets followed by closed ones;
	 * progress is reported only when an observer is set.
	 */
	public void downloadTickets(DataProvider context) {

		lastUpdateTime = getLastUpdateTime(Ticket.class, context);

		if (lastUpdateTime == null) {
			Calendar c = Calendar.getInstance();
			c.clear();
			// start from the epoch
			lastUpdateTime = c.getTime();
		}

		if (observer != null) {
			observer.progress(pValue, getUpdateMsg(this.context.getString(R.string.Tickets)));
		}
		downloadOpenTickets(context);
		downloadClosedTickets(context);
	}

	/**
	 * The Ticket sync time is recorded whenever a response arrived, even if nothing was saved. The
	 * observer is logged to without a null check, so it must be set when tickets are saved.
	 */
	public void downloadOpenTickets(DataProvider context) {
		JSONObject jsonObject = get(OPEN_TICKETS);
		if (jsonObject != null) {
			try {
				int saveCount = ServiceUtils.convertAndSaveTickets(this.context, jsonObject, true);
				if(saveCount != 0) {
					observer.log(1, getMsg(R.string.Ticket) + ": " + saveCount + " " + getMsg(R.string.Record_Updated));
				}
				updateSyncTime(Ticket.class, context);
			} catch (Exception exp) {
				showError(exp, getMsg(R.string.Ticket));
			}
		}
	}

	/**
	 * Clears lastUpdateTime, then posts the ids of locally open tickets as data_json; with none
	 * open, no request is made. The sync time is stored under the localised Closed_Tickets string,
	 * not a class name, so its key follows the device language.
	 */
	public void downloadClosedTickets(DataProvider context) {
		lastUpdateTime = null;
		Map<String, String> params = new HashMap<String, String>();
		List<String> ticketIds = TicketDAO.getInstance().getOpenTicketIds();
		if (ticketIds == null || ticketIds.isEmpty())
			return;
		PosResponse response = new PosResponse();
		response.setData(ticketIds);
		params.put("data_json", ServiceUtils.getGsonBuilder().create()
				.toJson(response));
		JSONObject jsonObject = post(CLOSED_TICKETS, params, observer);
		if (jsonObject != null) {
			try {
				int saveCount = ServiceUtils.convertAndSaveTickets(this.context, jsonObject, true);
                if(saveCount != 0) {
					observer.log(1, getMsg(R.string.Closed_Tickets) + ": " + saveCount + " " + getMsg(R.string.Record_Updated));
                }
                updateSyncTime(getMsg(R.string.Closed_Tickets), context);
            } catch (Exception exp) {
                showError(exp, getMsg(R.string.Ticket));
            }
        }
    }

	/**
	 * Class form: the key uses the simple class name.
	 */
	private void updateSyncTime(Class class1, DataProvider context) throws Exception {
        updateSyncTime(class1.getSimpleName(), context);
    }

    /**
     * The key is the name plus .lastUpdateTime, for example Outlet.lastUpdateTime;
     * getLastUpdateTime reads the same key, so both must build it the same way.
     */
    private void updateSyncTime(String className, DataProvider context) throws Exception {
		if (serverTime == null)
			return;
        StoreDAO.getInstance().saveOrUpdateProperty(className + ".lastUpdateTime", serverTime);
    }

    public void updateLastUpdateTime(Date time) {

    }

    /**
     * Any failure, including a value DateUtil cannot parse, yields null; downloadTickets treats
     * null as starting from the epoch.
     */
    private Date getLastUpdateTime(String className, DataProvider context) {
        try {
            DataUpdateInfo lastUpdateTime = StoreDAO.getInstance().getProperty(className + ".lastUpdateTime");
            if (lastUpdateTime != null) {
                return DateUtil.parseSyncTime(lastUpdateTime.getPropertyValue());
            }
        } catch (Exception exc) {
        }
        return null;
    }

    public Date getLastUpdateTime(Class entityClazz, DataProvider context) {
        return getLastUpdateTime(entityClazz.getSimpleName(), context);
    }

	/**
	 * Shifts follow the standard pattern and are saved through ShiftDAO.
	 */
	private void downloadShifts(JSONObject jsonObject, DataProvider context) {
		try {
			JSONArray rows = getJSONArray(jsonObject);
			if (rows != null && rows.length() > 0) {
				List<Shift> shifts = new ArrayList<>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject jsonRow = rows.getJSONObject(i);
					Shift model = getGsonBuilder().create().fromJson(
							jsonRow.toString(), Shift.class);
					shifts.add(model);
				}
				updateTime(shifts);
				for (Shift model : shifts) {
					ShiftDAO.getInstance().saveOrUpdateShift(model);
				}
				updateSyncTime(Shift.class, context);
			}
			debug(rows, getMsg(R.string.Shift));
		} catch (Exception exp) {
			showError(exp, getMsg(R.string.Shift));
		}
	}

	/**
	 * Reads the terminal key from data and acts only when it equals this device's UID: the stored
	 * terminal is marked inactive and saved, and the deactivation dialog is posted to the UI
	 * thread of the focused window if one exists. Returns true only then; a missing key, another
	 * device's key, an unknown terminal or an exception gives false.
	 */
	public boolean deactiveTerminal(JSONObject jsonObject, DataProvider context) {
		try {
			String terminalKey = null;
			if (jsonObject.has("data")) {
				 terminalKey = jsonObject.getString("data");
			}
			// The UID is computed from the application's current context, not from this
			// downloader's context.
			Context mContext = OroApplication.getInstance().getCurrentContext();
			if (StringUtils.isNotEmpty(terminalKey) && terminalKey.equals(TerminalUtil.getSystemUID(mContext))) {
				Terminal terminal  = TerminalDAO.getInstance().findTerminalByTerminalKey(terminalKey);
				if (terminal != null) {
					terminal.setActive(false);
					TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);
					final Activity activity = OroApplication.getFocusedWindow();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PosMessageDialog.showTerminalDeactivatedMessage(activity);
							}
						});
					}
					return true;
				}
			}
		} catch (Exception exp) {
			PosLog.error(getClass(), exp);
		}
		return false;
	}

	/**
	 * Used only by updateKitchenStatusOnTicketItem. A string that fails to parse gives a null date
	 * instead of an error.
	 */
	public class DateDeserializer implements JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			String dt = json.getAsString();
			// The "MMM" month names are read in US English, and the time in the default
			// time zone. A new formatter is made for each call because SimpleDateFormat keeps
			// state while parsing.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            try {
                return sdf.parse(dt);
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
