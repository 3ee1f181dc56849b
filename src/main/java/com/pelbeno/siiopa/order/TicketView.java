/*
 * Shows the current order's items and totals in a list fragment, and handles edits, deletes, voids
 * and kitchen sends for those items. Items always come from OrderController, and the adapter is
 * refilled from there on each refresh; updateTicketView and updateSummary are the two redraw paths
 * that most actions end in. Taps open an editor activity, and swipes either send an item to the
 * kitchen or start a delete. Deletes that need a void reason, quantity prompts and editor results
 * all return through onActivityResult under their request codes. A kitchen-sent broadcast receiver
 * is registered in onResume and unregistered in onPause. It either makes the refresh button blink
 * or swaps in a newer copy of the same ticket.
 */
package com.pelbeno.siiopa.order;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.activity.ComboItemSelectionActivity;
import com.pelbeno.siiopa.activity.DataChangeListener;
import com.pelbeno.siiopa.activity.DiscountOnItemSelectionActivity;
import com.pelbeno.siiopa.activity.ModifierItemSelectionActivity;
import com.pelbeno.siiopa.activity.ProductDetailsActivity;
import com.pelbeno.siiopa.adapter.CustomLinearLayoutManager;
import com.pelbeno.siiopa.adapter.recycler.ShoppingCartItemSwipeListener;
import com.pelbeno.siiopa.adapter.recycler.ShoppingCartViewAdapter;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.dialog.SiiopaErrorDialog;
import com.pelbeno.siiopa.dialog.VoidReasonSelectionDialog;
import com.pelbeno.siiopa.fragement.BaseFragment;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.KitchenSentMessageReceiver;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONObject;

/**
 * The adapter reports row events back to this fragment through DataChangeListener callbacks such
 * as dataRemoved, updateItem and dataAdded, because it is registered on the adapter as its
 * listener.
 */
public class TicketView extends BaseFragment implements DataChangeListener {
    /**
     * The visibility of this button tracks the adapter's action-button mode: updateTicketView sets
     * both together, and a click toggles them.
     */
    private ImageButton btnActionComplete;
    /**
     * This button stays hidden until a kitchen broadcast with updateData arrives. Clicking it
     * reloads the ticket from the database.
     */
    private ImageButton btnRefresh;
    /**
     * Fields without the lbl prefix show formatted amounts, and the lbl fields show their captions
     * with the currency symbol.
     */
    private TextView total, intotal, textDiscount, textTax, textServiceCharge,
            lblSubTotal, lblTotal, lblDue, lblDiscount, lblTax, lblServiceCharge,
            lblDueAmount, lblOrderNo;

    private RecyclerView ticketTableView;

    private LinearLayoutManager itemLayoutManager;
    /**
     * The receiver is created once in initReceivers, then registered in onResume and unregistered
     * in onPause, so it only listens while the fragment is resumed.
     */
    private KitchenSentMessageReceiver kitchenSentMessageReceiver;
    private IntentFilter intentFilter;
    private ShoppingCartViewAdapter mTicketItemAdapter;
    /**
     * The one-argument findViewById looks views up in this root view, so rootView must be set
     * before init or initializeAdapter runs.
     */
    private View rootView;

    @Override
    public boolean isEnableSelection() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated without attaching it, because the fragment framework attaches
        // the returned view itself.
        rootView = inflater.inflate(getContentViewId(), container, false);
        init();
        initializeAdapter();
        initReceivers();
        return rootView;
    }

    int getContentViewId() {
        return R.layout.order_ticket_view;
    }

    public int getNavigationMenuItemId() {
        return 0;
    }

    protected void init() {

        textTax = (TextView) findViewById(R.id.tax);
        lblTax = (TextView) findViewById(R.id.TextView04);
        textDiscount = (TextView) findViewById(R.id.discount);
        lblDiscount = (TextView) findViewById(R.id.TextView05);
        textServiceCharge = (TextView) findViewById(R.id.serviceCharge);
        lblDue = (TextView) findViewById(R.id.lblDue);
        lblServiceCharge = (TextView) findViewById(R.id.lblServiceCharge);
        total = (TextView) findViewById(R.id.total);
        lblSubTotal = (TextView) findViewById(R.id.textView1);
        lblTotal = (TextView) findViewById(R.id.TextView02);
        lblDueAmount = (TextView) findViewById(R.id.txtDueAmount);
        intotal = (TextView) findViewById(R.id.intotal);
        lblOrderNo = (TextView) findViewById(R.id.lblOrderNo);

        btnActionComplete = (ImageButton) findViewById(R.id.btnComplete);
        btnActionComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The click toggles the mode: if the button is GONE, true is passed and the action
                // buttons appear; otherwise false is passed and they hide.
                TicketView.this.updateTicketView(btnActionComplete.getVisibility() == View.GONE);
            }
        });

        btnRefresh = (ImageButton) findViewById(R.id.btnReload);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ticket ticket = OrderController.getTicket();
                String ticketId = ticket.getId();
                // An empty id means the ticket has never been saved, so there is nothing to reload
                // from the database.
                if (StringUtils.isEmpty(ticketId)) {
                    return;
                }
                // The full ticket is reloaded and replaces the controller's ticket, so later reads
                // through OrderController see the fresh copy.
                ticket = TicketDAO.getInstance().loadFullTicketById(ticketId);
                OrderController.getInstance().setTicket(ticket);
                updateTicketView();
                updateView();
                // After the earlier refreshes, this final call leaves the action buttons hidden
                // whatever mode was active before.
                updateTicketView(false);

                //Stop blinking the refresh button
                btnRefresh.clearAnimation();
                // Hiding the button again means it only reappears on the next updateData
                // broadcast.
                btnRefresh.setVisibility(View.GONE);

            }
        });
        //Hide the refresh button until a ticket update notice is received
        btnRefresh.setVisibility(View.GONE);
    }

    /**
     * Builds the item list. This sets up the tap-to-edit listener, the layout manager, the initial
     * items from OrderController and a swipe callback that routes swipes to kitchen sends or
     * deletes.
     */
    private void initializeAdapter() {

        ticketTableView = (RecyclerView) findViewById(R.id.ticket_item_list);
        mTicketItemAdapter = new ShoppingCartViewAdapter();
        mTicketItemAdapter.setDataChangeListener(this);

        mTicketItemAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row's view carries its TicketItem as the tag. The item's ticket is saved
                // here so it can be restored on every path below.
                TicketItem ticketItem = (TicketItem) view.getTag();
                Ticket itemTicket = ticketItem.getTicket();
                Intent intent;
                if (ticketItem.isComboItem()) {

                    // Combo groups are loaded first so the checks below see the item's combo data.
                    MenuItemDAO.getInstance().initializeComboItemsAndGroups(ticketItem.getMenuItem());
                    // A combo item with no combo items but with modifiers is edited as a modifier
                    // item; any other combo item opens the combo editor.
                    if (ticketItem.getComboItems() == null && ticketItem.getTicketItemModifiers() != null) {
                        // These editor activities receive the item through a static setter rather
                        // than through the intent.
                        ModifierItemSelectionActivity.setTicketItem(ticketItem);
                        intent = new Intent(getActivity().getApplicationContext(), ModifierItemSelectionActivity.class);
                    } else {
                        ComboItemSelectionActivity.setTicketItem(ticketItem);
                        intent = new Intent(getApplicationContext(), ComboItemSelectionActivity.class);
                    }

                } else {
                    if (ticketItem.getTicketItemModifiers() != null) {
                        ModifierItemSelectionActivity.setTicketItem(ticketItem);
                        intent = new Intent(getApplicationContext(), ModifierItemSelectionActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                        // The ticket reference is cleared before the item is put into the intent
                        // extras, and it is set back at 181 or 186.
                        ticketItem.setTicket(null);
                        intent.putExtra("ticketItem", ticketItem);
                    }

                }
                // Items whose menu item id is empty or "0" open no editor. The intent is dropped
                // and only the ticket reference is restored.
                if (StringUtils.isEmpty(ticketItem.getMenuItemId()) || ticketItem.getMenuItemId().equals("0")) {
                    ticketItem.setTicket(itemTicket);
                    return;
                }
                intent.putExtra("editMode", true);
                // Request code 0 is handled first in onActivityResult, which recalculates the
                // ticket whatever result code the editor returns.
                startActivityForResult(intent, 0);
                ticketItem.setTicket(itemTicket);

            }
        });

        itemLayoutManager = new CustomLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        ticketTableView.setLayoutManager(itemLayoutManager);
        ticketTableView.setItemAnimator(new DefaultItemAnimator());
        mTicketItemAdapter.setCurrentContext(getActivity());
        // The adapter shows OrderController's item list, and each later refresh calls setItems
        // again with the current list.
        mTicketItemAdapter.setItems(OrderController.getItems());
        ticketTableView.setAdapter(mTicketItemAdapter);

        ShoppingCartItemSwipeListener itemTouchHelperCallback = new ShoppingCartItemSwipeListener(ItemTouchHelper.RIGHT, ItemTouchHelper.START | ItemTouchHelper.END, new ShoppingCartItemSwipeListener.RecyclerItemTouchHelperListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

                // Swipes on any other kind of view holder, or on rows that are not TicketItem, do
                // nothing.
                if (viewHolder instanceof ShoppingCartViewAdapter.MyViewHolder) {
                    ITicketItem obj = mTicketItemAdapter.getItem(position);

                    if (!(obj instanceof TicketItem)) return;

                    TicketItem ticketItem = (TicketItem) obj;

                    Ticket ticket = ticketItem.getTicket();
                    // A split ticket blocks every swipe action. The refresh redraws the swiped row
                    // back into place.
                    boolean isSplitTicket = doCheckSplitTicket(ticket);
                    if (isSplitTicket) {
                        PosMessageDialog.showError(getContext(), getString(R.string.cannot_return_split_ticket_msg));
                        updateTicketView();
                        return;
                    }
                    // An END swipe never deletes. It sends the item to the kitchen only when the
                    // selected order type prints to the kitchen, and either way the list is
                    // redrawn.
                    if (direction == ItemTouchHelper.END) {
                        //check if "should print to kitchen" is false for ordertype
                        if (!(OrderController.getInstance().getSelectedOrderType().isShouldPrintToKitchen())) {
                            updateTicketView();
                        } else {
                            ((ShoppingCartViewAdapter.MyViewHolder) viewHolder).doSentItemToKitchen(ticketItem);
                            updateTicketView();
                        }
                        return;
                    }
                    // An item cannot be deleted if it is voided and already saved with an id. A
                    // returned item also cannot be deleted if its inventory adjust quantity is
                    // positive; for example, a returned item with an adjust quantity of 2 is
                    // refused with a toast.
                    boolean undeletable = ticketItem.isVoided() && StringUtils.isNotEmpty(ticketItem.getId());
                    if (ticketItem.isItemReturned()) {
                        undeletable |= ticketItem.getInventoryAdjustQty() > 0;
                    }

                    if (undeletable) {
                        Toast.makeText(getApplicationContext(), getString(R.string.Item_Cannot_Be_Deleted), Toast.LENGTH_SHORT).show();
                        updateTicketView();
                        return;
                    }
                    // Rows with an empty display name return here without a redraw.
                    if (StringUtils.isEmpty(ticketItem.getNameDisplay())) {
                        return;
                    }

                    // The adapter position is passed on as the row number. getTicketItem matches
                    // it against each item's table row number.
                    int tableRowNum = viewHolder.getAdapterPosition();

                    mTicketItemAdapter.setVisibleActionButton(false);
                    dataRemoved(tableRowNum);
                }
            }
        }) {
            @Override
            public void visibleActionButtons(boolean isVisible) {
                // A request to show the action buttons is ignored when they are already visible;
                // any other request goes through updateTicketView.
                if (isVisible && btnActionComplete.getVisibility() == View.VISIBLE) {
                    return;
                }
                updateTicketView(isVisible);
            }
        };

        // The callback only takes effect once it is attached to the list through ItemTouchHelper.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(ticketTableView);
    }

    private void initReceivers() {
        kitchenSentMessageReceiver = new KitchenSentMessageReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An updateData broadcast only flags that newer data exists by making the refresh
                // button blink; the ticket is not touched.
                if (intent != null && intent.getBooleanExtra("updateData", false)) {
                    startBlinkingButton();
                    return;
                }
                // Otherwise the base receiver's sentToKitchen produces the updated ticket. It
                // replaces the current one only when both have ids and the ids match, so an update
                // for another ticket is ignored.
                Ticket newTicket = super.sentToKitchen(context, intent, false);
                if (newTicket == null || StringUtils.isEmpty(newTicket.getId())) {
                    return;
                }
                Ticket currentTicket = OrderController.getTicket();
                if (currentTicket == null || StringUtils.isEmpty(currentTicket.getId())) {
                    return;
                }
                if (currentTicket.getId().equals(newTicket.getId())) {
                    OrderController.getInstance().setTicket(newTicket);
                    updateTicketView();
                }
            }
        };
        // The receiver only gets broadcasts with this action. onResume registers it as not
        // exported, so it only receives broadcasts from inside the app.
        intentFilter = new IntentFilter("com.pelbeno.android.KITCHEN_SENT_ACTION");
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The boolean only selects this overload: it searches the hosting activity's views instead of
     * rootView.
     */
    private View findViewById(int id, boolean getFromActivity) {
        return getActivity().findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the item editors. It recalculates and redraws even on cancel,
        // because the editor may already have changed the shared TicketItem.
        if (requestCode == 0) {
            dataChanged();
            mTicketItemAdapter.notifyDataSetChanged();
            return;
        }
        // For every other code, a cancel just hides the action buttons and skips the code below.
        if (resultCode == Activity.RESULT_CANCELED) {
            updateTicketView(false);
            return;
        }

        if (requestCode == NumberSelectionDialog.NUMBER_SELECTION) {
            ITicketItem selectedTiTicketItem = mTicketItemAdapter.getSelectedItem();
            if (selectedTiTicketItem != null && selectedTiTicketItem instanceof TicketItem) {
                TicketItem ticketItem = (TicketItem) selectedTiTicketItem;
                // A missing value defaults to 0, and a quantity of 0 is rejected with an error, so
                // the item keeps its old quantity.
                Double quantity = data.getDoubleExtra("value", 0);
                if (quantity == 0) {
                    PosMessageDialog.showError(getActivity(), getString(R.string.Quantity_Invalid_Msg));
                    return;
                }
                ticketItem.setQuantity(quantity);
                dataChanged();
                mTicketItemAdapter.notifyDataSetChanged();
                return;
            }

        } else if (requestCode == VoidReasonSelectionDialog.VOID_REASON_SELECTION) {
            // The dialog sends back the item id that doDeleteTicketItem gave it, and that id is
            // looked up again in the current ticket's items.
            String ticketItemId = data.getStringExtra("ticketItem");
            String voidReason = data.getStringExtra("voidReason");
            TicketItem ticketItem = null;

            for (TicketItem ticketItem2 : OrderController.getTicket().getTicketItems()) {
                if (ticketItem2.getId().equals(ticketItemId)) {
                    ticketItem = ticketItem2;
                    break;
                }
            }

            // If no item has that id, nothing is voided, but updateView still runs below.
            if (ticketItem != null) {
                Double returnQuantity = data.getDoubleExtra("value", 0);
                boolean itemWasted = data.getBooleanExtra("itemWasted", false);
                doDeleteItem(ticketItem, voidReason, returnQuantity, itemWasted);
                updateTicketView(false);
            }
        }
        // Codes NUMBER_SELECTION and VOID_REASON_SELECTION fall through to here, except when
        // NUMBER_SELECTION returns early above.
        updateView();

        // Request code 1 carries a discountType. Only the value "item" opens the per-item discount
        // screen.
        if (requestCode == 1) {
            String mode = data.getStringExtra("discountType");
            if (mode.equals("item")) {
                Intent intent = new Intent(getApplicationContext(), DiscountOnItemSelectionActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Shows the reload dialog and redraws only when the tapped button's text equals the Reload
     * string.
     */
    private void reloadTicket() {
        PosMessageDialog.showSiiopaReloadDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence text = ((Button) view).getText();
                if (text.equals(getString(R.string.Reload))) {
                    updateTicketView();
                    updateView();
                }
            }
        });
    }

    @Override
    public void dataRemoved(Object data) {
        // The row number arrives as an object and is read back from its text. An index of -1 finds
        // no item.
        final int index = POSUtil.parseInteger(data.toString());
        final TicketItem ticketItem = getTicketItem(index);
        if (ticketItem == null) {
            return;
        }
        // A user without VOID_TICKET permission goes through SiiopaAction, started here with
        // onClick(null). Its execute looks the item up again by index before deleting, and a
        // cancel redraws the list so the swiped row comes back.
        if (!OroApplication.getCurrentUser().hasPermission(UserPermission.VOID_TICKET)) {
            SiiopaAction siiopaAction = new SiiopaAction(getActivity(), UserPermission.VOID_TICKET) {
                @Override
                public void execute() {
                    doDeleteTicketItem(getTicketItem(index), index);
                }

                @Override
                public void actionCanceled() {
                    super.actionCanceled();
                    updateTicketView();
                }
            };
            siiopaAction.onClick(null);
        } else {
            doDeleteTicketItem(ticketItem, index);
        }
    }

    @Override
    public void dataSetChanged(Intent data) {
    }

    /**
     * Scans the items from last to first and returns the first TicketItem whose table row number
     * equals the argument. For example, if two items both have row number 2, the one later in the
     * list is returned.
     */
    private TicketItem getTicketItem(int tableRowNum) {
        if (tableRowNum == -1) {
            return null;
        }
        for (int i = OrderController.getItems().size() - 1; i >= 0; i--) {
            ITicketItem oi = OrderController.getItems().get(i);
            if (oi instanceof TicketItem) {
                TicketItem ti = (TicketItem) oi;
                if (ti.getTableRowNum() == tableRowNum) {
                    return ti;
                }
            }
        }
        return null;
    }

    /**
     * Deletes the item directly, or first asks for a void reason when the item requires one.
     */
    private void doDeleteTicketItem(TicketItem ticketItem, int index) {
        if (ticketItem == null) return;
        final Ticket ticket = OrderController.getTicket();

        // When a reason is needed, the delete continues in onActivityResult under request code
        // VOID_REASON_SELECTION. The dialog is labelled Return for paid items and Void otherwise.
        if (ticketItem.isRequiredVoidReason()) {
            Intent intent = new Intent(getActivity(), VoidReasonSelectionDialog.class);
            intent.putExtra("defaultValue", ticketItem.getQuantity());
            intent.putExtra("ticketItem", ticketItem.getId());
            intent.putExtra("title", ticketItem.getName());
            // The dialog is labelled Return for paid items and Void otherwise.
            intent.putExtra("type", getString(ticketItem.isPaid() ? R.string.Return : R.string.Void));

            startActivityForResult(intent, VoidReasonSelectionDialog.VOID_REASON_SELECTION);
        } else {
            // The item is removed through the controller, and then the ticket is re-priced before
            // the summary and list are redrawn.
            OrderController.getInstance().delete(ticketItem);
            ticket.calculatePrice();
            updateSummary();
            updateTicketView();
        }
    }

    /**
     * Applies a return or a void from the reason dialog. Any PosException shows an error dialog,
     * and the list is then not refreshed here.
     */
    private void doDeleteItem(TicketItem ticketItem, String reason, double quantity, boolean wasted) {
        try {
            final Ticket ticket = OrderController.getTicket();


            // For a paid item, all three checks run before anything changes. A quantity that is
            // not returnable, an empty reason or a zero quantity leaves the ticket untouched.
            if (ticketItem.isPaid()) {
                if (!ticket.isItemReturnable(ticketItem, quantity)) {
                    throw new PosException(getString(R.string.Return_Quantity_Exceed));
                }
                if (StringUtils.isEmpty(reason)) {
                    throw new PosException(getString(R.string.Return) + " " + getString(R.string.Reason_Cannot_Be_Empty));
                }
                if (quantity == 0) {
                    throw new PosException(getString(R.string.Invalid_Quantity));
                } else {
                    // The paid original stays on the ticket. A cloned item marked voided for the
                    // returned quantity is added and points back to the original through its
                    // voided item id.
                    TicketItem newItem = ticketItem.cloneAsNew();
                    newItem.markVoided(reason, wasted, quantity, true);
                    newItem.setVoidedItemId(ticketItem.getId());
                    ticket.addToticketItems(newItem);
                }
            } else {
                // An unpaid item is voided by the ticket itself.
                ticket.voidItem(getContext(), ticketItem, reason, wasted, quantity);
            }
            // dataChanged re-prices the ticket before the adapter is refilled, so the totals match
            // the new rows.
            dataChanged();
            mTicketItemAdapter.setItems(OrderController.getItems());
            mTicketItemAdapter.notifyDataSetChanged();
        } catch (PosException e) {
            SiiopaErrorDialog.showErrorDialog(getActivity(), null, getString(R.string.Error), e.getMessage());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tab position is set to 1 on every call, even when the fragment becomes hidden.
        // onResume reads this value.
        OroApplication.getInstance().setCurrentTabPosition(1);
        if (isVisibleToUser) {

            hideKeyboard();
            // The adapter is null until onCreateView has run, so the view is not touched before
            // then.
            if (mTicketItemAdapter == null) {
                return;
            }
            if (OrderController.getInstance().getSelectedOrderType() == null) {
                return;
            }
            // Becoming visible always resets the screen: the refresh button is hidden, the action
            // buttons are hidden and the totals are redrawn.
            btnRefresh.setVisibility(View.GONE);
            updateTicketView(false);
            updateSummary();
        }
    }

    /**
     * Redraws the list while keeping the adapter's current action-button mode.
     */
    private void updateTicketView() {
        updateTicketView(mTicketItemAdapter.isVisibleActionButton());
    }

    /**
     * Sets the adapter's mode and the complete button together so they never disagree. It also
     * refills the items and resets the refresh button's background, which the blink animation
     * changes.
     */
    private void updateTicketView(boolean isVisibleActionButton) {
        mTicketItemAdapter.setVisibleActionButton(isVisibleActionButton);
        btnActionComplete.setVisibility(isVisibleActionButton ? View.VISIBLE : View.GONE);
        mTicketItemAdapter.setItems(OrderController.getItems());
        mTicketItemAdapter.notifyDataSetChanged();
        btnRefresh.setBackgroundResource(R.drawable.transparent_round_button);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Tab position 0 skips the redraw; any other position redraws the list and totals.
        if (OroApplication.getInstance().getCurrentTabPosition() != 0) {
            updateTicketView();
            updateSummary();
        }


        // The receiver is registered with the application context, so onPause must unregister it
        // there as well.
        getApplicationContext().registerReceiver(kitchenSentMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        if (OrderController.getInstance().getSelectedOrderType() == null) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getApplicationContext().unregisterReceiver(kitchenSentMessageReceiver);
    }

    /**
     * Re-prices the ticket from its items and then redraws the totals, so any change to an item's
     * quantity or state should go through here.
     */
    @Override
    public void dataChanged() {
        Ticket ticket = OrderController.getTicket();
        ticket.calculatePrice();
        updateView();
    }

    @Override
    public void updateView() {

        updateSummary();
        super.updateView();
    }

    private void updateSummary() {
        Ticket ticket = OrderController.getTicket();
        String ticketNo = null;
        // A non-zero token number is shown as the order number; otherwise the ticket id is shown.
        // For example, with token 0 and an empty id, the label reads "[New Ticket]" in brackets.
        if (ticket.getTokenNo() != 0) {
            ticketNo = String.valueOf(ticket.getTokenNo());
        } else {
            ticketNo = ticket.getId();
        }
        // Service charge and discount rows are hidden when their amount is zero or negative; tax,
        // subtotal, total and due are always shown.
        lblServiceCharge.setVisibility(ticket.getServiceCharge() <= 0 ? View.GONE : View.VISIBLE);
        textServiceCharge.setVisibility(ticket.getServiceCharge() <= 0 ? View.GONE : View.VISIBLE);
        textDiscount.setVisibility(ticket.getDiscountAmount() <= 0 ? View.GONE : View.VISIBLE);
        lblDiscount.setVisibility(ticket.getDiscountAmount() <= 0 ? View.GONE : View.VISIBLE);
        lblOrderNo.setText(StringUtils.isEmpty(ticketNo)
                ? "[" + getString(R.string.New_Ticket) + "]"
                : getString(R.string.Order) + " " + ticketNo);

        lblServiceCharge.setText(getString(R.string.Service_Charge) + CurrencyUtil.getCurrencySymbol());
        lblDiscount.setText(getString(R.string.Discount) + ":" + CurrencyUtil.getCurrencySymbol());
        lblSubTotal.setText(getString(R.string.SubTotal) + CurrencyUtil.getCurrencySymbol());
        lblTax.setText(getString(R.string.Tax) + CurrencyUtil.getCurrencySymbol());
        lblTotal.setText(getString(R.string.Total) + CurrencyUtil.getCurrencySymbol());
        lblDue.setText(getString(R.string.DueText) + ":" + CurrencyUtil.getCurrencySymbol());


        total.setText(NumberUtil.formatNumber(ticket.getSubtotalAmount()));
        textTax.setText(NumberUtil.formatNumber(ticket.getTaxAmount()));
        intotal.setText(NumberUtil.formatNumber(ticket.getTotalAmount()));
        textDiscount.setText(NumberUtil.formatNumber(ticket.getDiscountAmount()));
        textServiceCharge.setText(NumberUtil.formatNumber(ticket.getServiceCharge()));
        lblDueAmount.setText(NumberUtil.formatNumber(ticket.getDueAmount()));
    }

    /**
     * Opens the quantity dialog for a row. The result is applied under NUMBER_SELECTION to the
     * adapter's selected item, not to this argument.
     */
    @Override
    public void updateItem(Object data) {
        if (data == null) {
            return;
        }
        TicketItem ticketItem = (TicketItem) data;
        Intent intent = new Intent(getApplicationContext(), NumberSelectionDialog.class);
        intent.putExtra("title", getString(R.string.Enter_Quantity));
        // The current quantity is sent as text, and the fractional-unit flag tells the dialog
        // whether to allow decimals.
        intent.putExtra("defaultValue", String.valueOf(ticketItem.getQuantity()));
        intent.putExtra("itemHasFractionalUnitEnabled", ticketItem.getFractionalUnit());
        // The entered quantity comes back under NUMBER_SELECTION and is applied to the adapter's
        // selected item.
        startActivityForResult(intent, NumberSelectionDialog.NUMBER_SELECTION);

    }

    /**
     * After an item is added, the action buttons are shown and the list is refilled from the
     * controller.
     */
    @Override
    public void dataAdded(View buttonView) {
        mTicketItemAdapter.setVisibleActionButton(true);
        mTicketItemAdapter.setItems(OrderController.getItems());
        mTicketItemAdapter.notifyDataSetChanged();
        btnActionComplete.setVisibility(View.VISIBLE);
    }

    private void startBlinkingButton() {
        try {
            // The receiver may call this off the main thread, so the view changes are posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        btnRefresh.setVisibility(View.VISIBLE);
                        btnRefresh.clearAnimation();
                        int defaultColor = getResources().getColor(R.color.default_footer_background);
                        int blinkColor = getResources().getColor(R.color.yellow_light);
                        // The background fades from the blink color to the default color and back.
                        // Six passes of 500 ms each (one run plus 5 reverse repeats) take 3
                        // seconds and end on the blink color, which updateTicketView later resets.
                        ObjectAnimator anim = ObjectAnimator.ofObject(btnRefresh, "backgroundColor", new ArgbEvaluator(), blinkColor, defaultColor);
                        anim.setDuration(500);
                        anim.setRepeatMode(ObjectAnimator.REVERSE);
                        anim.setRepeatCount(5);
                        anim.start();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), Messages.getString(getApplicationContext(), R.string.Error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether the ticket's extra properties JSON has a "split" value that reads as "true".
     * A missing key, missing properties or text that is not JSON are logged and treated as not
     * split.
     */
    private boolean doCheckSplitTicket(Ticket ticket) {
        String extrasObj = ticket.getTicketExtraProperties();
        JSONObject jobj;
        try {
            jobj = new JSONObject(extrasObj);
            String split = jobj.getString("split");
            if (split.equals("true")) {
                return true;
            }
        } catch (Exception e) {
            PosLog.error(getClass(), e.getMessage());
        }
        return false;
    }
}
