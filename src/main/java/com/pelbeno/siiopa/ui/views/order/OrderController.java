/*
 * Holds the one ticket being edited and a row map of it, which TicketItemRowCreator rebuilds after
 * each structural change. Callers reach the single instance through getInstance, and static
 * getTicket creates an empty ticket on demand. Adding a menu item starts at itemSelected(Activity,
 * MenuItem), which either adds at once or opens a selection screen. From there it goes through
 * itemSelected(MenuItem, double) and addTicketItem, which merges into the last row or appends, and
 * the ticket price is recalculated. Discount editing works on a clone: doAddDiscount stores it,
 * and doFinishDiscountSelection copies its discounts back by row number and clears it.
 */
package com.pelbeno.siiopa.ui.views.order;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.ComboItemSelectionActivity;
import com.pelbeno.siiopa.activity.DiscountSelectionActivity;
import com.pelbeno.siiopa.activity.ModifierItemSelectionActivity;
import com.pelbeno.siiopa.activity.ProductDetailsActivity;
import com.pelbeno.siiopa.activity.VariantsViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.model.PaymentType;
import com.pelbeno.siiopa.ui.views.payment.SettleTicketProcessor;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderController {
    public static final String PRODUCT_INDEX = "PRODUCT_INDEX";
    /**
     * Request code used when starting the variant screen, so the calling activity can recognise
     * its reply.
     */
    public static final int SELECT_VARIANT = 105;
    /**
     * Created on the first call to getInstance; the static helpers and the instance methods all
     * work through this one object and its ticket.
     */
    private static OrderController instance;

    /**
     * Ticket being edited; static getTicket creates an empty one when this is null.
     */
    private Ticket ticket;
    /**
     * Working copy made by doAddDiscount; doFinishDiscountSelection copies its discounts back and
     * then nulls it.
     */
    private Ticket cloneTicket;
    /**
     * Row map keyed "0", "1", ... in insertion order; getItems and the last-row check in
     * addTicketItem depend on the LinkedHashMap order. Rebuilt only through calculateRows.
     */
    protected HashMap<String, ITicketItem> tableRows = new LinkedHashMap<>();

    /**
     * Id of the ticket that was current before resetOrder replaced it, kept only when that ticket
     * had an id.
     */
    private String lastUpdatedTicketId;
    private PosTransaction currentTransaction;
    private PaymentType paymentType;
    private String selectedOrderTypeId;

    private int[] dest;
    private SettleTicketProcessor settleTicketProcessor;

    private TicketItem tempTicketItem;

    /**
     * Quantity of the row most recently merged into or appended by addTicketItem.
     */
    private double previousFractionalItemQuantity;

    /**
     * Rebuilds the rows before copying, so the list matches the current ticket; it is a new list,
     * so later rebuilds do not change it.
     */
    public static List<ITicketItem> getItems() {
        OrderController instance = getInstance();
        instance.calculateRows();
        return new ArrayList<>(instance.tableRows.values());
    }

    public static OrderController getInstance() {
        if (instance == null) {
            instance = new OrderController();
        }
        return instance;
    }

    /**
     * The three-argument overload forwards false as insertVoidItems and turns off modifiers,
     * cooking instructions and item discounts, so rows hold only non-voided ticket items and
     * ticket-level discounts.
     */
    protected void calculateRows() {
        TicketItemRowCreator.calculateTicketRows(ticket, tableRows, false);
    }


    /**
     * Returns the row index of the added or updated item. Items with modifiers always get a new
     * row. Otherwise the quantity merges into the last row only when that row is a TicketItem for
     * the same menu item id with positive quantity, not a combo, not printed to kitchen and not
     * inventory-adjusted, without modifiers.
     */
    public int addTicketItem(TicketItem ticketItem) {
        // A new item with modifiers skips the merge check entirely.
        if (ticketItem.isHasModifiers()) {
            return addTicketItemToTicket(ticketItem);
        } else {
            // Current rows in order; only the last entry is a merge candidate.
            Object[] rows = tableRows.values().toArray();
            if (rows != null && rows.length != 0) {
                Object object = rows[rows.length - 1];
                // When ticket-level discounts exist they are the last rows, so the last row is not
                // a TicketItem and the new item is appended.
                if (object instanceof TicketItem) {

                    TicketItem lastTicketItem = (TicketItem) object;
                    String menuItemId = ticketItem.getMenuItemId();
                    // An empty or "0" menu item id never merges and is always appended.
                    if (StringUtils.isEmpty(menuItemId) || menuItemId.equals("0")) {
                        return addTicketItemToTicket(ticketItem);
                    }
                    if (menuItemId.equals(lastTicketItem.getMenuItemId()) && lastTicketItem.getQuantity() > 0 && !lastTicketItem.isComboItem() && !lastTicketItem.isHasModifiers() && !lastTicketItem.isPrintedToKitchen() && !lastTicketItem.isInventoryAdjusted()) {

                        // Records the row's quantity before adding, so the fractional branch can
                        // sum onto it.
                        previousFractionalItemQuantity = lastTicketItem.getQuantity();
                        //add item quantity to the last ticketItem row(in the table) which corresponds to the selected row on the menu
                        if (ticketItem.isFractionalUnit()) {
                            // Fractional quantities add exactly: 1.5 plus 0.25 gives 1.75, and the
                            // merged row is marked fractional even if it was not before.
                            lastTicketItem.setFractionalUnit(true);
                            lastTicketItem.setQuantity(previousFractionalItemQuantity + ticketItem.getQuantity());
                            previousFractionalItemQuantity = lastTicketItem.getQuantity();
                        } else {
                            // Non-fractional quantities above 1 are added as they are, and
                            // anything else adds exactly 1. Example: last row 2 with new quantity
                            // 3 gives 5, while new quantity 0.5 gives 3.
                            if (ticketItem.getQuantity() > 1) {
                                lastTicketItem.setQuantity(lastTicketItem.getQuantity() + ticketItem.getQuantity());
                            } else {
                                lastTicketItem.setQuantity(lastTicketItem.getQuantity() + 1);
                            }
                        }
                        // The merged row object was changed in place, so rows are not rebuilt;
                        // only the ticket price is recalculated.
                        fireTableRowsUpdated(rows.length - 1, rows.length - 1);
                        return rows.length - 1;
                    }

                }

                // The last row cannot take the quantity, so the item gets a fresh row.
                previousFractionalItemQuantity = ticketItem.getQuantity();
                return addTicketItemToTicket(ticketItem);

            } else {
                previousFractionalItemQuantity = ticketItem.getQuantity();
                return addTicketItemToTicket(ticketItem);
            }
        }
    }

    /**
     * Recalculates only the ticket price; the row indexes are ignored.
     */
    private void fireTableRowsUpdated(int i, int j) {
        getTicket().calculatePrice();
    }

    /**
     * Appends to the ticket, rebuilds the rows and recalculates the price. Returns the last row
     * index after the rebuild, which is the new item's row only when no ticket-level discount rows
     * follow the items.
     */
    private int addTicketItemToTicket(TicketItem ticketItem) {
        int index = tableRows.size();
        ticket.addToticketItems(ticketItem);
        calculateRows();
        int index2 = tableRows.size();
        fireTableRowsInserted(index, index2);
        return index2 - 1;
    }

    private void fireTableRowsInserted(int index, int index2) {
        getTicket().calculatePrice();
    }

    /**
     * Discount rows come after all items, so the returned last index is a discount row when at
     * least one item exists. With no items the rebuild emits no discount rows and this returns -1.
     */
    public int addTicketDiscount(TicketDiscount ticketDiscount) {
        int row = tableRows.size();
        ticket.addTodiscounts(ticketDiscount);
        calculateRows();
        int row2 = tableRows.size();
        fireTableRowsInserted(row, row2);
        return row2 - 1;
    }

    /**
     * Marks the ticket closed before saving, so the saved record carries the flag; if the save
     * throws, the ticket stays marked closed in memory.
     */
    public void doCloseOrder(Ticket ticket) throws Exception {
        ticket.setClosed(true);
        TicketDAO.getInstance().saveOrUpdateTicket(ticket);
    }

    /**
     * Unlike addTicketItem, this merges by item name anywhere in the ticket rather than only into
     * the last row.
     */
    public void addAllTicketItem(TicketItem ticketItem) {
        // Items with modifiers are added straight to the item list, without going through
        // addToticketItems.
        if (ticketItem.isHasModifiers()) {
            ticket.getTicketItems().add(ticketItem);
            calculateRows();
            fireTableDataChanged();
        } else if (!containsTicketItem(ticketItem)) {
            ticket.addToticketItems(ticketItem);
            calculateRows();
            fireTableDataChanged();
        } else {
            // Adds the quantity to the first item with the same name; this branch neither rebuilds
            // rows nor recalculates the price.
            for (TicketItem item : ticket.getTicketItems()) {
                if (item.getName().equals(ticketItem.getName())) {
                    item.setQuantity(item.getQuantity() + ticketItem.getQuantity());
                    break;
                }
            }
        }
    }

    private void fireTableDataChanged() {
        getTicket().calculatePrice();
    }

    /**
     * Items with modifiers never count as present; otherwise a name match on any ticket item,
     * voided ones included, is enough.
     */
    public boolean containsTicketItem(TicketItem ticketItem) {
        if (ticketItem.isHasModifiers()) {
            return false;
        }
        for (TicketItem item : ticket.getTicketItems()) {
            if (item.getName().equals(ticketItem.getName())) {
                return true;
            }
        }
        return false;
    }

    public void removeModifier(TicketItem ticketItem, TicketItemModifier modifier) {
        // Only the first modifier with the same item id is removed; rows and price are refreshed
        // only when one is found.
        for (Iterator<TicketItemModifier> iterator = ticketItem.getTicketItemModifiers().iterator(); iterator.hasNext(); ) {

            TicketItemModifier ticketItemModifier = iterator.next();
            if (ticketItemModifier.getItemId() == modifier.getItemId()) {
                iterator.remove();
                // Modifiers already sent to the kitchen are recorded in the ticket's deleted items
                // instead of simply being dropped.
                if (ticketItemModifier.isPrintedToKitchen()) {
                    ticket.addDeletedItems(ticketItemModifier);
                }

                calculateRows();
                fireTableDataChanged();
                break;
            }
        }
    }

    /**
     * Looks up the row by its string key, deletes it and returns it, or returns null when the
     * index is out of range. The price is not recalculated, because the deleted-rows notification
     * does nothing.
     */
    public Object delete(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= tableRows.size()) {
            return null;
        }

        Object obj = tableRows.get(String.valueOf(rowIndex));
        delete(obj);
        fireTableRowsDeleted(rowIndex, rowIndex);
        return obj;
    }

    private void fireTableRowsDeleted(int row, int row2) {
    }

    /**
     * Each branch finds the model object through the tableRowNum stamped during the last rebuild,
     * so the row map must be current when this is called. Rows are rebuilt at the end, but the
     * price is not recalculated.
     */
    public void delete(Object obj) {
        if (obj instanceof TicketItem) {
            TicketItem ticketItem = (TicketItem) obj;
            int tableRowNum = ticketItem.getTableRowNum();

            // Removes the first ticket item whose stamped row matches; items printed to the
            // kitchen or with inventory adjusted are also recorded as deleted.
            for (Iterator<TicketItem> iterator = ticket.getTicketItems().iterator(); iterator.hasNext(); ) {

                TicketItem item = iterator.next();
                if (item.getTableRowNum() == tableRowNum) {
                    iterator.remove();
                    if (item.isPrintedToKitchen() || item.getInventoryAdjustQty() > 0)
                        ticket.addDeletedItems(item);
                    break;
                }
            }

        } else if (obj instanceof TicketItemModifier) {
            TicketItemModifier ticketItemModifier = (TicketItemModifier) obj;
            List<TicketItemModifier> ticketItemModifiers = ticketItemModifier.getTicketItem().getTicketItemModifiers();
            if (ticketItemModifiers != null) {
                // There is no break, so every modifier of the parent item that shares the row
                // number is removed.
                for (Iterator<TicketItemModifier> iterator = ticketItemModifiers.iterator(); iterator.hasNext(); ) {

                    TicketItemModifier itemModifier = iterator.next();
                    if (ticketItemModifier.getTableRowNum() == itemModifier.getTableRowNum()) {
                        iterator.remove();
                        if (itemModifier.isPrintedToKitchen()) {
                            ticket.addDeletedItems(itemModifier);
                        }
                    }
                }
            }

        } else if (obj instanceof TicketItemCookingInstruction) {
            TicketItemCookingInstruction cookingInstruction = (TicketItemCookingInstruction) obj;
            int tableRowNum = cookingInstruction.getTableRowNum();

            TicketItem ticketItem = null;
            // Walks backward from the instruction's row to the nearest TicketItem row before it.
            // Example: an instruction at row 5 with its item at row 3 checks key 4, then 3; at row
            // 0 the loop never runs and nothing is removed.
            while (tableRowNum-- > 0) {
                Object obj_ = tableRows.get(String.valueOf(tableRowNum));
                if (obj_ instanceof TicketItem) {
                    ticketItem = (TicketItem) obj_;
                    break;
                }
            }

            if (ticketItem != null) {
                ticketItem.removeCookingInstruction(cookingInstruction);
            }

        } else if (obj instanceof TicketItemDiscount) {
            TicketItemDiscount itemDiscount = (TicketItemDiscount) obj;
            int tableRowNum = itemDiscount.getTableRowNum();

            TicketItem ticketItem = null;
            // Same backward search as for cooking instructions, finding the item that owns this
            // discount row.
            while (tableRowNum-- > 0) {
                Object obj_ = tableRows.get(String.valueOf(tableRowNum));
                if (obj_ instanceof TicketItem) {
                    ticketItem = (TicketItem) obj_;
                    break;
                }
            }
            if (ticketItem != null) {
                ticketItem.removeTicketItemDiscount(itemDiscount);
            }
        }

        // Row numbers shift after any removal, so they are restamped before the next lookup.
        calculateRows();
    }

    /**
     * Starts a fresh ticket with the configured order type, remembering the old id only when it
     * had one.
     */
    public void resetOrder() {
        Ticket oldOrder = getTicket();
        if (StringUtils.isNotEmpty(oldOrder.getId())) {
            lastUpdatedTicketId = oldOrder.getId();
        }
        Ticket newOrder = new Ticket();
        newOrder.setOrderType(AppConfig.getOrderType());
        // Goes through setTicket with recalculation, so the owner is set and the rows are rebuilt
        // for the empty ticket.
        OrderController.getInstance().setTicket(newOrder, true);
    }

    public void setLastUpdatedTicketId(String ticketId) {
        this.lastUpdatedTicketId = ticketId;
    }

    public OrderType getSelectedOrderType() {
        OrderType type = getTicket().getOrderType();
        return type;
    }

    /**
     * A null order type keeps the previous selectedOrderTypeId but still clears the ticket's order
     * type.
     */
    public void setSelectedOrderType(OrderType orderType) {
        if (orderType != null)
            selectedOrderTypeId = orderType.getId();
        getTicket().setOrderType(orderType);
    }

    /**
     * Creates an empty ticket on demand through setTicket, which also sets the current user as
     * owner and rebuilds rows, so callers never receive null.
     */
    public static Ticket getTicket() {
        if (getInstance().ticket == null) {
            Ticket ticket = new Ticket();
            getInstance().setTicket(ticket);
        }
        return getInstance().ticket;
    }

    /**
     * The loaded ticket replaces the argument before it is installed, so rows and price are built
     * from the loaded data.
     */
    public void loadAndSetFullTicket(Context context, Ticket ticket) {
        DataProvider dataProvider = DataProvider.get(context);
        ticket = dataProvider.loadFullTicket(ticket);
        setTicket(ticket);
    }

    public void setTicket(Ticket ticket) {
        setTicket(ticket, true);
    }

    /**
     * The owner is filled in only when the ticket has no owner id. With calculateTicketLines
     * false, the price and rows are left untouched, so tableRows still describes the previous
     * ticket until the next rebuild.
     */
    public void setTicket(Ticket ticket, boolean calculateTicketLines) {
        this.ticket = ticket;
        if (StringUtils.isEmpty(ticket.getOwnerId())) {
            ticket.setOwner(OroApplication.getCurrentUser());
        }
        if (calculateTicketLines) {
            ticket.calculatePrice();
            calculateRows();
        }
    }


    /**
     * Items that can be added directly get quantity 1. Others open a screen, checked in this
     * order: variant picker, mandatory-modifier picker, combo picker, then product details.
     */
    public void itemSelected(Activity activity, MenuItem item) {
        if (item == null) {
            return;
        }
        if (isNormalMenuItem(item)) {
            itemSelected(item, 1.0);
        } else {
            if (item.isHasVariant()) {
                Intent intent = new Intent(activity.getApplicationContext(), VariantsViewActivity.class);
                intent.putExtra(TicketItem.PROP_MENU_ITEM_ID, item.getId());

                ActivityOptions opts = ActivityOptions.makeCustomAnimation(activity,R.anim.slide_from_right,R.anim.slide_to_left);

                // Started for a result under SELECT_VARIANT, so the chosen variant comes back to
                // the calling activity.
                activity.startActivityForResult(intent, SELECT_VARIANT, opts.toBundle());
            } else if (item.hasModifiers() && item.hasMandatoryModifiers()) {
                // Modifier specs are loaded onto the item before it goes into the intent, so the
                // picker receives them.
                MenuItemDAO.getInstance().loadMenuModifierSpecs(item);
                Intent intent = new Intent(activity.getApplicationContext(), ModifierItemSelectionActivity.class);
                intent.putExtra("menuItem", item);

                activity.startActivity(intent);
            } else if (item.isComboItem()) {
                Intent intent = new Intent(activity.getApplicationContext(), ComboItemSelectionActivity.class);
                // Combo items, groups and image are cleared on the passed item itself before it is
                // placed in the intent.
                item.setComboItems(null);
                item.setComboGroups(null);
                item.setImage(null);
                intent.putExtra("menuItem", item);

                activity.startActivity(intent);
            } else {
                //load lazy parentMenuItem reference before opening the product detail view
                MenuItemDAO.getInstance().loadParentMenuItem(item);
                // Also reached for a variant whose parent has mandatory modifiers, when the
                // variant itself has no variants, no mandatory modifiers and is not a combo.
                Intent intent = new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                intent.putExtra("menuItem", item);

                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returns true unless the item needs a choice first: a parent with variants, a variant whose
     * parent has mandatory modifiers, an item with mandatory modifiers, or a combo. A variant that
     * also reports variants passes the first check.
     */
    private boolean isNormalMenuItem(MenuItem item) {
        if (item.isHasVariant() && !item.isVariant())
            return false;

        if (item.isVariant() && item.getParentMenuItem() != null && item.getParentMenuItem().hasMandatoryModifiers()) {
            return false;
        }

        if (item.hasModifiers() && item.hasMandatoryModifiers()) {
            return false;
        }

        if (item.isComboItem()) {
            return false;
        }
        return true;
    }

    public void itemSelected(MenuItem menuItem, double quantity) {

        // The argument is replaced by the item loaded from the DAO, so the converted ticket item
        // uses the loaded data.
        menuItem = MenuItemDAO.getInstance().loadMenuItem(menuItem);
        if (menuItem.isVariant()) { //set parent menuItem for variant items only
            MenuItemDAO.getInstance().loadParentMenuItem(menuItem);
        }

        // Goes through addTicketItem, so the same merge-into-last-row rules apply; the returned
        // row index is discarded.
        addTicketItem(menuItem.convertToTicketItem(getTicket(), quantity));
    }


    /**
     * Counts ticket items, voided ones included, not display rows.
     */
    public int getItemCount() {
        return getTicket().getTicketItems().size();
    }

    public void doAddDiscount(Activity activity) {
        Ticket ticket = getTicket();
        // Refuses when the ticket is not discountable or has a returned item, showing an error and
        // leaving cloneTicket unchanged.
        if (!ticket.isDiscountable()) {
            PosMessageDialog.showError(activity, activity.getString(R.string.No_Item_Selected_));
            return;
        }
        if (this.ticket.hasReturnedItem()) {
            PosMessageDialog.showError(activity, activity.getString(R.string.Discount_Err_Msg_For_Returned_Item));
            return;
        }
        // The discount screen edits this copy; nothing reaches the live ticket until
        // doFinishDiscountSelection.
        cloneTicket = ticket.clone(ticket);

        Intent i = new Intent(activity, DiscountSelectionActivity.class);
        activity.startActivityForResult(i, 0);
    }

    public void setCloneTicket(Ticket cloneTicket) {
        this.cloneTicket = cloneTicket;
    }

    /**
     * Does nothing without a clone. Ticket discounts are copied over whole, while item discounts
     * are copied by matching tableRowNum, so the clone must keep the row numbers of the live
     * ticket's items.
     */
    public void doFinishDiscountSelection() {
        if (cloneTicket == null) {
            return;
        }
        Ticket ticket = getTicket();
        ticket.setDiscounts(cloneTicket.getDiscounts());
        ticket.buildDiscounts();

        Map<Integer, TicketItem> cloneTicketItemMap = new HashMap<>();
        List<TicketItem> cloneTicketItems = cloneTicket.getTicketItems();
        for (TicketItem cloneTicketItem : cloneTicketItems) {
            // If two clone items share a row number, the later one wins.
            cloneTicketItemMap.put(cloneTicketItem.getTableRowNum(), cloneTicketItem);
        }
        if (cloneTicket.getTicketItems().size() > 0) {
            List<TicketItem> orgTicketItems = ticket.getTicketItems();
            for (TicketItem orgTicketItem : orgTicketItems) {

                TicketItem cloneTicketItem = cloneTicketItemMap.get(orgTicketItem.getTableRowNum());
                // Live items without a matching clone row keep their own discounts.
                if (cloneTicketItem != null) {
                    orgTicketItem.setDiscounts(cloneTicketItem.getDiscounts());
                    orgTicketItem.buildDiscounts();
                }
            }
        }
        // The price is recalculated, but the rows are not rebuilt here.
        ticket.calculatePrice();
        // Clearing the clone makes a repeated call do nothing.
        cloneTicket = null;
    }

    /**
     * Saves the shared ticket; a save failure propagates to the caller.
     */
    public void saveCurrentOrder(Context context) throws Exception {
        Ticket currentTicket = getTicket();
        TicketDAO.getInstance().saveOrUpdateTicket(currentTicket);
    }

    public void setSelectedPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;

    }

    public String getLastUpdatedTicketId() {
        return lastUpdatedTicketId;
    }

    public PosTransaction getCurrentTransaction() {
        return currentTransaction;
    }

    public void setCurrentTransaction(PosTransaction transaction) {
        this.currentTransaction = transaction;
    }

    /**
     * The array is stored as given, not copied.
     */
    public void setDropPosition(int[] dest) {
        this.dest = dest;

    }

    public int[] getDest() {
        return dest;
    }

    /**
     * Only flags the ticket as changed; price and rows are not recalculated.
     */
    public static void fireDataUpdated() {

        getTicket().setDataChanged(true);
    }

    public Ticket getClonedTicket() {
        return cloneTicket;
    }

    public void clearClonedTicket() {
        cloneTicket = null;
    }

    public String getSelectedOrderTypeId() {
        return selectedOrderTypeId;
    }

    public void setSelectedOrderTypeId(String selectedOrderTypeId) {
        this.selectedOrderTypeId = selectedOrderTypeId;
    }

    public TicketItem getTempTicketItem() {
        return tempTicketItem;
    }

    public void setTempTicketItem(TicketItem tempTicketItem) {
        this.tempTicketItem = tempTicketItem;
    }

    public SettleTicketProcessor getSettleTicketProcessor() {
        return settleTicketProcessor;
    }

    public void setSettleTicketProcessor(SettleTicketProcessor settleTicketProcessor) {
        this.settleTicketProcessor = settleTicketProcessor;
    }

}
