/*
 * Runs a full data sync between this terminal and the server and names the entity types that take
 * part in it. A sync reads the server's current time, lets DataUploader push local data (outlets
 * first when nothing has synced before), and hands the upload result to DataDownloader. It then
 * records a new last-update time and marks the store setup as complete. The string constants are
 * entity keys; getSyncModelClasses pairs some of them with model classes and, for outlet-bound
 * types, with the default outlet id, while getOutletRelatedModelClasses lists the keys of
 * outlet-scoped data. The shorter sync overloads only fill in defaults before reaching the
 * three-argument form.
 */
package com.pelbeno.siiopa.sync;

import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.model.CookingInstruction;
import com.pelbeno.siiopa.model.Course;
import com.pelbeno.siiopa.model.Currency;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.DataSyncInfo;
import com.pelbeno.siiopa.model.Department;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.InventoryStockUnit;
import com.pelbeno.siiopa.model.InventoryUnit;
import com.pelbeno.siiopa.model.InventoryUnitGroup;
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
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.Tax;
import com.pelbeno.siiopa.model.TaxGroup;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserType;
import com.pelbeno.siiopa.model.VoidReason;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.util.DataProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyncService {

	/**
	 * Entity keys used by the lists below; the value is what the lists carry, and Recipe holds the
	 * value Recepie.
	 */
	public static final String AttributeGroup = "AttributeGroup";
	public static final String Attribute = "Attribute";
	public static final String AttendenceHistory = "AttendenceHistory";
	public static final String BookingInfo = "BookingInfo";
	public static final String CashDrawer = "CashDrawer";
	public static final String CookingInstruction = "CookingInstruction";
	public static final String Course = "Course";
	public static final String Currency = "Currency";
	public static final String Department = "Department";
	public static final String Discount = "Discount";
	public static final String GiftCard = "GiftCard";
	public static final String ImageResource = "ImageResource";
	public static final String InventoryLocation = "InventoryLocation";
	public static final String InventoryStockUnit = "InventoryStockUnit";
	public static final String InventoryTransaction = "InventoryTransaction";
	public static final String InventoryUnit = "InventoryUnit";
	public static final String InventoryUnitGroup = "InventoryUnitGroup";
	public static final String MenuCategory = "MenuCategory";
	public static final String MenuGroup = "MenuGroup";
	public static final String MenuItem = "MenuItem";
	public static final String MenuItemSize = "MenuItemSize";
	public static final String MenuModifier = "MenuModifier";
	public static final String ModifierGroup = "ModifierGroup";
	public static final String OrderType = "OrderType";
	public static final String Outlet = "Outlet";
	public static final String PriceTable = "PriceTable";
	public static final String PriceRule = "PriceRule";
	public static final String PrinterGroup = "PrinterGroup";
	public static final String PurchaseOrder = "PurchaseOrder";
	public static final String ReportGroup = "ReportGroup";
	public static final String Recipe = "Recepie";
	public static final String SalesArea = "SalesArea";
	public static final String Shift = "Shift";
	public static final String ShopFloor = "ShopFloor";
	public static final String ShopTable = "ShopTable";
	public static final String ShopTableStatus = "ShopTableStatus";
	public static final String ShopTableType = "ShopTableType";
	public static final String StockCount = "StockCount";
	public static final String StoreSession = "StoreSession";
	public static final String StoreSessionControl = "StoreSessionControl";
	public static final String Tax = "Tax";
	public static final String TaxGroup = "TaxGroup";
	public static final String Terminal = "Terminal";
	public static final String Ticket = "Ticket";
	public static final String User = "User";
	public static final String UserType = "UserType";
	public static final String VoidItem = "VoidItem";
	public static final String VoidReason = "VoidReason";
	public static final String InventoryVendor = "InventoryVendor";
	public static final String InventoryVendorItems = "InventoryVendorItems";
	public static final String MenuPage = "MenuPage";
	public static final String Customer = "Customer";
	public static final String BalanceUpdateTransaction = "BalanceUpdateTransaction";
	public static final String MenuItemModifierPage = "MenuItemModifierPage";
	public static final String DeletedData = "DeletedData";
	public static final String Gratuity = "Gratuity";
	public static final String PizzaCrust = "PizzaCrust";
	public static final String PizzaPrice = "PizzaPrice";
	public static final String VirtualPrinter = "VirtualPrinter";
	public static final String GratuityPaymentHistory = "GratuityPaymentHistory";
	public static final String CronJob = "CronJob";
	public static final String InventoryStock = "InventoryStock";
	public static final String CustomerGroup = "CustomerGroup";
	public static final String TerminalType = "TerminalType";
	public static final String PackagingUnit = "PackagingUnit";
	public static final String MenuItemModifierSpec = "MenuItemModifierSpec";
	public static final String Multiplier = "Multiplier";
	public static final String SlideShowImage = "SlideShowImage";
	public static final String InventoryClosingBalance = "InventoryClosingBalance";
	public static final String ActionHistory = "ActionHistory";
	public static final String DeclaredTips = "DeclaredTips";
	public static final String DeliveryAddress = "DeliveryAddress";
	public static final String DeliveryCharge = "DeliveryCharge";
	public static final String DeliveryInstruction = "DeliveryInstruction";
	public static final String Address = "Address";
	public static final String CustomPayment = "CustomPayment";
	public static final String ShopFloorTemplate = "ShopFloorTemplate";


	/**
	 * Delegates with resetDb set to false.
	 */
	public static void sync(ProgressObserver observer) throws Exception {
		sync(observer, false);
	}

	public static void sync(ProgressObserver observer, boolean resetDb)
			throws Exception {
		DataProvider d = DataProvider.get();
		// The outlet comes from the DataProvider singleton at the moment of the call.
		sync(observer, resetDb, d.getOutlet());
	}

	public static void sync(ProgressObserver observer, boolean resetDb, Outlet outlet) throws Exception {
		DataProvider d = DataProvider.get();
		// The server time and the stored timestamp are handed to the downloader before any
		// transfer starts.
		Date serverTime = WebClient.get().getCurrentServerTime();
		Date bootupTime = StoreDAO.getServerTimestamp();
		DataDownloader downloader = DataDownloader.build();
		DataUploader uploader = DataUploader.build();
		downloader.setServerTimeAndLocalTime(serverTime, bootupTime);
		// Taken before uploading and downloading, truncated to whole seconds, and stored only
		// after the download returns; if any step throws, the previous last-update time stays.
		Date newLastUpdateTime = getCurrentTime();
        // When no last-update time is recorded for User, the run counts as a first sync.
        boolean isFirstSync = downloader.getLastUpdateTime(User.class, d) == null;

		if (isFirstSync) {
			updateLastUpdateTimeAndOutlet(newLastUpdateTime, outlet, true);
            uploader.uploadOutlets(observer);
		}
        // uploadAllData runs first, since its result is an argument to startDownload.
        downloader.startDownload(observer, uploader.uploadAllData(isFirstSync, observer, 0));
        downloader.updateLastUpdateTime(newLastUpdateTime);
		// Runs only after the new time is stored; for a store already flagged as set up it does
		// nothing.
		doCompleteSetUpIfNeeded(uploader);
    }

	private static Date getCurrentTime() {
		Calendar minCal = Calendar.getInstance();
		minCal.setTime(new Date());
		// The millisecond field is set to its minimum, 0, so 12:00:05.731 becomes 12:00:05.000.
		minCal.set(Calendar.MILLISECOND, minCal.getMinimum(Calendar.MILLISECOND));
		return minCal.getTime();
	}

	private static void updateLastUpdateTimeAndOutlet(Date newLastUpdateTime, Outlet outlet, boolean isFirstSync) throws Exception {
	}

	private static void doCompleteSetUpIfNeeded(DataUploader du) throws Exception {
		// The setup_complete flag defaults to false, so a store without it has it set to true on
		// this sync, and later syncs return early.
		Store restaurant = StoreDAO.getRestaurant();
		boolean setupComplete = restaurant.getBooleanProperty(
				"setup_complete", false);
		if (setupComplete) {
			return;
		}

		restaurant.addProperty("setup_complete", "true");
	}

	public static List<DataSyncInfo> getSyncModelClasses() {
		// The outlet in DataProvider only decides whether to look up the id; the id itself comes
		// from the stored restaurant's default outlet, and it stays null when DataProvider has no
		// outlet.
		String defaultOutletId = null;
		if (DataProvider.get().getOutlet() != null) {
			defaultOutletId = StoreDAO.getRestaurant().getDefaultOutletId();
		}
		// Entries given defaultOutletId are bound to that outlet, and the others carry no outlet
		// id; the list is built fresh on each call in this fixed order.
		List<DataSyncInfo> classesToSync = new ArrayList<DataSyncInfo>();
		classesToSync.add(new DataSyncInfo(Outlet.class, SyncService.Outlet));
		classesToSync.add(new DataSyncInfo(StoreSession.class, SyncService.StoreSession, defaultOutletId));
		classesToSync.add(new DataSyncInfo(ImageResource.class, SyncService.ImageResource));
        classesToSync.add(new DataSyncInfo(Currency.class, SyncService.Currency, defaultOutletId));
		classesToSync.add(new DataSyncInfo(Shift.class, SyncService.Shift, defaultOutletId));
		classesToSync.add(new DataSyncInfo(Terminal.class, SyncService.Terminal, defaultOutletId));
		classesToSync.add(new DataSyncInfo(TaxGroup.class, SyncService.TaxGroup, defaultOutletId));
		classesToSync.add(new DataSyncInfo(Tax.class, SyncService.Tax, defaultOutletId));
		classesToSync.add(new DataSyncInfo(OrderType.class, SyncService.OrderType, defaultOutletId));
        classesToSync.add(new DataSyncInfo(Department.class, SyncService.Department));
        classesToSync.add(new DataSyncInfo(UserType.class, SyncService.UserType));
		classesToSync.add(new DataSyncInfo(User.class, SyncService.User, defaultOutletId));
        classesToSync.add(new DataSyncInfo(Customer.class, SyncService.Customer));
        classesToSync.add(new DataSyncInfo(MenuModifier.class, SyncService.MenuModifier));
		classesToSync.add(new DataSyncInfo(ModifierGroup.class, SyncService.ModifierGroup));
		classesToSync.add(new DataSyncInfo(MenuCategory.class, SyncService.MenuCategory));
		classesToSync.add(new DataSyncInfo(MenuGroup.class, SyncService.MenuGroup));
		classesToSync.add(new DataSyncInfo(CookingInstruction.class, SyncService.CookingInstruction));
		classesToSync.add(new DataSyncInfo(Course.class, SyncService.Course));
		classesToSync.add(new DataSyncInfo(InventoryUnitGroup.class, SyncService.InventoryUnitGroup));
		classesToSync.add(new DataSyncInfo(InventoryUnit.class, SyncService.InventoryUnit));
		classesToSync.add(new DataSyncInfo(InventoryStockUnit.class, SyncService.InventoryStockUnit));
		classesToSync.add(new DataSyncInfo(InventoryLocation.class, SyncService.InventoryLocation));
		classesToSync.add(new DataSyncInfo(MenuItem.class, SyncService.MenuItem));
		classesToSync.add(new DataSyncInfo(MenuItemSize.class, SyncService.MenuItemSize));
		classesToSync.add(new DataSyncInfo(PizzaCrust.class, SyncService.PizzaCrust));
		classesToSync.add(new DataSyncInfo(PizzaPrice.class, SyncService.PizzaPrice));
        classesToSync.add(new DataSyncInfo(ShopFloor.class, SyncService.ShopFloor, defaultOutletId));
        classesToSync.add(new DataSyncInfo(ShopTableStatus.class, SyncService.ShopTableStatus, defaultOutletId));
        classesToSync.add(new DataSyncInfo(ShopTable.class, SyncService.ShopTable, defaultOutletId));
        classesToSync.add(new DataSyncInfo(Ticket.class, SyncService.Ticket, defaultOutletId));
        classesToSync.add(new DataSyncInfo(Discount.class, SyncService.Discount));
        classesToSync.add(new DataSyncInfo(VoidReason.class, SyncService.VoidReason));

		return classesToSync;
	}

	/**
	 * Returns keys, not classes, including PosTransaction.REF, which is taken from the model
	 * rather than from the constants here.
	 */
	public static List<String> getOutletRelatedModelClasses() {
		List<String> classesToSync = new ArrayList<String>();
		classesToSync.add(SyncService.ActionHistory);
		classesToSync.add(SyncService.AttendenceHistory);
		classesToSync.add(SyncService.BookingInfo);
		classesToSync.add(SyncService.CashDrawer);
		classesToSync.add(SyncService.Gratuity);
		classesToSync.add(SyncService.InventoryClosingBalance);
		classesToSync.add(SyncService.InventoryLocation);
		classesToSync.add(SyncService.InventoryTransaction);
		classesToSync.add(SyncService.InventoryVendor);
		classesToSync.add(SyncService.InventoryVendorItems);
		classesToSync.add(PosTransaction.REF);
		classesToSync.add(SyncService.PriceRule);
		classesToSync.add(SyncService.PriceTable);
		classesToSync.add(SyncService.PurchaseOrder);
		classesToSync.add(SyncService.ShopFloor);
		classesToSync.add(SyncService.ShopTable);
		classesToSync.add(SyncService.StockCount);
		classesToSync.add(SyncService.StoreSession);
		classesToSync.add(SyncService.Terminal);
		classesToSync.add(SyncService.Ticket);
		classesToSync.add(SyncService.User);
		return classesToSync;
	}

	/**
	 * Returns a new empty list on each call, so no store key is named to keep.
	 */
	public static List<String> getNotReplaceableStoreKeys() {
		List<String> wantToKeep = new ArrayList<String>();

		return wantToKeep;
	}

}
