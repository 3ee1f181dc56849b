/*
 * Loads and caches the app's reference data, and serves model lookups mostly by delegating to DAO
 * singletons. initialize runs a fixed sequence that fills OroApplication. It creates a store and
 * an outlet when missing and resolves this device's terminal, then loads order types, shifts,
 * inventory locations and categories, an optional single user and currency. Several getters, such
 * as the shift filters and getOutlet(), read that cache rather than the database, so they reflect
 * data only after initialize has run. Generic persistence and lookups (saveOrUpdate, getObjectOf,
 * loadTicketItems, getDao) use the TerminalDAO singleton as the ORMLite DAO source. Those paths
 * log SQLExceptions and carry on instead of throwing.
 */
package com.pelbeno.siiopa.model.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Address;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.CookingInstruction;
import com.pelbeno.siiopa.model.Course;
import com.pelbeno.siiopa.model.Currency;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.CustomerGroup;
import com.pelbeno.siiopa.model.DayPart;
import com.pelbeno.siiopa.model.Department;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.InventoryUnit;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemInventoryStatus;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.MenuShift;
import com.pelbeno.siiopa.model.Multiplier;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.PosPrinters;
import com.pelbeno.siiopa.model.PriceShift;
import com.pelbeno.siiopa.model.PrinterGroup;
import com.pelbeno.siiopa.model.ReportGroup;
import com.pelbeno.siiopa.model.SalesArea;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.Tax;
import com.pelbeno.siiopa.model.TaxGroup;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.TerminalType;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.UserType;
import com.pelbeno.siiopa.model.dao.CashDrawerDAO;
import com.pelbeno.siiopa.model.dao.CookingInstructionDAO;
import com.pelbeno.siiopa.model.dao.CustomerDAO;
import com.pelbeno.siiopa.model.dao.DiscountDAO;
import com.pelbeno.siiopa.model.dao.ImageResourceDAO;
import com.pelbeno.siiopa.model.dao.InventoryLocationDAO;
import com.pelbeno.siiopa.model.dao.InventoryUnitDAO;
import com.pelbeno.siiopa.model.dao.MenuCategoryDAO;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.dao.MenuModifierDAO;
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
import com.pelbeno.siiopa.model.dao._RootDao;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.StoreUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DataProvider {

  /**
   * Used only by getCurrentTerminal. Other paths read OroApplication's current context instead.
   */
  private Context context;

  public DataProvider(Context context) {
    this.context = context;
  }

  /**
   * The order matters: initOutlet needs the store and terminal from the two steps before it. Later
   * getters depend on the lists cached here. Failures from the shift, inventory and category DAOs
   * propagate as SQLException only where those DAOs declare it.
   */
  public void initialize() throws SQLException {
    OroApplication app = OroApplication.getInstance();

    // Store id "1" is fixed, so every install works with the single store of that id and creates
    // it on first run.
    Store store = initStore("1");
    app.setStore(store);

    Terminal terminal = initTerminal();
    app.setCurrentTerminal(terminal);

    Outlet outlet = initOutlet(store, terminal);
    app.setOutlet(outlet);

    List<OrderType> orderTypes = getOrderTypes();
    app.setOrderTypes(orderTypes);

    List<Shift> shifts = ShiftDAO.getInstance().findShifts();
    app.setShifts(shifts);

    List<InventoryLocation> inventoryLocations = InventoryLocationDAO.getInstance()
        .findAllInventoryLocations();
    app.setInventoryLocations(inventoryLocations);

    List<MenuCategory> allMenuCategories = MenuCategoryDAO.getInstance().findAllCategories();
    app.setMenuCategories(allMenuCategories);

    // In single-user mode the user id comes from the AppConfig key "customerId". If that value is
    // empty, no current user is set here.
    if (!app.isEnableMultiuser()) {
      String customerId = AppConfig.getString("customerId");
      if (StringUtils.isNotEmpty(customerId)) {
        User user = UserDAO.getInstance().getUser(customerId);
        app.setCurrentUser(user);
      }
    }
    // Runs last, after the data above is cached.
    CurrencyUtil.populateCurrency();
  }

  public Store getStore() {
    return OroApplication.getInstance().getStore();
  }

  /**
   * Returns null for an empty id. A store not found is created with that id and saved. Because
   * saveOrUpdate logs and swallows SQLExceptions, the returned store may not actually be
   * persisted.
   */
  public Store initStore(String storeId) {
    if (StringUtils.isEmpty(storeId))
      return null;

    Store store = getStore(storeId);
    if (store == null) {
      store = new Store(storeId);
      saveOrUpdate(Store.class, store);
    }

    return store;
  }

  /**
   * The outlet id is looked up from the store's defaultOutletId as text. A missing outlet triggers
   * a one-time setup that also links the terminal and store to it.
   */
  private Outlet initOutlet(Store store, Terminal terminal) throws SQLException {
    String id = String.valueOf(store.getDefaultOutletId());
    Outlet outlet = (Outlet) OutletDAO.getInstance().findById(Outlet.class, Outlet.PROP_ID, id);

    if (outlet == null) {
      outlet = new Outlet();
      outlet.setId("main");
      outlet.setName("Main");

      // Copies the store's first address line into the store's own Address object and reuses that
      // object for the outlet. It is saved before the outlet that refers to it.
      Address address = store.getAddress();
      if (address != null) {
        address.setAddressLine(store.getAddressLine1());
        outlet.setAddress(address);
        saveOrUpdate(Address.class, address);
      }

      saveOrUpdate(Outlet.class, outlet);

      // The terminal is saved again so its outlet link is stored. This also persists a terminal
      // that initTerminal created new.
      terminal.setOutlet(outlet);
      TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);

      //save default outlet back to store
      store.setDefaultOutletId(outlet.getId());
      // Writing the new id back as the store's default lets the next startup find "main" and skip
      // this block.
      StoreDAO.getInstance().saveOrUpdateStore(store);
    }
    return outlet;
  }

  /**
   * Resolves this device's terminal by its system UID. When none is stored, it returns an unsaved
   * Terminal constructed with -1. Any exception is logged and null is returned, which initialize
   * then stores as the current terminal.
   */
  private Terminal initTerminal() {
    try {
      Context context = OroApplication.getInstance().getCurrentContext();
      String terminalKey = TerminalUtil.getSystemUID(context);
      Terminal terminal = TerminalDAO.getInstance().findTerminalByTerminalKey(terminalKey);
      if (terminal == null) {
        terminal = new Terminal(-1);
      }
      return terminal;
    } catch (Exception e) {
      PosLog.error(getClass(), e);
      return null;
    }
  }

  /**
   * Uses ORMLite createOrUpdate, which inserts or updates by id. A SQLException is only logged, so
   * callers get no signal of failure.
   */
  private void saveOrUpdate(Class clazz, Object object) {
    try {
      _RootDao dao = getHelper();
      dao.getDao(clazz).createOrUpdate(object);
    } catch (SQLException e) {
      PosLog.error(getClass(), e);
    }
  }

  public Store getStore(String storeId) {
    StoreDAO dao = StoreDAO.getInstance();
    return (Store) dao.findById(Store.class, Store.PROP_ID, storeId);
  }

  public TaxGroup getTaxGroupById(String id) {
    TaxGroup taxGroup = (TaxGroup) TaxGroupDAO.getInstance().findById(TaxGroup.class, TaxGroup.PROP_ID, id);
    return taxGroup;
  }

  public List<Tax> getTaxesByGroupId(String groupId) {
    TaxDAO dao = TaxDAO.getInstance();
    List<Tax> taxes = dao.findTaxes(groupId);
    return taxes;
  }

  public OrderType getOrderTypeById(String orderTypeId) {
    return (OrderType) OrderTypeDAO.getInstance().findById(OrderType.class, OrderType.PROP_ID, orderTypeId);
  }

  /**
   * Looks up the terminal on every call, using the context given to this instance. Unlike
   * initTerminal, it does not create a terminal when none matches.
   */
  public Terminal getCurrentTerminal() {
    String uid = TerminalUtil.getSystemUID(context);
    return TerminalDAO.getInstance().findTerminalByTerminalKey(uid);
  }

  public List<OrderType> getOrderTypes() {
    return OrderTypeDAO.getInstance().findAllOrderTypes();
  }

  /**
   * Decides the label in order: null gives "", id "0" gives the type's own name, and exactly one
   * cached order type gives the localized New_Order text. Otherwise the type's name is used.
   * Example: with cached list [Dine In] and a type whose id is "5", the result is the New_Order
   * string.
   */
  public String getOrderTypeNameDisplay(Context context, OrderType type) {
    if (type == null)
      return "";
    if (type.getId().equals("0"))
      return type.getName();
    List<OrderType> orderTypes = OroApplication.getInstance().getOrderTypes();

    if (orderTypes != null && orderTypes.size() == 1) {
      return Messages.getString(context, R.string.New_Order);
    }

    return type.getName();
  }

  public Customer getCustomer(String selectedCustomer) {
    return CustomerDAO.getInstance().getCustomer(selectedCustomer);
  }

  public double getPriceFromPriceRule(MenuItem menuItem, OrderType orderType, Department department,
                                      SalesArea salesArea, CustomerGroup customerGroup) {
    return menuItem.getPrice();
  }

  /**
   * Reads shifts cached by initialize and keeps those that are DayPart instances. It returns null
   * when nothing is cached or the cache is empty, but an empty list when shifts exist and none
   * match. The price and menu variants below follow the same rules.
   */
  public List<DayPart> getDayPartShifts() {
    List<Shift> shifts = OroApplication.getInstance().getShifts();
    if (shifts == null || shifts.isEmpty())
      return null;

    List<DayPart> dayParts = new ArrayList<DayPart>();
    for (Shift shift : shifts) {
      if (shift instanceof DayPart)
        dayParts.add((DayPart) shift);
    }
    return dayParts;
  }

  public List<PriceShift> getPriceShifts() {
    List<Shift> shifts = OroApplication.getInstance().getShifts();
    if (shifts == null || shifts.isEmpty())
      return null;

    List<PriceShift> priceShifts = new ArrayList<PriceShift>();
    for (Shift shift : shifts) {
      if (shift instanceof PriceShift)
        priceShifts.add((PriceShift) shift);
    }
    return priceShifts;
  }

  public List<MenuShift> getMenuShifts() {
    List<Shift> shifts = OroApplication.getInstance().getShifts();
    if (shifts == null || shifts.isEmpty())
      return null;

    List<MenuShift> menuShifts = new ArrayList<MenuShift>();
    for (Shift shift : shifts) {
      if (shift instanceof MenuShift)
        menuShifts.add((MenuShift) shift);
    }
    return menuShifts;
  }

  public PosPrinters getPrinters() {
    return null;
  }

  /**
   * The four static factories each build a new instance. The no-argument forms take
   * OroApplication's current context at call time.
   */
  public static DataProvider get() {
    return new DataProvider(OroApplication.getInstance().getCurrentContext());
  }

  public static DataProvider get(Context context) {
    return new DataProvider(context);
  }

  public static DataProvider getInstance() {
    return new DataProvider(OroApplication.getInstance().getCurrentContext());
  }

  public static DataProvider getInstance(Context context) {
    return new DataProvider(context);
  }

  /**
   * Queries TicketItem rows whose "ticketId" column equals the ticket's id and replaces the
   * ticket's item list with them. On SQLException the error is logged and the ticket keeps its
   * previous items.
   */
  public void loadTicketItems(Ticket ticket) {
    try {
      Dao<TicketItem, Serializable> dao = getHelper().getDao(TicketItem.class);
      List<TicketItem> ticketItems = dao.queryForEq("ticketId", ticket.getId());
      ticket.setTicketItems(ticketItems);
    } catch (SQLException e) {
      PosLog.error(getClass(), e);
    }
  }

  /**
   * The TerminalDAO singleton serves as the _RootDao that supplies ORMLite DAOs for any entity
   * class. getDao below exposes the same source.
   */
  private _RootDao getHelper() {
    return TerminalDAO.getInstance();
  }

  /**
   * Reloads every category through the DAO instead of reusing the list cached by initialize, then
   * replaces the model's data with it.
   */
  public void findActiveCategories(PaginatedListModel<MenuCategory> listModel, OrderType orderType) {
    MenuCategoryDAO dao = MenuCategoryDAO.getInstance();
    List<MenuCategory> allMenuCategories = dao.findAllCategories();
    listModel.setData(allMenuCategories);
  }

  public InventoryLocation getInventoryLocationById(String id) {
    InventoryLocationDAO dao = InventoryLocationDAO.getInstance();
    InventoryLocation location = (InventoryLocation) dao.findById(InventoryLocation.class,
        InventoryLocation.PROP_ID, id);
    return location;
  }

  /**
   * Goes through OutletDAO, unlike getOutlet() below, which returns the outlet cached by
   * initialize.
   */
  public String getCurrentOutletId() {
    return OutletDAO.getInstance().getOutlet().getId();
  }

  public InventoryLocation getDefaultOutLocation() {
    return InventoryLocationDAO.getInstance().getDefaultOutLocation();
  }

  public InventoryLocation getDefaultInLocation() {
    return InventoryLocationDAO.getInstance().getDefaultInLocation();
  }

  public User getUserById(String id) {
    return UserDAO.getInstance().getUserById(id);
  }

  public CashDrawer getCashDrawer(String id) {
    return CashDrawerDAO.getInstance().getCashDrawer(id);
  }

  public MenuItem getMenuItem(String id) {
    return MenuItemDAO.getInstance().getMenuItem(id);
  }

  public InventoryUnit getInventoryUnitById(String id) {
    InventoryUnitDAO dao = InventoryUnitDAO.getInstance();
    return dao.getInventoryUnitById(id);
  }

  public ImageResource getImageData(String id) {
    return ImageResourceDAO.getInstance().getImageData(id);
  }

  public Terminal getTerminal(Integer terminalId) {
    return TerminalDAO.getInstance().getTerminal(terminalId);
  }

  /**
   * Two steps: fetch the item by id, then pass it to loadMenuItem and return that call's result
   * rather than the first lookup.
   */
  public MenuItem loadInitialized(String id) {
    MenuItem menuItem = MenuItemDAO.getInstance().getMenuItem(id);
    menuItem = MenuItemDAO.getInstance().loadMenuItem(menuItem);
    return menuItem;
  }

  public void loadImageResources(PaginatedListModel listModel, ImageResource.IMAGE_CATEGORY category) {
    ImageResourceDAO dao = ImageResourceDAO.getInstance();
    dao.loadImageResources(listModel, category);
  }

  public Ticket getTicket(String id) {
    return TicketDAO.getInstance().getTicket(id);
  }

  public Ticket loadFullTicket(Ticket ticket) {
    return TicketDAO.getInstance().loadFullTicket(ticket);
  }

  public List<ShopTable> findShopTables(ShopFloor selectedFloor) {
    return ShopTableDAO.getInstance().findShopTables(selectedFloor);
  }

  public String findCustomerByMobileNo(String mobileNo) {
    return CustomerDAO.getInstance().findCustomerByMobileNo(mobileNo);
  }

  public Outlet getOutlet(String outletId) {
    return OutletDAO.getInstance().getOutlet(outletId);
  }

  public Outlet getOutlet() {
    return OroApplication.getOutlet();
  }

  public UserType getUserTypeById(String id) {
    return UserDAO.getInstance().getUserTypeById(id);
  }

  public Set<UserPermission> getUserPermissionsById(String id) {
    return UserDAO.getInstance().getUserPermissionsById(id);
  }

  public Terminal getTerminalById(Integer id) {
    return TerminalDAO.getInstance().getTerminalById(id);
  }

  public Ticket loadCouponsAndTransactions(String id) {
    return TicketDAO.getInstance().loadCouponsAndTransactions(id);
  }

  public MenuModifier getModifierById(String id) {
    return MenuModifierDAO.getInstance().getMenuModifier(id);
  }

  public String getDefaultCourseId() {
    return null;
  }

  public TerminalType getTerminalType(String terminalTypeId) {
    return null;
  }

  public SalesArea getSalesArea(String outletId) {
    return null;
  }

  public CustomerGroup getCustomerGroupById(String id) {
    return null;
  }

  public ReportGroup getReportGroupById(String id) {
    return null;
  }

  public PrinterGroup getPrinterGroupById(String id) {
    return null;
  }

  public ShopTableStatus getShopTableStatus(Integer shopTableStatusId) {
    return ShopTableStatusDAO.getInstance().getShopTableStatus(shopTableStatusId);
  }

  public void setCloudTerminal(Terminal cloudTerminal) {

  }

  public void saveOrUpdateCookingInstruction(CookingInstruction cookingInstruction) throws SQLException {
    CookingInstructionDAO.getInstance().saveOrUpdateCookingInstruction(cookingInstruction);
  }

  public List<Customer> findCustomerByNameOrMobileNo(String value) {
    return CustomerDAO.getInstance().findCustomerByNameOrMobileNo(value);
  }

  public List<Customer> findAllCustomers() {
    return CustomerDAO.getInstance().findAllCustomers();
  }

  public ShopTable getShopTable(Integer id) {
    return ShopTableDAO.getInstance().getShopTable(id);
  }

  public Multiplier getMultiplierById(String id) {
    return null;
  }

  public OrderType getOrderType(String orderType) {
    return null;
  }


  /**
   * Primary-key lookup for any entity class through ORMLite queryForId. A null result can mean
   * either that no row exists or that the query failed and was logged.
   */
  public Object getObjectOf(Class clazz, Serializable id) {
    try {
      return getHelper().getDao(clazz).queryForId(id);
    } catch (SQLException e) {
      PosLog.error(getClass(), e);
      return null;
    }
  }

  public Course getCourse(String course) {
    return null;
  }

  public List<ShopFloor> findAllShopFloors() {
    return ShopFloorDAO.getInstance().findAllShopFloors();
  }

  public MenuItemInventoryStatus getMenuItemStockStatus(MenuItem ticketItem) {
    return null;
  }

  public Discount getCoupon(String code) {
    return DiscountDAO.getInstance().getCoupon(code);
  }

  public List<Discount> findAllDiscount(int discountType) {
    return DiscountDAO.getInstance().findAllDiscount(discountType);
  }

  public void populateCashDrawerReportData(CashDrawer cashDrawer) {
    CashDrawerDAO.getInstance().populateCashDrawerReportData(cashDrawer);
  }

  public Dao getDao(Class<?> clazz) throws SQLException {
    return TerminalDAO.getInstance().getDao(clazz);
  }

  public Shift getShiftById(String id) {
    return null;
  }

  public Currency getMainCurrency() {
    return CurrencyUtil.getMainCurrency();
  }

  public Address getAddressById(String addressId) {
    return null;
  }

  public Currency getCurrency(String currencyId) {
    return null;
  }

  public File getAppConfigFileLocation() {
    return null;
  }

  /**
   * Returns null when StoreUtil reports no current store session.
   */
  public String getStoreSessionId() {
    StoreSession storeSession = getStoreSession();
    return storeSession == null ? null : storeSession.getId();
  }

  private StoreSession getStoreSession() {
    return StoreUtil.getCurrentStoreSession();
  }

  public List<User> getActiveUsers() {
    return UserDAO.getInstance().getActiveUsers();
  }
}
