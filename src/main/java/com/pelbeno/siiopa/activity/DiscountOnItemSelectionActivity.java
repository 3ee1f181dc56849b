/*
 * Lets the user apply discounts and coupons to the items they select on the order's cloned ticket.
 * The ticket comes from OrderController once in onCreate and is edited in place, and the item list
 * adapter is built on that same object. Taps in the discount grid and coupon codes submitted in
 * the search field both go through discountSelected into applyDiscountToTicketItems. Each
 * successful change ends in updateView, which recalculates the ticket and refreshes the item list.
 * Done commits through OrderController.doFinishDiscountSelection, Cancel clears the clone, and the
 * editMode extra hides both buttons.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.DiscountListAdapter;
import com.pelbeno.siiopa.adapter.recycler.DiscountSelectionListener;
import com.pelbeno.siiopa.adapter.recycler.TicketItemListViewAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscountOnItemSelectionActivity extends BaseViewActivity implements DiscountSelectionListener, DataChangeListener {
    /**
     * The cloned ticket from OrderController, edited in place; updateView recalculates it and
     * passes it back to the item adapter.
     */
    private Ticket ticket;
    private TicketItemListViewAdapter itemAdapter;
    private Button btnDone;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before updateView and intiTicketTableView, which both read this field.
        ticket = OrderController.getInstance().getClonedTicket();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the clone so the edits made here are dropped; back press and the
                // home button only finish and leave the clone in OrderController.
                OrderController.getInstance().clearClonedTicket();
                finish();
            }
        });
        btnCancel.setFocusable(true);
        // editMode defaults to false; when it is true neither Cancel nor Done is shown, so the
        // screen can only be left through back navigation.
        boolean editMode = getIntent().getBooleanExtra("editMode", false);
        if (editMode) {
            btnCancel.setVisibility(View.GONE);
        }
        btnDone = (Button) findViewById(R.id.btnOk);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFinishDiscountSelection();
            }

        });
        btnDone.setFocusable(true);

        if (editMode) {
            btnDone.setVisibility(View.GONE);
        }

        // itemAdapter is still null here, so this call only recalculates the ticket price; the
        // list is filled later by intiTicketTableView.
        updateView();
        btnDone.requestFocus();

        searchView = (SearchView) findViewById(R.id.couponSearchView);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setQuery("", false);
                searchView.requestFocus();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text is looked up as a coupon code. A match is applied like a grid
                // tap, the query is cleared for the next code and true marks the submit as
                // handled; a miss shows a dialog and returns false.
                DataProvider dataProvider = new DataProvider(DiscountOnItemSelectionActivity.this);
                Discount c = dataProvider.getCoupon(query);
                if (c == null) {
                    PosMessageDialog.showSiiopaOkDialog(DiscountOnItemSelectionActivity.this, getString(R.string.Coupon_Not_Found));
                } else {
                    discountSelected(c);
                    searchView.setQuery("", false);
                    searchView.requestFocus();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });

        // The screen opens with an empty query and focus on the search field.
        searchView.setQuery("", false);
        searchView.requestFocus();
        intiTicketTableView();
        initDiscountView();
    }

    private void doFinishDiscountSelection() {
        // The activity closes only if the commit does not throw; on failure it stays open and
        // shows the exception message.
        try {
            OrderController.getInstance().doFinishDiscountSelection();
            finish();
        } catch (Exception e) {
            PosMessageDialog.showError(getApplicationContext(), e.getMessage());
        }
    }

    @Override
    public int getNavigationMenuItemId() {
        return 0;
    }

    @Override
    public void initToolbar(AppCompatActivity activity) {

    }

    private void intiTicketTableView() {
        // Builds the vertical list of the ticket's items; applyDiscountToTicketItems reads the
        // current selection from this adapter.
        RecyclerView recyclerView = findViewById(R.id.ticket_item_list_grid);
        itemAdapter = new TicketItemListViewAdapter(ticket);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemAdapter);
    }

    public void initDiscountView() {
        GridView gv = (GridView) findViewById(R.id.discountGridView);
        DiscountListAdapter adapter = new DiscountListAdapter(this);
        adapter.setListener(this);
        gv.setAdapter(adapter);
        // Loads the discounts from findAllDiscount(0), where the ticket screen uses 1; grid taps
        // reach discountSelected through the listener set above.
        adapter.setDiscounts(DataProvider.get(this).findAllDiscount(0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateView() {
        // Recalculates before refreshing so the list shows current totals; the null check covers
        // the call from onCreate, made before the adapter exists.
        ticket.calculatePrice();
        if (itemAdapter != null)
            itemAdapter.updateView(ticket);
    }

    @Override
    public int getContentViewId() {
        return R.layout.discount_selection_view;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void dataAdded(View view) {

    }

    @Override
    public void dataRemoved(Object data) {
    }

    @Override
    public void dataChanged() {

    }

    @Override
    public boolean isEnableSelection() {
        return true;
    }

    @Override
    public void updateItem(Object ticket) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus from the search field to Done and hides any keyboard left open.
        btnDone.requestFocus();
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void applyDiscountToTicketItems(Discount discount) {
        // Applies one discount to every selected item and then refreshes through updateView. Type
        // 2 follows its own path for exactly one item; other types are handled item by item, and
        // names that cannot take the discount are collected and reported together after the loop.
        List<TicketItem> ticketItems = itemAdapter.getSelectedTicketItems();
        // A null selection prompts the user. An empty list is rejected only on the type 2 path;
        // otherwise the loop below runs zero times and only updateView takes effect.
        if (ticketItems == null) {
            PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Please_Select_Item));
            return;
        }

        // Type 2 reprices a single item: its unit price is zeroed and a zero-valued discount is attached
        boolean repriceMi = discount.getType().intValue() == 2;
        if (repriceMi) {
            if (ticketItems.size() == 0) {
                PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Please_Select_Item));
                return;
            }
            if (ticketItems.size() > 1) {
                PosMessageDialog.showSiiopaOkDialog(this, "Reprice cannot be perform multiple selection.");
                return;
            }
            TicketItem item = ticketItems.get(0);
            // Finds an entry of the same discount already on the item, so a repeated reprice
            // reuses that entry instead of adding a second one.
            List<TicketItemDiscount> discounts = item.getDiscounts();
            TicketItemDiscount ticketDiscount = null;
            if (discounts != null) {
                for (TicketItemDiscount td : discounts) {
                    if (td.getDiscountId().equals(discount.getId())) {
                        ticketDiscount = td;
                        break;
                    }
                }
            }
            double subtotal = item.getSubtotalAmount().doubleValue();
            double totalDiscount = item.calculateDiscount(NumberUtil.convertToBigDecimal(item.getSubtotalAmount().doubleValue())).doubleValue();

            // The unit price is zeroed and the price recalculated before the discount is attached,
            // so the later calculateDiscount works on the new subtotal.
            item.setUnitPrice(0d);
            item.calculatePrice();

            if (ticketDiscount == null) {
                ticketDiscount = com.pelbeno.siiopa.model.MenuItem.convertToTicketItemDiscount(discount, item);
                item.addTodiscounts(ticketDiscount);
            }
            // Value and amount are zeroed whether the entry is new or reused.
            ticketDiscount.setValue(0d);
            ticketDiscount.setAmount(0d);
            item.calculateDiscount(NumberUtil.convertToBigDecimal(item.getSubtotalAmount().doubleValue()));
            updateView();
            return;
        }

        boolean showMessage = false;
        String notApplicableItems = "";
        for (TicketItem ti : ticketItems) {
            List<TicketItemDiscount> discounts = ti.getDiscounts();
            // A missing list is replaced by an empty local one only for the checks below; new
            // entries reach the item through addTodiscounts.
            if (discounts == null) {
                discounts = new ArrayList<>();
            }

            // Any discount with a non-empty menu item list is refused here for every item. Each
            // such item's name is recorded with a trailing comma and the item is skipped.
            boolean menuItemNotApplicable = discount.getMenuItems() != null && !discount.getMenuItems().isEmpty();

            if (menuItemNotApplicable) {
                notApplicableItems += ti.getName() + ",";
                continue;
            }
            // When the store disallows multiple discounts, an item that already has one stops the
            // whole method. The message is shown, and items handled earlier in this loop keep
            // their changes without updateView being called.
            if (discounts.size() >= 1 && !OroApplication.getInstance().getStore().isAllowMulDiscount()) {
                PosMessageDialog.showSiiopaOkDialog(this, "Multiple discount not allowed.");
                return;
            }
            boolean itemDiscount = false;
            for (TicketItemDiscount dsc : discounts) {
                // A MaximumOff of 0 means no limit. The limit is tested only against an existing
                // entry of the same discount. For example, MaximumOff 2 and an
                // existing quantity 2 gives 3 > 2, so the item is rejected and its name is added
                // without a comma.
                if (dsc.getDiscountId().equals(discount.getId()) && discount.getMaximumOff().doubleValue() != 0d && (dsc.getCouponQuantity() + 1D) > discount.getMaximumOff()) {
                    showMessage = true;
                    notApplicableItems += ti.getName();
                    itemDiscount = true;
                    break;
                } else if (dsc.getDiscountId().equals(discount.getId())) {
                    dsc.setCouponQuantity(dsc.getCouponQuantity() + 1D);
                    itemDiscount = true;
                    break;
                }
            }

            if (!itemDiscount) {
                // Type 0 is added with value and amount zeroed by doSetModifiableAmount; other
                // types keep the values convertToTicketItemDiscount gives them.
                boolean fl = discount.getType().intValue() == 0;
                if (fl) {
                    doSetModifiableAmount(discount, ti);
                } else {
                    TicketItemDiscount ticketDiscount = com.pelbeno.siiopa.model.MenuItem.convertToTicketItemDiscount(discount, ti);
                    ti.addTodiscounts(ticketDiscount);
                }
            }
            // Runs for every item that passed the menu item check, including one the limit
            // rejected.
            ti.calculateDiscount(NumberUtil.convertToBigDecimal(ti.getSubtotalAmount().doubleValue()));
        }

        // Only names from the not-applicable case end in a comma, so that branch drops the last
        // character: "Tea,Cake," becomes "Tea,Cake". The limit branch shows the whole string.
        if (!notApplicableItems.isEmpty()) {
            if (!showMessage) {
                PosMessageDialog.showMessage(this, getString(R.string.Discount_Not_Applicable), notApplicableItems.substring(0, notApplicableItems.length() - 1));
            } else {
                PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Max_Copon_Limit_Exceed) + notApplicableItems.substring(0, notApplicableItems.length()));
            }
        }

        updateView();
    }

    private void doSetModifiableAmount(Discount discount, TicketItem ti) {
        // Adds the entry to the item first, then zeroes value and amount on that same entry.
        TicketItemDiscount ticketItemDiscount = com.pelbeno.siiopa.model.MenuItem.convertToTicketItemDiscount(discount, ti);
        ti.addTodiscounts(ticketItemDiscount);
        ticketItemDiscount.setValue(0d);
        ticketItemDiscount.setAmount(0d);
    }

    @Override
    public void discountSelected(Discount discount) {
        applyDiscountToTicketItems(discount);
    }
}
