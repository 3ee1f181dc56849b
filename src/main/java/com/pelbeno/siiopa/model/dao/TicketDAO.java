/*
 * Stores and loads point-of-sale tickets (orders) in the local SQLite database through ORMLite
 * DAOs, and keeps table occupancy and inventory stock in step with them. The central path is
 * saveOrUpdateTicket. Inside one database transaction it checks the ticket, gives a new ticket its
 * ids, token, owner and creation time, and writes the ticket with its gratuity, items, combo
 * children, modifiers and payments. It then deletes stored child rows that are no longer on the
 * ticket, updates table status and stock, commits, and may upload the ticket. loadFullTicket
 * reverses this by rebuilding the item tree, modifiers, gratuity and payments from their rows. The
 * rest covers payment reversal, paged listing, lookups, the daily ticket limit and removal of
 * closed, synced tickets; shared state lives in the singleton instance, the "next_token_no" config
 * value and the current user, terminal and outlet held by OroApplication.
 */
package com.pelbeno.siiopa.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.extension.ExternalPaymentGatewayPlugin;
import com.pelbeno.siiopa.extension.PaymentGatewayPlugin;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.Gratuity;
import com.pelbeno.siiopa.model.InvMapKey;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.InventoryTransaction;
import com.pelbeno.siiopa.model.InventoryTransactionType;
import com.pelbeno.siiopa.model.InventoryUnit;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemInventoryStatus;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.PaymentStatusFilter;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.ShopTableTicket;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.VoidItem;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.OroMqttMessagePublisher;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.DateUtil;
import com.pelbeno.siiopa.util.NumericGlobalIdGenerator;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * DAO whose reference class is Ticket; it also writes the child tables (items, modifiers,
 * transactions, gratuities, void items, table status, inventory) that belong to a ticket.
 */
public class TicketDAO extends _RootDao {
    /**
     * Shared instance made on first use by getInstance; being public, it can also be set from
     * outside.
     */
    public static TicketDAO instance;

    /**
     * Lazily creates the instance on the first call and returns the same object on every later
     * call.
     */
    public static TicketDAO getInstance() {
        if (instance == null) {
            instance = new TicketDAO();
        }
        return instance;
    }

    /**
     * The first ticket in the list is the active ticket. It is saved first when it has no id yet,
     * so that its id can be stamped as "split_ticket_id" on every ticket in the list, itself
     * included. Each ticket is then saved without price recalculation, without upload and not as a
     * kitchen print; a failing save stops the loop and leaves the tickets saved before it in
     * place.
     */
    public void saveOrUpdateSplitTickets(List<Ticket> splitTicketList, List<Integer> checkedSeatNumbers, ProgressObserver progressObserver) throws Exception {
        int progressPercent = 1;
        Ticket activeTicket = splitTicketList.get(0);
        // Without this save the active ticket id would be empty and every split ticket would get
        // an empty "split_ticket_id".
        if (StringUtils.isEmpty(activeTicket.getId())) {
            saveOrUpdateTicket(activeTicket, false, false, false);
        }

        for (Ticket ticket : splitTicketList) {
            ticket.addProperty("split_ticket_id", activeTicket.getId());
            ticket.addProperty("split", "true");
            saveOrUpdateTicket(ticket, false, false, false);
            // Reports a running count that starts at 1 and goes up by one per saved ticket, so it
            // only reads as a percentage when there are 100 tickets or fewer.
            progressObserver.progress(progressPercent++, String.valueOf(progressPercent));
        }
    }

    /**
     * Default save: recalculates the price, checks the register state, uploads, and sends the
     * created notification for a new ticket.
     */
    public boolean saveOrUpdateTicket(Ticket ticket) throws Exception {
        return saveOrUpdateTicket(ticket, true);
    }

    /**
     * The closing date is set before the save so that it is written with the row. The isClose flag
     * marks the ticket closed whatever amount is still due, and the price is not recalculated.
     */
    public boolean closeOrder(Ticket ticket) throws Exception {
        ticket.setClosingDate(new Date());
        return saveOrUpdateTicket(ticket, false, true, false, true);
    }

    /**
     * Whether the ticket is new is read before the save, because the save gives the ticket an id
     * and the test would be false afterwards. The created notification goes out only after a save
     * that did not throw.
     */
    public boolean saveOrUpdateTicket(Ticket ticket, boolean calculatePrice) throws Exception {
        boolean newTicket = StringUtils.isEmpty(ticket.getId());

        boolean saved = saveOrUpdateTicket(ticket, calculatePrice, true, false);

        if (newTicket) {
            OroMqttMessagePublisher.get().sendTicketCreatedNotification(ticket);
        }
        return saved;
    }

    /**
     * Same save with isClose false, so the closed flag follows the due-amount rule in the full
     * overload.
     */
    public boolean saveOrUpdateTicket(Ticket ticket, boolean calculatePrice, boolean checkRegOpen, Boolean isKitchenPrint) throws Exception {
        return saveOrUpdateTicket(ticket, calculatePrice, checkRegOpen, isKitchenPrint, false);
    }

    /**
     * All writes below run between beginTransaction and endTransaction, and SQLite commits them
     * only when setTransactionSuccessful has been reached. A failure before that point leaves no
     * rows from this call, clears the id of a new ticket and rethrows. It returns true on success
     * and reports every failure as an exception.
     */
    public boolean saveOrUpdateTicket(Ticket ticket, boolean calculatePrice, boolean checkRegOpen, Boolean isKitchenPrint, boolean isClose) throws Exception {
        SQLiteDatabase db = getHelper().getWritableDatabase();

        try {
            db.beginTransaction();

            // A ticket that already has an id but no stored row still counts as new for table
            // status, so updateShopTableStatus will occupy its tables.
            boolean newTicket = StringUtils.isEmpty(ticket.getId());
            if (!newTicket) {
                boolean b = isNewTicket(ticket.getId());
                ticket.setShouldUpdateTableStatus(b);
            } else {
                Outlet outlet = OroApplication.getOutlet();
                if (outlet != null) {
                    ticket.setOutletId(outlet.getId());
                }

                // A token of 0 means none has been given yet. The next token is the highest stored
                // token plus one, falling back to the config value; for example, a stored maximum
                // of 41 gives token 42 and stores 43 as "next_token_no". A retry after a failed
                // save keeps this token because it is no longer 0.
                if (ticket.getTokenNo() == 0) {
                    int nextToken = getNextToken(AppConfig.getInt("next_token_no", 1));
                    ticket.setTokenNo(nextToken);
                    AppConfig.putInt("next_token_no", nextToken + 1);
                }
            }
            try {
                // A ticket without items is rejected before anything is written.
                if (ticket.getTicketItems().isEmpty()) {
                    throw new PosException(getMsg(R.string.Please_Select_Item));
                }

                if (calculatePrice) {
                    ticket.calculatePrice();
                }
                if (ticket.getOrderType() == null) {
                    throw new PosException(getMsg(R.string.Order_Type_Not_Exists));
                }

                // isClose forces the closed flag. Otherwise a ticket with an amount due is
                // reopened, unless it is a kitchen print. A due amount of zero or less leaves the
                // flag as it was.
                if (isClose) {
                    ticket.setClosed(true);
                } else {
                    if(ticket.getDueAmount() > 0 && !isKitchenPrint) {
                        ticket.setClosed(false);
                    }
                }

                // Daily limit: tickets created today are counted against the store's subscription
                // limit, and "0" means no limit. For example, with a limit of "50" and 50 tickets
                // already created today, the save throws StoreSubscriptionException. A limit that
                // is not a number makes parseInt throw, which also aborts the save.
                if (newTicket) {
                    int noOfSaveTicket = (int) getNumberOfSaveTicket();
                    String strTicketCount = DataProvider.getInstance().getStore().getSubscriptionTicketLimit().trim();

                    if (!strTicketCount.equals("0")) {
                        int ticketCount = Integer.parseInt(strTicketCount);

                        if (ticketCount <= noOfSaveTicket) {
                            throw new StoreSubscriptionException(getContext().getString(R.string.subscriptionErrorMSG1) + strTicketCount + getContext().getString(R.string.subscriptionErrorMSG2));
                        }
                    }

                    // The new ticket gets a numeric global id and a random seven-digit short id.
                    // Both are assigned only after every check has passed.
                    ticket.setId(NumericGlobalIdGenerator.generateGlobalId());
                    ticket.setShortId(POSUtil.randomNumeric(7));

                    // Owner and cashier both come from the logged-in user; when nobody is logged
                    // in they are left as they were.
                    User user = OroApplication.getCurrentUser();
                    if (user != null) {
                        ticket.setOwner(user);
                        ticket.setOwnerId(user.getId());
                        ticket.setCashierId(user.getId());
                    }
                    ticket.setTerminal(OroApplication.getInstance().getTerminal());
                    // The creation hour is stored separately as a 0–23 value taken from the same
                    // Calendar as the create date, so the two always agree.
                    Calendar calendar = Calendar.getInstance();
                    ticket.setCreateDate(calendar.getTime());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    ticket.setCreationHour(hour);
                }

                ticket.buildTableNumbers();
                ticket.buildExtraProperties();

                // For a ticket printed to the kitchen, the status property is BUMP when it is
                // bumped or dispatched and WAITING otherwise. It is added between the two
                // buildExtraProperties calls, so the second call runs with the status in place.
                if(ticket.isPrintedToKitchen()) {
                    if(ticket.isBumpedOrDispatched()) {
                        ticket.addProperty(Ticket.PROP_STATUS, KitchenStatus.BUMP.name());
                    } else {
                        ticket.addProperty(Ticket.PROP_STATUS, KitchenStatus.WAITING.name());
                    }
                }

                ticket.buildExtraProperties();
                // The gratuity is saved before the ticket row, with its outlet defaulted to the
                // current outlet and its ticket id set from the id given above.
                Gratuity gratuity = ticket.getGratuity();
                if (gratuity != null) {
                    if (gratuity.getOutletId() == null) {
                        gratuity.setOutletId(DataProvider.get().getCurrentOutletId());
                    }
                    gratuity.setTicketId(ticket.getId());
                    saveOrUpdateGratuity(gratuity);
                }

                // The ticket row is written before its items so that the items refer to a stored
                // ticket id.
                createOrUpdate(Ticket.class, ticket, isKitchenPrint, false);
                Dao<TicketItem, String> ticketItemDao = getHelper().getDao(TicketItem.class);
                List<String> ticketItemIds = new ArrayList<>();
                // Items without an id get one, are linked to the ticket, and their ids are
                // collected. The collected ids decide which stored items of this ticket survive
                // the delete further down.
                for (TicketItem ticketItem : ticket.getTicketItems()) {
                    if (ticketItem.getId() == null) {
                        ticketItem.setId(GlobalIdGenerator.generateGlobalId());
                    }

                    List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
                    boolean hasModifier = ticketItemModifiers != null && ticketItemModifiers.size() > 0;
                    ticketItem.setTicket(ticket);
                    ticketItem.setHasModifier(hasModifier);
                    ticketItem.getProperties();
                    ticketItemDao.createOrUpdate(ticketItem);
                    ticketItemIds.add(ticketItem.getId());

                    // Modifiers are saved after their item row, keyed by the item id.
                    saveTicketItemModifiers(ticketItem);

                    // Combo children are stored with no ticketId and with parentTicketItemId set
                    // to the combo. The ticket-level item delete does not match them, so each
                    // combo prunes its own stored children that are no longer in its list.
                    if (ticketItem.isComboItem()) {
                        List<String> ids = new ArrayList<>();
                        if (ticketItem.getComboItems() != null && ticketItem.getComboItems().size() > 0) {
                            for (TicketItem comboItem : ticketItem.getComboItems()) {
                                if (comboItem.getId() == null) {
                                    comboItem.setId(GlobalIdGenerator.generateGlobalId());
                                }
                                saveTicketItemModifiers(comboItem);
                                comboItem.setTicketId(null);
                                comboItem.setParentTicketItemId(ticketItem.getId());
                                ticketItemDao.createOrUpdate(comboItem);
                                ids.add(comboItem.getId());
                            }
                        }

                        DeleteBuilder<TicketItem, String> ticketItemDeleteBuilder = ticketItemDao.deleteBuilder();
                        ticketItemDeleteBuilder.where().eq("parentTicketItemId", ticketItem.getId()).and().notIn(TicketItem.PROP_ID, ids);
                        ticketItemDeleteBuilder.delete();
                    }
                }

                // Table status is updated after every item has been written and before any stale
                // rows are removed.
                updateShopTableStatus(ticket, newTicket);


                // Removes stored items of this ticket whose ids were not written in this save,
                // which are items taken off the ticket in memory.
                DeleteBuilder<TicketItem, String> itemBuilder = ticketItemDao.deleteBuilder();
                itemBuilder.where().eq("ticketId", ticket.getId()).and().notIn(TicketItem.PROP_ID, ticketItemIds);
                itemBuilder.delete();


                // Payments follow the same pattern as items: missing ids and outlet ids are filled
                // in, each row is written, and stored payments of this ticket that are no longer
                // in its set are deleted. A null or empty set deletes every stored payment of the
                // ticket.
                List<String> transactionIds = new ArrayList<>();
                Set<PosTransaction> transactions = ticket.getTransactions();
                Dao<PosTransaction, String> txDao = getHelper().getDao(PosTransaction.class);
                if (transactions != null && transactions.size() > 0) {
                    for (PosTransaction transaction : transactions) {
                        if (transaction.getId() == null) {
                            transaction.setId(GlobalIdGenerator.generateGlobalId());
                        }

                        transaction.setTicket(ticket);
                        if (transaction.getOutletId() == null) {
                            transaction.setOutletId(DataProvider.get().getCurrentOutletId());
                        }

                        transaction.getExtraProperties();
                        txDao.createOrUpdate(transaction);
                        transactionIds.add(transaction.getId());
                    }
                }

                DeleteBuilder<PosTransaction, String> deleteBuilder = txDao.deleteBuilder();
                deleteBuilder.where().eq("ticketId", ticket.getId()).and().notIn(PosTransaction.PROP_ID, transactionIds);
                deleteBuilder.delete();

                // Runs after all rows exist, because the stock update changes item and ticket
                // fields (adjusted quantities, void ids, void amount) that are then written again.
                performPostSaveOperations(ticket, ticketItemDao);

                db.setTransactionSuccessful();
                // The rows are kept from here on, so the assigned id must stay.
                newTicket = false;

                // The upload runs after the transaction is marked successful, so an exception from
                // it still propagates while the rows stay committed and the ticket keeps its id.
                if (checkRegOpen) {
                    DataUploader.get(getContext()).doUploadTicket(ticket);
                }
                // The changed flag is cleared only when the whole save and upload succeeded.
                ticket.setDataChanged(false);

            } catch (Exception e) {
                // A failed first save clears the id, so a retry is treated as a new ticket again
                // and runs the daily limit check and id assignment once more.
                if (newTicket) {
                    ticket.setId(null);
                }
                throw e;
            }
        } finally {
            // Commits if setTransactionSuccessful was reached and rolls back otherwise, on every
            // path.
            db.endTransaction();
        }

        return true;
    }

    /**
     * Writes an item's modifiers linked to the item, fills in missing ids and deletes stored
     * modifiers of the item that are no longer in its list. When the list is null or empty, only
     * the hasModifier flag is set to false and no modifier rows are written or deleted.
     */
    private void saveTicketItemModifiers(TicketItem ticketItem) throws SQLException {
        List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
        boolean hasModifier = ticketItemModifiers != null && ticketItemModifiers.size() > 0;
        ticketItem.setHasModifier(hasModifier);
        if (hasModifier) {
            Dao<TicketItemModifier, String> itemModDao = getHelper().getDao(TicketItemModifier.class);
            List<String> ids = new ArrayList<>();
            for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
                if (ticketItemModifier.getId() == null) {
                    ticketItemModifier.setId(GlobalIdGenerator.generateGlobalId());
                }
                ticketItemModifier.setTicketItem(ticketItem);
                itemModDao.createOrUpdate(ticketItemModifier);
                ids.add(ticketItemModifier.getId());
            }

            DeleteBuilder<TicketItemModifier, String> itemModDeleteBuilder = itemModDao.deleteBuilder();
            itemModDeleteBuilder.where().eq("ticketItemId", ticketItem.getId()).and().notIn(TicketItemModifier.PROP_ID, ids);
            itemModDeleteBuilder.delete();
        }
    }

    /**
     * Tells the base DAO which entity class this DAO serves.
     */
    @Override
    protected Class getReferenceClass() {
        return Ticket.class;
    }

    /**
     * True when no ticket row has this id. A query error is logged and gives false, so the ticket
     * is then treated as already stored.
     */
    public boolean isNewTicket(String id) {
        try {
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);
            QueryBuilder<Ticket, String> builder = dao.queryBuilder();
            builder.where().eq(Ticket.PROP_ID, id);
            return builder.countOf() == 0;
        } catch (SQLException e) {
            error(e);
        }
        return false;
    }

    /**
     * Returns the highest stored tokenNo plus one, for example 17 gives 18. When the parsed
     * maximum is not above zero, or the query throws, the caller's default is returned instead.
     */
    public int getNextToken(int defaultVaue) {
        try {
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);
            GenericRawResults<String[]> results = dao.queryRaw("select max(tokenNo) from Ticket");
            List<String[]> r = results.getResults();
            String[] answer = r.get(0);
            if (answer != null && answer.length > 0) {
                int maxTokenNo = POSUtil.parseInteger(answer[0]);
                if (maxTokenNo > 0) {
                    maxTokenNo++;
                    return maxTokenNo;
                }
            }
        } catch (Exception e) {
            PosLog.error(getClass(), e);
        }
        return defaultVaue;
    }

    /**
     * Only tickets with table numbers take part. An open ticket occupies its tables when it is new
     * or flagged, and the flag is then cleared so later saves do not occupy them again. A closed
     * ticket is removed from its tables.
     */
    private void updateShopTableStatus(Ticket ticket, boolean newTicket) throws Exception {
        List<Integer> tableNumbers = ticket.getTableNumbers();
        if (tableNumbers != null && !tableNumbers.isEmpty()) {
            if (!ticket.isClosed() && (newTicket || ticket.isShouldUpdateTableStatus())) {
                occupyTables(ticket);
                ticket.setShouldUpdateTableStatus(false);
            }
            if (ticket.isClosed()) {
                removeTicketFromShopTableStatus(ticket);
            }
        }
    }

    /**
     * Each table number gets a status row, made with the table number as its id when none exists,
     * holding this ticket's id, token and owner, with the status set to Seat. The ticket must have
     * an owner, because the owner's id and first name are read for every table.
     */
    public void occupyTables(Ticket ticket) throws Exception {
        List<Integer> tableNumbers = ticket.getTableNumbers();
        List<String> servedBy = new ArrayList<>();
        servedBy.add(ticket.getId());
        User user = ticket.getOwner();
        for (Integer tableNumber : tableNumbers) {
            ShopTableStatus tableState = ShopTableStatusDAO.getInstance().getShopTableStatus(tableNumber);
            if (tableState == null) {
                tableState = new ShopTableStatus();
                tableState.setId(tableNumber);
            }
            tableState.setTableTicket(ticket.getId(), ticket.getTokenNo(), user.getId(), user.getFirstName());
            tableState.setTableStatus(TableStatus.Seat);

            getHelper().getDao(ShopTableStatus.class).createOrUpdate(tableState);
        }
    }

    /**
     * Removes every entry for this ticket from each of its tables. A table left with no entries is
     * set to Available with a null ticket list. A table with no status row ends the whole method,
     * so the tables after it in the list are not visited.
     */
    public void removeTicketFromShopTableStatus(Ticket ticket) throws SQLException {
        if (ticket == null)
            return;
        List<Integer> tableNumbers = ticket.getTableNumbers();

        if (tableNumbers != null && !tableNumbers.isEmpty()) {
            for (Integer tableNumber : tableNumbers) {
                ShopTableStatus tableState = ShopTableStatusDAO.getInstance().getShopTableStatus(tableNumber);
                if (tableState == null)
                    return;

                List<ShopTableTicket> shopTableTickets = tableState.getTicketNumbers();
                if (shopTableTickets != null) {
                    Iterator<ShopTableTicket> iterator = shopTableTickets.iterator();
                    while (iterator.hasNext()) {
                        ShopTableTicket shopTableTicket = iterator.next();
                        if (shopTableTicket.getTicketId().equals(ticket.getId())) {
                            iterator.remove();
                        }
                    }
                }
                tableState.setTicketNumbers(shopTableTickets);
                if (shopTableTickets == null || shopTableTickets.isEmpty()) {
                    tableState.setTicketNumbers(null);
                    tableState.setTableStatus(TableStatus.Available);
                }
                ShopTableStatusDAO.getInstance().saveOrUpdateShopTableStatus(tableState, true);
            }
        }
    }

    /**
     * Gives a gratuity without an id a new global id, then creates or updates its row.
     */
    public void saveOrUpdateGratuity(Gratuity gratuity) throws SQLException {
        if (StringUtils.isEmpty(gratuity.getId())) {
            gratuity.setId(GlobalIdGenerator.generateGlobalId());
        }
        createOrUpdate(Gratuity.class, gratuity);
    }

    /**
     * Updates stock first, because that sets adjusted quantities and void data on the items. It
     * then clears the ticket's deleted items and writes the ticket and every item, including combo
     * children, again so those changes are stored.
     */
    private void performPostSaveOperations(Ticket ticket, Dao<TicketItem, String> ticketItemDao) throws SQLException {
        updateStock(ticket);
        ticket.clearDeletedItems();
        Dao<Ticket, String> ticketDao = getHelper().getDao(Ticket.class);
        ticketDao.createOrUpdate(ticket);
        List<TicketItem> ticketItems = ticket.getTicketItems();
        for (TicketItem ticketItem : ticketItems) {
            ticketItemDao.createOrUpdate(ticketItem);
            if (ticketItem.isComboItem() && ticketItem.getComboItems() != null) {
                for (TicketItem comboItem : ticketItem.getComboItems()) {
                    ticketItemDao.createOrUpdate(comboItem);
                }
            }
        }
    }

    /**
     * Drops each item's VoidItem once its void has been saved, so the next save does not count or
     * save the same void again.
     */
    private void clearVoidedItems(Ticket ticket) {
        List<TicketItem> ticketItems = ticket.getTicketItems();
        for (TicketItem item : ticketItems) {
            item.setVoidItem(null);
        }
    }

    /**
     * Sales are taken out of the default out location and voided or returned items are put back
     * into the default in location. When there is no out location, the locations are reloaded
     * once; if it is still missing, nothing is adjusted. Errors are logged and not rethrown, so a
     * stock failure does not abort the ticket save, and the shouldUpdateStock flag is cleared on
     * every path.
     */
    protected void updateStock(Ticket ticket) {
        try {
            if (!shouldUpdateStock(ticket)) {
                return;
            }
            InventoryLocation outLocation = DataProvider.get().getDefaultOutLocation();

            if (outLocation == null) {
                OroApplication.getInstance().setInventoryLocations(InventoryLocationDAO.getInstance().findAllInventoryLocations());
                outLocation = DataProvider.get().getDefaultOutLocation();
            }
            if (outLocation != null) {
                // The sales map is built before the void map, and both builders update the items'
                // adjusted quantities as they go.
                HashMap<InvMapKey, Double> itemMapForInventoryAdjustment = buildItemMapForInventoryAdjustment(ticket);
                HashMap<InvMapKey, Double> itemMapForVoidItems = buildItemMapForVoidItems(ticket);
                adjustInventory(ticket, itemMapForInventoryAdjustment, InventoryTransactionType.OUT, "TICKET SALES", outLocation);
                if (itemMapForVoidItems != null && itemMapForVoidItems.size() > 0) {
                    InventoryLocation inLocation = DataProvider.get().getDefaultInLocation();
                    adjustInventory(ticket, itemMapForVoidItems, InventoryTransactionType.IN, "VOID", inLocation);
                }

                clearVoidedItems(ticket);
            }
        } catch (Exception e) {
            PosLog.error(getClass(), getMsg(R.string.Failed_To_Update_Stock_For_Ticket) + ticket.getId());
        } finally {
            ticket.setShouldUpdateStock(false);
        }
    }

    /**
     * Builds a map from (menu item, unit) to the quantity not yet taken out of stock for the
     * ticket's items.
     */
    private HashMap<InvMapKey, Double> buildItemMapForInventoryAdjustment(Ticket ticket) {
        List<TicketItem> ticketItems = ticket.getTicketItems();
        HashMap<InvMapKey, Double> mapItems = new HashMap<InvMapKey, Double>();
        populateItemToMap(ticketItems, mapItems);
        return mapItems;
    }

    /**
     * Skips items with no menu item, and items that are voided, returned or already adjusted. The
     * remaining quantity is the item quantity minus the quantity already adjusted, added onto the
     * running total for the same key. For example, quantity 3 with 1 adjusted adds 2, and a key
     * already holding 4 becomes 6. A total of zero or less is skipped together with the item's
     * combo children. Otherwise the adjusted quantity is raised to the full quantity, so a later
     * save only takes out new increases.
     */
    private void populateItemToMap(List<TicketItem> ticketItems, HashMap<InvMapKey, Double> mapItems) {
        for (TicketItem item : ticketItems) {
            if (item.getMenuItemId() == null || item.isVoided() || item.isItemReturned() || item.isInventoryAdjusted()) {
                continue;
            }
            InvMapKey key = new InvMapKey(item.getMenuItemId(), item.getUnitName());
            Double quantity = mapItems.get(key);
            if (quantity == null) {
                quantity = Double.valueOf(0);
            }

            quantity += Double.valueOf(item.getQuantity()) - Double.valueOf(item.getInventoryAdjustQty());
            if (quantity <= 0) {
                continue;
            }

            mapItems.put(key, quantity);
            item.setInventoryAdjustQty(item.getQuantity());
            if (item.isComboItem() && item.getComboItems() != null) {
                populateItemToMap(item.getComboItems(), mapItems);
            }
        }
    }

    /**
     * Builds the (menu item, unit) map of quantities to put back into stock for voided and
     * returned items. Building it also saves each void record.
     */
    private HashMap<InvMapKey, Double> buildItemMapForVoidItems(Ticket ticket) throws SQLException {
        List<TicketItem> ticketItems = ticket.getTicketItems();
        HashMap<InvMapKey, Double> mapItems = new HashMap<InvMapKey, Double>();
        populateVoidItemToMap(ticket, ticketItems, mapItems);
        return mapItems;
    }

    /**
     * Only items that carry a VoidItem and are voided or returned are handled, and returned items
     * whose return was itself voided are left out. Returned items get their own key through
     * setItemReturned, so their quantities stay apart from plain voids of the same item.
     */
    private void populateVoidItemToMap(Ticket ticket, List<TicketItem> ticketItems, HashMap<InvMapKey, Double> mapItems) throws SQLException {
        for (TicketItem item : ticketItems) {
            VoidItem voidItem = item.getVoidItem();
            String menuItemId = item.getMenuItemId();
            if (voidItem == null || (!item.isVoided() && !item.isItemReturned()) || item.isReturnedItemVoided()) {
                continue;
            }
            InvMapKey key = new InvMapKey(menuItemId, item.getUnitName());
            key.setItemReturned(item.isItemReturned());
            Double quantity = mapItems.get(key);
            if (quantity == null) {
                quantity = Double.valueOf(0);
            }
            // The sign of the quantity is dropped, so a quantity of -2 and one of 2 both add 2.
            double qty = Math.abs(item.getQuantity());
            quantity += qty;
            if (quantity == 0) {
                continue;
            }
            // Wasted items and already adjusted items do not go back into stock, but their void
            // records and any modifier voids are still saved and linked below.
            if (!item.isItemWasted() && !item.isInventoryAdjusted()) {
                mapItems.put(key, quantity);
                item.setInventoryAdjustQty(qty);
            }
            Boolean printedToKitchen = item.isPrintedToKitchen();
            saveAndSentToKitchenIfNeeded(voidItem, printedToKitchen, ticket);
            item.addProperty("voidId", voidItem.getId());
            List<VoidItem> modEntries = voidItem.getVoidedModifiers();
            // The saved modifier void ids are joined with commas, for example "a,b,c", and stored
            // on the item only when it is a returned item.
            String voidIds = "";
            if (modEntries != null && modEntries.size() > 0) {
                Iterator<VoidItem> iterator = modEntries.iterator();
                while (iterator.hasNext()) {
                    VoidItem mod = iterator.next();
                    saveAndSentToKitchenIfNeeded(mod, printedToKitchen, ticket);
                    voidIds += mod.getId();
                    if (iterator.hasNext()) {
                        voidIds += ",";
                    }
                }
            }
            if (item.isItemReturned() && StringUtils.isNotBlank(voidIds)) {
                item.addProperty("modifierVoidIds", voidIds);
            }
            if (item.isComboItem()) {
                populateVoidItemToMap(ticket, item.getComboItems(), mapItems);
            }
        }
    }

    /**
     * Adds the absolute total price of the void to both the ticket's void amount and its
     * refundable amount, links the void to the ticket, fills in a missing id and void date, and
     * saves it.
     */
    private void saveAndSentToKitchenIfNeeded(VoidItem vitem, Boolean printedToKitchen, Ticket ticket) throws SQLException {
        Double total = Math.abs(vitem.getTotalPrice());
        ticket.setVoidAmount(ticket.getVoidAmount() + total);
        ticket.setRefundableAmount(ticket.getRefundableAmount() + total);

        vitem.setTicketId(ticket.getId());
        if (StringUtils.isEmpty(vitem.getId())) {
            vitem.setId(GlobalIdGenerator.generateGlobalId());
        }
        if (vitem.getVoidDate() == null) {
            vitem.setVoidDate(new Date());
        }
        VoidItemDAO.getInstance().saveOrUpdateVoidItem(vitem);
    }

    /**
     * For payments that are not card payments, or when checkOpenReg is set, the payment is only
     * marked voided. For example, paid 50 and due 0 with a 20 payment reversed gives paid 30 and
     * due 20, and the ticket is reopened and unpaid. Card payments through an external gateway are
     * only marked voided. Other card payments are voided, or refunded when the void fails. Any
     * exception leads to one refund attempt, and a failed refund ends in PosException with the
     * message loaded from resources. The ticket is saved without price recalculation.
     */
    public void reversePayment(Context context, Ticket ticket, PosTransaction transaction, boolean checkOpenReg) throws Exception {
        String failureMsg = context.getString(R.string.Failed_To_Reverse_Payment);
        transaction.setTicket(ticket);
        Boolean TRUE = true;
        Boolean FALSE = false;
        if (checkOpenReg || !(transaction instanceof CreditCardTransaction)) {
            transaction.setVoided(TRUE);
            ticket.setPaidAmount(ticket.getPaidAmount() - transaction.getAmount());
            ticket.setDueAmount(ticket.getDueAmount() + transaction.getAmount());
            ticket.setClosed(FALSE);
            ticket.setPaid(FALSE);
            saveOrUpdateTicket(ticket, false);
            return;
        }
        PaymentGatewayPlugin paymentGateway = CardConfig.getPaymentGateway();

        final CardProcessor processor = paymentGateway.getProcessor();
        // A PosException thrown inside this try is caught below as well, so a refund that failed
        // here is attempted once more.
        try {
            if (paymentGateway instanceof ExternalPaymentGatewayPlugin) {
                transaction.setVoided(TRUE);
            } else {
                processor.voidTransaction(transaction);
                if (!transaction.isVoided()) {
                    processor.refundTransaction(transaction, transaction.getAmount());
                    if (!transaction.isRefunded()) {
                        throw new PosException(failureMsg);
                    }
                }
            }
        } catch (Exception e) {
            try {
                processor.refundTransaction(transaction, transaction.getAmount());
                if (!transaction.isRefunded()) {
                    throw new PosException(failureMsg);
                }

            } catch (Exception e1) {
                throw new PosException(failureMsg);
            }
        }
        transaction.setVoided(TRUE);
        ticket.setPaidAmount(ticket.getPaidAmount() - transaction.getAmount());
        ticket.setDueAmount(ticket.getDueAmount() + transaction.getAmount());
        ticket.setClosed(FALSE);
        ticket.setPaid(FALSE);
        saveOrUpdateTicket(ticket, false);

    }


    /**
     * Online orders never adjust stock here. Reservations always do. Other tickets do only when
     * their shouldUpdateStock flag is set.
     */
    private boolean shouldUpdateStock(Ticket ticket) {
        //Orders from online sources do not adjust stock in the terminal.
        if (ticket.isSourceOnline()) {
            return false;
        }
        if (ticket.isReservation()) {
            return true;
        }

        if (ticket.isShouldUpdateStock()) {
            return true;
        }

        return false;
    }

    /**
     * Writes one inventory transaction per key. Menu items that are missing or are not inventory
     * items are skipped. A void of a returned item is recorded with the reason "RETURN" instead of
     * "VOID". The unit price is the menu price times the unit's base quantity; for example, a
     * price of 2.5 in a unit of 12 base units gives 30. IN sets the destination location and OUT
     * sets the source location.
     */
    private void adjustInventory(Ticket ticket,
                                 HashMap<InvMapKey, Double> mapItems, InventoryTransactionType transactionType, String reason, InventoryLocation location) throws Exception {
        for (InvMapKey key : mapItems.keySet()) {
            Double quantity = mapItems.get(key);
            String menuItemId = key.getMenuItemId();
            MenuItem menuItem = MenuItemDAO.getInstance().getMenuItem(menuItemId);
            if (menuItem == null) {
                continue;
            }
            if (!menuItem.isInventoryItem()) {
                continue;
            }

            InventoryTransaction inventoryTransaction = new InventoryTransaction();

            String transactionReason = reason;
            if (key.isItemReturned() && "VOID".equals(reason)) {
                transactionReason = "RETURN";
            }
            inventoryTransaction.setReason(transactionReason);
            inventoryTransaction.setTransactionDate(new Date());
            inventoryTransaction.setMenuItem(menuItem);
            inventoryTransaction.setType(transactionType.getType());
            inventoryTransaction.setTicketId(ticket.getId());
            inventoryTransaction.setOutletId(ticket.getOutletId());
            inventoryTransaction.setUser(ticket.getOwner());
            String unit = key.getUnitCode();
            double baseUnitQty = menuItem.getBaseUnitQuantity(unit);
            inventoryTransaction.setUnitPrice(menuItem.getPrice() * baseUnitQty);


            inventoryTransaction.setQuantity(quantity);
            inventoryTransaction.setUnit(unit);
            inventoryTransaction.setUnitCost(menuItem.getCost());


            if (transactionType == InventoryTransactionType.IN) {
                inventoryTransaction.setToInventoryLocation(location);
            } else {
                inventoryTransaction.setFromInventoryLocation(location);
            }

            inventoryTransaction.calculateTotal();

            adjustInventoryStock(inventoryTransaction, true, true);
        }
    }

    /**
     * Returns the first unit with this id, or null when there is none or the query fails.
     */
    public InventoryUnit getInventoryUnitById(String inventoryUnitId) {
        try {
            Dao<InventoryUnit, Integer> dao = getHelper().getDao(InventoryUnit.class);
            List<InventoryUnit> list = dao.queryForEq(InventoryUnit.PROP_ID, inventoryUnitId);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            error(e);
        }
        return null;
    }

    /**
     * Turns the quantity into base units and signs it by type: IN adds and OUT subtracts. For
     * example, OUT of 3 in a unit of 12 gives -36. The transaction row and the stock totals are
     * written only for IN and OUT; any other type is logged and stored nowhere.
     */
    private void adjustInventoryStock(InventoryTransaction transaction, boolean available, boolean onHand) throws SQLException {
        double inventoryQty = 0;
        MenuItem menuItem = transaction.getMenuItem();
        double baseUnitQty = menuItem.getBaseUnitQuantity(transaction.getUnit());
        transaction.setBaseUnit(menuItem.getUnit() != null ? menuItem.getUnit().getCode() : "");
        transaction.setBaseUnitQuantity(baseUnitQty);

        if (transaction.getTransactionType() == InventoryTransactionType.IN) {
            inventoryQty += transaction.getQuantity() * baseUnitQty;
        }

        if (transaction.getTransactionType() == InventoryTransactionType.OUT) {
            inventoryQty -= baseUnitQty * transaction.getQuantity();
        }

        PosLog.info(getClass(), menuItem.getDisplayName() + " |" + transaction.getTransactionType() + "| |" + transaction.getQuantity() + "| " + transaction.getReason());

        if (transaction.getTransactionType() == InventoryTransactionType.IN) {
            saveOrUpdatInventoryTransaction(transaction);

            updateStockQuantity(menuItem.getId(), inventoryQty, available, onHand);

        }

        if (transaction.getTransactionType() == InventoryTransactionType.OUT) {
            saveOrUpdatInventoryTransaction(transaction);
            updateStockQuantity(menuItem.getId(), inventoryQty, available, onHand);

        }
    }

    /**
     * Adds the signed base-unit change to the available and/or on-hand totals. A menu item without
     * a status row gets a new row whose id is the menu item id, starting from the new object's
     * initial values.
     */
    private void updateStockQuantity(String menuItemId, double inventoryQty, boolean available, boolean onHand) throws SQLException {
        MenuItemInventoryStatus menuItemInventoryStatus = getMenuItemInventoryStatus(menuItemId);
        if (menuItemInventoryStatus == null) {
            menuItemInventoryStatus = new MenuItemInventoryStatus();
            menuItemInventoryStatus.setId(menuItemId);
        }
        if (available) {
            menuItemInventoryStatus.setAvailableUnit(menuItemInventoryStatus.getAvailableUnit() + inventoryQty);
        }
        if (onHand) {
            menuItemInventoryStatus.setUnitOnHand(menuItemInventoryStatus.getUnitOnHand() + inventoryQty);
        }
        saveOrUpdateMenuItemInventoryStatus(menuItemInventoryStatus);
    }

    private void saveOrUpdateMenuItemInventoryStatus(MenuItemInventoryStatus menuItemInventoryStatus) throws SQLException {
        createOrUpdate(MenuItemInventoryStatus.class, menuItemInventoryStatus);
    }

    /**
     * Returns the status row whose id is the menu item id, or null when there is none or the query
     * fails.
     */
    private MenuItemInventoryStatus getMenuItemInventoryStatus(String menuItemId) {
        try {
            Dao<MenuItemInventoryStatus, Integer> dao = getHelper().getDao(MenuItemInventoryStatus.class);
            List<MenuItemInventoryStatus> list = dao.queryForEq(MenuItemInventoryStatus.PROP_ID, menuItemId);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            error(e);
        }
        return null;
    }

    /**
     * Gives a transaction without an id a new global id, then creates or updates its row.
     */
    private void saveOrUpdatInventoryTransaction(InventoryTransaction transaction) throws SQLException {
        if (StringUtils.isEmpty(transaction.getId())) {
            transaction.setId(GlobalIdGenerator.generateGlobalId());
        }
        getHelper().getDao(InventoryTransaction.class).createOrUpdate(transaction);
    }

    public List<Ticket> getUnSyncTickets() {
        return getUnSyncTickets(false);
    }

    /**
     * Loads every ticket not yet synced to the cloud, fully and with prices recalculated. A
     * missing outlet is set to the current outlet, and each payment gets a Terminal object built
     * from its terminal id. The list goes through updateLastUpdateTime before it is returned. A
     * query error is logged and gives null.
     */
    public List<Ticket> getUnSyncTickets(boolean isLoadFull) {
        try {
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);
            QueryBuilder<Ticket, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("cloudSynced", false);

            List<Ticket> tickets = dao.query(queryBuilder.prepare());
            if (tickets != null && tickets.size() > 0) {
                for (Ticket ticket : tickets) {
                    loadFullTicket(ticket);
                    ticket.calculatePrice();

                    if (StringUtils.isEmpty(ticket.getOutletId())) {
                        ticket.setOutletId(DataProvider.get().getCurrentOutletId());
                    }
                    Set<PosTransaction> transactions = ticket.getTransactions();
                    if (transactions != null) {
                        for (PosTransaction transaction : transactions) {
                            transaction.setTerminal(new Terminal(transaction.getTerminalId()));
                        }
                    }
                }
            }
            updateLastUpdateTime(tickets);
            return tickets;
        } catch (SQLException e) {
            PosLog.error(getClass(), e);
        }

        return null;
    }

    /**
     * Returns the ticket row alone, without its items or payments, or null when it is missing or
     * the query fails.
     */
    public Ticket getTicket(String id) {
        try {
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);
            List<Ticket> list = dao.queryForEq(Ticket.PROP_ID, id);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            error(e);
        }
        return null;
    }

    /**
     * Returns the tickets among the given ids that are not voided, or null on a query error.
     */
    public List<Ticket> getTickets(List<String> ids) {
        try {
            Dao<Ticket, String> ticketDao = getDao(Ticket.class);
            QueryBuilder<Ticket, String> queryBuilder = ticketDao.queryBuilder();
            queryBuilder.where().in(Ticket.PROP_ID, ids).and().eq(Ticket.PROP_VOIDED, false);
            return ticketDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            error(e);
        }
        return null;
    }

    /**
     * An empty id gives null. A missing ticket also ends as null, because loadFullTicket logs the
     * failure and returns the ticket it was given.
     */
    public Ticket loadFullTicketById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        Ticket ticket = getTicket(id);
        return loadFullTicket(ticket);
    }

    /**
     * Top-level items are found by ticketId, and combo children by parentTicketItemId, since they
     * are stored without a ticketId. Modifiers are attached before each item is converted to its
     * class type. The order type comes from the application cache, and the customer, gratuity and
     * payments are loaded as well. Any exception is logged and the ticket is returned as far as it
     * was loaded.
     */
    public Ticket loadFullTicket(Ticket ticket) {
        try {
            _BaseRootDao helper = getHelper();
            Dao<TicketItem, String> ticketItemDao = helper.getDao(TicketItem.class);
            List<TicketItem> ticketItems = ticketItemDao.queryForEq("ticketId", ticket.getId());
            for (TicketItem ticketItem : ticketItems) {
                loadTicketItemModifiers(helper, ticketItem);
                if (ticketItem.isComboItem()) {
                    List<TicketItem> comboItems = ticketItemDao.queryForEq("parentTicketItemId", ticketItem.getId());
                    if (comboItems != null && comboItems.size() > 0) {
                        for (TicketItem item : comboItems) {
                            item.setParentTicketItem(ticketItem);
                            loadTicketItemModifiers(helper, item);
                            ticketItem.addTocomboItems(item);
                        }
                    }
                }
                ticketItem.convertCookingInstructionsPropertyToList();
                ticketItem.convertTaxPropertyToList();
                ticketItem.getProperties();
                ticketItem.setTicket(ticket);
            }

            String orderTypeId = ticket.getOrderTypeId();
            if (StringUtils.isNotEmpty(orderTypeId)) {
                ticket.setOrderType(OroApplication.getInstance().getOrderType(orderTypeId));
            }
            String customerId = ticket.getCustomerId();
            if (StringUtils.isNotEmpty(customerId)) {
                ticket.setCustomer(CustomerDAO.getInstance().getCustomer(customerId));
            }

            List<TicketItem> itemList = new ArrayList<>();
            for (TicketItem ticketItem : ticketItems) {
                TicketItem convertTicketItem = ServiceUtils.convertTicketItemUsingClassType(ticketItem);
                itemList.add(convertTicketItem);
            }

            ticket.setTicketItems(itemList);

            Gratuity gratuity = GratuityDAO.getInstance().getGratuity(ticket.getId());
            ticket.setGratuity(gratuity);

            Dao<PosTransaction, String> txDao = helper.getDao(PosTransaction.class);
            List<PosTransaction> transactions = txDao.queryForEq("ticketId", ticket.getId());


            Set<PosTransaction> transactionSet = new HashSet<>();
            if (transactions != null && transactions.size() > 0) {
                for (PosTransaction posTransaction : transactions) {
                    PosTransaction finalPosTransactionEntity = ServiceUtils.convertPosTransactionUsingClassType(posTransaction);
                    transactionSet.add(finalPosTransactionEntity);
                }
            }

            ticket.setTransactions(transactionSet);
        } catch (Exception e) {
            PosLog.error(getClass(), e);
        }
        return ticket;
    }

    /**
     * Queries modifiers only for items flagged as having them and links each one back to its item.
     * Items without the flag keep their current modifier list.
     */
    private void loadTicketItemModifiers(_BaseRootDao helper, TicketItem ticketItem) throws SQLException {
        if (ticketItem.isHasModifier()) {
            Dao<TicketItemModifier, String> ticketItemModDao = helper.getDao(TicketItemModifier.class);
            List<TicketItemModifier> mdata = ticketItemModDao.queryForEq("ticketItemId", ticketItem.getId());
            if (mdata != null && mdata.size() > 0) {
                for (TicketItemModifier mod : mdata) {
                    mod.setTicketItem(ticketItem);
                }
            }
            ticketItem.setTicketItemModifiers(mdata);
        }
    }

    /**
     * Matches tickets whose id contains the text or whose token equals the text read as a number;
     * "42", for example, finds id "A42B" and token 42. Null or empty text gives null, as does a
     * query error.
     */
    public List findTicketsByIdOrToken(String textSearch) {
        try {
            if (textSearch == null || StringUtils.isEmpty(textSearch.toString())) {
                return null;
            }
            Dao<Ticket, String> ticketDao = getDao(Ticket.class);
            QueryBuilder<Ticket, String> queryBuilder = ticketDao.queryBuilder();
            queryBuilder.where().like(Ticket.PROP_ID, "%" + textSearch + "%").or().eq(Ticket.PROP_TOKEN_NO, POSUtil.parseInteger(textSearch));
            return ticketDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            PosLog.error(getClass(), e);
        }
        return null;
    }

    /**
     * A ticket counts as open when its closed flag is false or null. Only the id column is
     * selected, and the result is null on a query error.
     */
    public List<String> getOpenTicketIds() {
        try {
            List<String> openTicketIds = new ArrayList<>();
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);

            QueryBuilder<Ticket, String> selectBuilder = dao.queryBuilder();
            selectBuilder.selectColumns(Ticket.PROP_ID);
            selectBuilder.where().eq(Ticket.PROP_CLOSED, false).or().isNull(Ticket.PROP_CLOSED);

            List<Ticket> tickets = dao.query(selectBuilder.prepare());
            if (tickets != null && tickets.size() > 0) {
                for (Ticket t : tickets) {
                    openTicketIds.add(t.getId());
                }
            }
            return openTicketIds;
        } catch (SQLException e) {
            PosLog.error(getClass(), e);
        }
        return null;
    }

    /**
     * Tickets without an id are not checked. For a stored ticket, the version in memory must equal
     * the stored version, or PosException is thrown.
     */
    public void checkVersion(Ticket ticket) throws Exception {
        if (StringUtils.isEmpty(ticket.getId())) {
            return;
        }
        long vCurrent = ticket.getVersion();
        long vOld = getVersion(Ticket.class, Ticket.PROP_ID, ticket.getId());
        if (vCurrent != vOld) {
            throw new PosException("This ticket was created in other terminal and cannot be modified in this terminal.");
        }
    }

    /**
     * Returns top-level items of the given tickets with only the id column filled, or null on a
     * query error.
     */
    public List<TicketItem> getTicketItemIds(List<String> ticketIds) {
        try {
            Dao<TicketItem, String> dao = getHelper().getDao(TicketItem.class);
            QueryBuilder<TicketItem, String> queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns(TicketItem.PROP_ID);
            queryBuilder.where().in("ticketId", ticketIds);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            PosLog.error(getClass(), e);
        }
        return null;
    }

    /**
     * Item ids are gathered before the ticket and item rows are deleted, because their modifiers
     * are found by item id. Tickets, items, modifiers and payments are then deleted, each by a
     * separate statement.
     */
    public void removeClosedDrawerSyncedTickets() throws Exception {
        List<Ticket> closedTickets = getClosedDrawerSyncedTicketIds();

        if (closedTickets != null && !closedTickets.isEmpty()) {
            DeleteBuilder<Ticket, String> ticketDeleteBuilder;
            DeleteBuilder<TicketItem, String> ticketItemDeleteBuilder;
            DeleteBuilder<TicketItemModifier, String> modifierDeleteBuilder;
            DeleteBuilder<PosTransaction, String> transactionDeleteBuilder;

            List<String> ticketIds = new ArrayList<>();
            for (Ticket t : closedTickets) {
                ticketIds.add(t.getId());
            }

            List<String> ticketItemIds = new ArrayList<>();
            List<TicketItem> ticketItems = getTicketItemIds(ticketIds);
            if (ticketItems != null && ticketItems.size() > 0) {
                for (TicketItem ticketItem : ticketItems) {
                    ticketItemIds.add(ticketItem.getId());
                }
            }

            ticketDeleteBuilder = ((Dao<Ticket, String>) getDao(Ticket.class)).deleteBuilder();
            ticketDeleteBuilder.where().in(Ticket.PROP_ID, ticketIds);
            ticketDeleteBuilder.delete();

            ticketItemDeleteBuilder = ((Dao<TicketItem, String>) getDao(TicketItem.class)).deleteBuilder();
            ticketItemDeleteBuilder.where().in("ticketId", ticketIds);
            ticketItemDeleteBuilder.delete();

            if (!ticketIds.isEmpty()) {
                modifierDeleteBuilder = ((Dao<TicketItemModifier, String>) getDao(TicketItemModifier.class)).deleteBuilder();
                modifierDeleteBuilder.where().in("ticketItemId", ticketItemIds);
                modifierDeleteBuilder.delete();
            }

            transactionDeleteBuilder = ((Dao<PosTransaction, String>) getDao(PosTransaction.class)).deleteBuilder();
            transactionDeleteBuilder.where().in("ticketId", ticketIds);
            transactionDeleteBuilder.delete();
        }
    }

    /**
     * Closed, synced tickets, leaving out those still tied to the terminal's current cash drawer.
     * The terminal is refreshed first so the drawer id is current. Only the id column is selected,
     * and the result is null on a query error.
     */
    public List<Ticket> getClosedDrawerSyncedTicketIds() {
        try {
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);

            QueryBuilder<Ticket, String> selectBuilder = dao.queryBuilder();
            selectBuilder.selectColumns(Ticket.PROP_ID);
            String cashDrawerId = OroApplication.getInstance().refreshAndGetTerminal().getCurrentCashDrawerId();
            Where<Ticket, String> where = selectBuilder.where().eq(Ticket.PROP_CLOSED, true).and().eq("cloudSynced", true);
            if (StringUtils.isNotEmpty(cashDrawerId)) {
                List<String> ticketIds = CashDrawerDAO.getInstance().findTicketIdsByCashDrawer(cashDrawerId);
                if (!ticketIds.isEmpty()) {
                    where.and().notIn(Ticket.PROP_ID, ticketIds);
                }
            }
            return dao.query(selectBuilder.prepare());
        } catch (SQLException e) {
            PosLog.error(getClass(), e);
        }
        return null;
    }

    /**
     * When fresh is set, the matching rows are counted first; with ifModifedOnly, a count equal to
     * the current list size returns false and loads nothing. The page is read newest first from
     * the model's row index. For example, index 40 with page size 20 reads rows 41 to 60 and
     * appends them, while index 0 replaces the data. Every other path returns true, including
     * after a logged query error.
     */
    public boolean findAllTickets(String orderTypeId, PaymentStatusFilter paymentStatus, boolean showWithOwnerId, boolean filterByCurrentTerminal, PaginatedListModel<Ticket> listModel, boolean fresh, boolean ifModifedOnly) {
        try {
            long index = listModel.getCurrentRowIndex();
            long pageSize = listModel.getPageSize();
            Dao<Ticket, String> dao = getHelper().getDao(Ticket.class);
            if (fresh) {
                QueryBuilder<Ticket, String> hqb = dao.queryBuilder();
                updateCriteria(orderTypeId, paymentStatus, showWithOwnerId, filterByCurrentTerminal, hqb);
                int numRows = (int) hqb.countOf();
                if (ifModifedOnly && listModel.getSize() == numRows) {
                    return false;
                }
                listModel.setNumRows(numRows);
            }

            dao = getHelper().getDao(Ticket.class);
            QueryBuilder<Ticket, String> cqb = dao.queryBuilder();
            updateCriteria(orderTypeId, paymentStatus, showWithOwnerId, filterByCurrentTerminal, cqb);
            cqb.offset(index).limit(pageSize).orderBy(Ticket.PROP_CREATE_DATE, false);

            List<Ticket> list = dao.query(cqb.prepare());
            List<Ticket> dataList = listModel.getDataList();
            if (listModel.getCurrentRowIndex() != 0) {
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                }
                listModel.setData(dataList);
            } else {
                listModel.setData(list);
            }
        } catch (SQLException e) {
            PosLog.error(getClass(), e.getMessage());
        }
        return true;
    }


    public List<Ticket> findShopTableTickets(ShopTable table) {
        try {
            if (table == null)
                return new ArrayList<>();

            ShopTableStatus tableState = table.getShopTableStatus();
            if (tableState != null) {
                tableState.getTicketNumbers();
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        return null;
    }

    /**
     * Builds the shared filter for counting and paging. Closed mode keeps closed tickets, and any
     * other mode keeps tickets whose closed flag is false or null. Users without permission to
     * view all tickets of that kind, or any user when showWithOwnerId is set, see only their own
     * tickets. Filters by order type and by current terminal are added when asked for, and a
     * logged-in user is required.
     */
    private void updateCriteria(String orderTypeId, PaymentStatusFilter paymentStatus, boolean showWithOwnerId, boolean filterByCurrentTerminal, QueryBuilder<Ticket, String> cqb) throws SQLException {
        Where<Ticket, String> where = cqb.where();
        User user = OroApplication.getCurrentUser();
        if (paymentStatus == PaymentStatusFilter.CLOSED) {
            where.eq(Ticket.PROP_CLOSED, true);
            if (!user.canViewAllCloseTickets() || showWithOwnerId) {
                where.and().eq(Ticket.PROP_OWNER_ID, user.getId());
            }
        } else {
            where.eq(Ticket.PROP_CLOSED, Boolean.FALSE).or().isNull(Ticket.PROP_CLOSED);
            if (!user.canViewAllOpenTickets() || showWithOwnerId) {
                where.and().eq(Ticket.PROP_OWNER_ID, user.getId());
            }
        }

        if (orderTypeId != null) {
            where.and().eq(Ticket.PROP_ORDER_TYPE_ID, orderTypeId);
        }

        if (filterByCurrentTerminal) {
            where.and().eq(Ticket.PROP_TERMINAL_ID, OroApplication.getInstance().getTerminal().getId());
        }
    }

    /**
     * Counts tickets whose create date falls between the start and end of the current day; a query
     * error is logged and counts as 0.
     */
    public long getNumberOfSaveTicket() {
        try {
            //Count of tickets created today
            Date currentDate = new Date();

            return getHelper().getDao(Ticket.class).queryBuilder().
                    where().between(Ticket.PROP_CREATE_DATE, DateUtil.startOfDay(currentDate), DateUtil.endOfDay(currentDate)).countOf();
        } catch (SQLException e) {
            PosLog.error(getClass(), e);
            return 0;
        }
    }

    /**
     * Checks the daily limit for a single new order, with no extra tickets from a split.
     */
    public void checkSubscriptionPlanLimit() {
        checkSplitTicketSubscriptionPlanLimit(0);
    }

    /**
     * Checks the limit when the current order is unsaved, or when a split adds two or more
     * tickets. The check fails once the tickets saved today plus the added ones reach the limit;
     * with a limit of 50, 48 saved and 2 added gives 50 and throws. A limit of "0" means no limit.
     */
    public void checkSplitTicketSubscriptionPlanLimit(int noOfTicketAddedWhenSplit) {
        boolean isAddNewTicket = noOfTicketAddedWhenSplit <= 1 ? false : true;

        OrderController.getInstance();
        if (StringUtils.isEmpty(OrderController.getTicket().getId()) || isAddNewTicket) {
            int noOfSaveTicket = (int) getNumberOfSaveTicket();
            String strTicketCount = DataProvider.getInstance().getStore().getSubscriptionTicketLimit().trim();

            if (!strTicketCount.equals("0")) {
                int ticketCount = Integer.parseInt(strTicketCount);

                if (noOfSaveTicket + noOfTicketAddedWhenSplit >= ticketCount) {
                    throw new StoreSubscriptionException(getContext().getString(R.string.subscriptionErrorMSG1) + strTicketCount + getContext().getString(R.string.subscriptionErrorMSG2));
                }
            }
        }
    }

    public Ticket loadCouponsAndTransactions(String ticketGuid) {
        return null;
    }
}
