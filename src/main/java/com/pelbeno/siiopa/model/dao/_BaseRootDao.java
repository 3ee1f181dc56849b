/*
 * Owns the app's SQLite database through ORMLite: it creates one table per entity class listed in
 * getClasses, and on a schema upgrade drops and recreates all of them, so stored rows do not
 * survive an upgrade. On top of that it offers generic helpers keyed by entity class, which fetch
 * a DAO from the shared helper returned by getHelper. Writes go through createOrUpdate, which
 * stamps times, sync flags and a version counter before saving. Most reads return null rather than
 * throwing on SQL errors. deleteAllData rebuilds every table and clears selection state held by
 * the application.
 */
package com.pelbeno.siiopa.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Address;
import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.CookingInstruction;
import com.pelbeno.siiopa.model.Currency;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.DataUpdateInfo;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.DiscountItemTable;
import com.pelbeno.siiopa.model.Gratuity;
import com.pelbeno.siiopa.model.GroupInventoryUnits;
import com.pelbeno.siiopa.model.GroupTaxes;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.InventoryTransaction;
import com.pelbeno.siiopa.model.InventoryUnit;
import com.pelbeno.siiopa.model.InventoryUnitGroup;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.KitchenTicketItem;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemInventoryStatus;
import com.pelbeno.siiopa.model.MenuItemModifierPage;
import com.pelbeno.siiopa.model.MenuItemModifierPageItem;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuItemSize;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.ModifierGroup;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.PizzaCrust;
import com.pelbeno.siiopa.model.PizzaPrice;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.PriceRule;
import com.pelbeno.siiopa.model.PriceTable;
import com.pelbeno.siiopa.model.PriceTableItem;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.ShopTableTicket;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.StoreSessionControl;
import com.pelbeno.siiopa.model.Tax;
import com.pelbeno.siiopa.model.TaxGroup;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.UserType;
import com.pelbeno.siiopa.model.UserWithPermission;
import com.pelbeno.siiopa.model.VoidItem;
import com.pelbeno.siiopa.model.VoidReason;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class _BaseRootDao extends OrmLiteSqliteOpenHelper {

	public static final String ERROR = "Error";
	public static final String DATABASE_NAME = "siiopa";
    /**
     * Raising this number makes onUpgrade run on an existing install, which drops and recreates
     * every table in getClasses.
     */
    public static final int DATABASE_VERSION = 32;

    /**
     * Cached result of getHelper; it stays null until the first call on this instance.
     */
    private _BaseRootDao helper;
	private Context context;

	public _BaseRootDao(Context context) {
        // The raw resource id gives ORMLite a prebuilt table config file, while the name and
        // version pick the SQLite file and decide whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;

    }
	
	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// The open helper calls this only when the database has no schema yet, so plain
		// createTable is used and an existing table would raise an error.
		initializeTables();
	}

	public void initializeTables() {
		try {
			// A failure on any class stops the loop and is rethrown unchecked, and the tables
			// created before it stay in place.
			for (Class cls : getClasses().keySet()) {
				createTable(cls);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Only the keys are read by this class, and the values are never used. Because this is a
     * HashMap, iteration follows hashing rather than the order written here, so tables are created
     * and dropped in that order. A new entity needs an entry here to get a table.
     */
    public Map<Class, Object> getClasses() {
        Map<Class, Object> entities = new HashMap<Class, Object>();
        entities.put(Store.class, "");
        entities.put(Outlet.class, "");
        entities.put(User.class, "");
        entities.put(Terminal.class, "");
        entities.put(OrderType.class, "");
        entities.put(Shift.class, "");
        entities.put(PriceRule.class, "");
        entities.put(PriceTable.class, "");
        entities.put(PriceTableItem.class, "");
        entities.put(MenuCategory.class, "");
        entities.put(MenuGroup.class, "");
        entities.put(MenuItemSize.class, "");
        entities.put(PizzaCrust.class, "");
        entities.put(PizzaPrice.class, "");
        entities.put(MenuItem.class, "");
        entities.put(MenuItemModifierSpec.class, "");
        entities.put(MenuItemModifierPage.class, "");
        entities.put(MenuItemModifierPageItem.class, "");
        entities.put(ModifierGroup.class, "");
        entities.put(MenuModifier.class, "");
        entities.put(Discount.class, "");
        entities.put(DiscountItemTable.class, "");
        entities.put(CookingInstruction.class, "");
        entities.put(ShopFloor.class, "");
        entities.put(ShopTableTicket.class, "");
        entities.put(ShopTableStatus.class, "");
        entities.put(ShopTable.class, "");
        entities.put(Ticket.class, "");
        entities.put(Gratuity.class, "");
        entities.put(TicketItem.class, "");
        entities.put(TicketItemModifier.class, "");
        entities.put(PosTransaction.class, "");
        entities.put(Address.class, "");
        entities.put(TaxGroup.class, "");
        entities.put(Tax.class, "");
        entities.put(GroupTaxes.class, "");
        entities.put(StoreSession.class, "");
        entities.put(StoreSessionControl.class, "");
        entities.put(CashDrawer.class, "");
        entities.put(Customer.class, "");
        entities.put(Currency.class, "");
        entities.put(UserPermission.class, "");
        entities.put(UserType.class, "");
        entities.put(UserWithPermission.class, "");
        entities.put(InventoryLocation.class, "");
        entities.put(MenuItemInventoryStatus.class, "");
        entities.put(InventoryTransaction.class, "");
        entities.put(InventoryUnit.class, "");
        entities.put(InventoryUnitGroup.class, "");
        entities.put(GroupInventoryUnits.class, "");
        entities.put(ImageResource.class, "");
        entities.put(DataUpdateInfo.class, "");
        entities.put(KitchenTicket.class, "");
        entities.put(KitchenTicketItem.class, "");
        entities.put(VoidReason.class, "");
        entities.put(VoidItem.class, "");
        entities.put(AttendenceHistory.class, "");

        return entities;
    }



    private void createTable(Class cls, String abstractModelClassname) {
		try {
				TableUtils.createTableIfNotExists(connectionSource, cls);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void createTable(Class cls) throws SQLException {
		TableUtils.createTable(connectionSource, cls);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Every table is dropped and then recreated by onCreate. oldVersion and newVersion are
            // not consulted, so every upgrade wipes all stored rows.
            clearTables(db, connectionSource);
            onCreate(db, connectionSource);
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void clearTables(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) throws SQLException {
        for (Class cls : getClasses().keySet()) {
            dropTable(connectionSource, cls);
        }
    }

	public void dropTable(ConnectionSource connectionSource, Class cls) throws SQLException {
		// The true flag makes ORMLite ignore errors, so dropping a table that does not exist does
		// not throw.
		TableUtils.dropTable(connectionSource, cls, true);
	}

    /**
     * On first use this asks ORMLite's OpenHelperManager for the managed helper and keeps it in
     * the field. The generic helpers below fetch their DAOs from it, while getVersion uses this
     * instance's own getDao.
     */
    public  _BaseRootDao getHelper() {
        if(helper == null) {
            helper = OpenHelperManager.getHelper(context, _BaseRootDao.class);
        }
        return helper;
    }

	public void createOrUpdate(Class cls, AbstractModel model) throws SQLException {
        // Local save: marks the model as not cloud synced and clears its sync error flag.
        this.createOrUpdate(cls, model, false, false);
    }

    public void createOrUpdate(Class cls, AbstractModel model, boolean cloudSynced, boolean hasSyncError) throws SQLException {
        // The old version is kept so that a failed write can restore it. For example, a model at
        // version 4 is saved as 5, and if the DAO throws an SQLException its version goes back to
        // 4. The timestamps and flags set before the failure are not restored.
        long currentVersion = model.getVersion();
        try {
            updateTime(model);
            model.setCloudSynced(cloudSynced);
            model.setHasSyncError(hasSyncError);
            model.setVersion(currentVersion+1);
            // ORMLite inserts when no row with the model's id exists and updates that row
            // otherwise.
            getHelper().getDao(cls).createOrUpdate(model);
        } catch (SQLException e) {
            model.setVersion(currentVersion);
            throw e;
        }
	}

	private void updateTime(AbstractModel model) {
		// One Calendar instant feeds both timestamps, so when both flags are set the last update
		// time and last sync time are equal.
		Calendar ca = Calendar.getInstance();

		if(model.isUpdateLastUpdateTime()) {
			model.setLastUpdateTime(ca.getTime());
		}

        if(model.isUpdateLastSyncTime()) {
            model.setLastSyncTime(ca.getTime());
        }

	}

    public void saveOrUpdateStore(Store store) throws SQLException {
        createOrUpdate(Store.class, store);
    }

    public void saveOrUpdateInventoryLocation(InventoryLocation inventoryLocation) throws SQLException {
        createOrUpdate(InventoryLocation.class, inventoryLocation);
    }

    public void saveOrUpdateInventoryUnit(InventoryUnit inventoryUnit) throws SQLException {
        createOrUpdate(InventoryUnit.class, inventoryUnit);
    }

    public void saveOrUpdateInventoryUnitGroup(InventoryUnitGroup inventoryUnitGroup) throws SQLException {
        createOrUpdate(InventoryUnitGroup.class, inventoryUnitGroup);
    }

	/**
	 * Errors are not passed to the caller; the SQL message is shown in an error dialog using this
	 * helper's context.
	 */
	public void delete(Class cls, AbstractModel model) {
		try {
			getHelper().getDao(cls).delete(model);
		} catch (SQLException e) {
			PosMessageDialog.showError(getContext(), e.getMessage());
		}
	}

	protected String getMsg(int messageId) {
		return Messages.getString(getContext(), messageId);
	}

	protected void error(SQLException e) {
		Log.e(ERROR, e.getMessage());
	}

	public List findAll(Class cls) {
		try {
			// Rows flagged as deleted are included. On an SQL error the message is logged and null
			// is returned, so callers must expect null rather than an empty list.
			return getHelper().getDao(cls).queryForAll();
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public List findEnabled(Class cls) {
		try {
			// Only rows whose deleted column is false are returned, and null again signals an SQL
			// error.
			return  getHelper().getDao(cls).queryForEq("deleted", new Boolean(false));
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}



	public Object findById(Class cls, String idField, Object id) {
		List list;
		try {
			// A null id, or one whose text form is empty, returns null without querying.
			if (id == null || StringUtils.isEmpty(id.toString()))
				return null;

			list = getHelper().getDao(cls).queryForEq(idField, id);

			// If several rows match, the first one the query returns wins.
			if (list != null && !list.isEmpty()) {
				return list.get(0);
			}

		} catch (SQLException e) {
			// SQL errors are logged and fall through to the null result, which looks the same as
			// no match.
			PosLog.error(getClass(), e);
		}
		return null;
	}


	public Boolean deleteAllData() {
        // The stored next token number restarts at 1 before the tables are rebuilt.
        AppConfig.putInt("next_token_no",1);
		return deleteAllData(null);
	}

	public Boolean deleteAllData(ProgressObserver progressObserver) {
		Boolean result = true;

		for (Class cls : getClasses().keySet()) {
			// A failed drop is only reported to the observer, when one is given, and does not
			// change the result.
			try {
				dropTable(getConnectionSource(), cls);
			} catch (Exception e) {
				if (progressObserver != null)
					progressObserver.log(0, e.getMessage());
			}
			// A failed create sets the result to false, but the loop carries on, so the remaining
			// tables are still rebuilt.
			try {
				TableUtils.createTable(getConnectionSource(), cls);
			} catch (Exception e) {
				result = false;
				if (progressObserver != null)
					progressObserver.log(0, e.getMessage());
			}
		}

        // Selections held by the application object are cleared, because the rows they referred to
        // are gone.
        OroApplication orodApplication = OroApplication.getInstance();
        orodApplication.setSelectedMenuItems(null);
        orodApplication.setSelectedCategoryId(null);
        orodApplication.setSelectedGroupId(null);

		return result;
	}

	public long getVersion(Class cls, String columnName, String columnValue) throws SQLException {
		AbstractModel abstractModel;
		QueryBuilder qb = getDao(cls).queryBuilder();
		// Only the version column is fetched; the first row whose columnName equals columnValue
		// supplies it, and 0 is returned when no row matches.
		qb.selectColumns("version");
		qb.where().eq(columnName,columnValue);
		abstractModel = (AbstractModel) qb.queryForFirst();
		if(abstractModel != null)
			return abstractModel.getVersion();
		else
			return 0;
	}

    protected void updateLastUpdateTime(List list) {
        if(list != null && !list.isEmpty()) {
            // Every model in the list gets the same Date, and a null or empty list is left
            // untouched.
            Date date = new Date();
            for(Iterator iter = list.iterator(); iter.hasNext();) {
                AbstractModel data = (AbstractModel) iter.next();
                data.setLastUpdateTime(date);
            }
        }
    }

    /**
     * This method and the three after it have empty bodies here, so calling them changes nothing.
     */
    public void changeCurrentOutletAndRelatedModels(List<String> models, Outlet outlet) {

    }

    public void clearData() {

    }

    public void updateLastUpdateTimeIfNull(String model, Date date) {

    }

    public void updateOutletRelatedModelsIfNullExists(List<String> model) {

    }
}
