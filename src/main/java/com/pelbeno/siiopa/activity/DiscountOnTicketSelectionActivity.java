/*
 * Lets the user apply discounts and coupons to the whole ticket that OrderController holds as a
 * clone, instead of to single items. The list shows the clone's ticket-level discounts, and
 * tapping a row removes that discount. Grid taps and coupon codes submitted in the search field go
 * through discountSelected into applyDiscountToTicketItems. The ticket is fetched from
 * OrderController again on each change and recalculated in updateView before the list is redrawn.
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
import com.pelbeno.siiopa.adapter.recycler.TicketDiscountListViewAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.ITicketItemSelectionListener;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import java.util.List;

public class DiscountOnTicketSelectionActivity extends BaseViewActivity
        implements DiscountSelectionListener, DataChangeListener, ITicketItemSelectionListener {

    /**
     * Stored by itemSelected and returned by get.
     */
    private TicketItem ticketItem;
    private TicketDiscountListViewAdapter itemAdapter;
    private Button btnDone;
    private SearchView searchView;
    /**
     * The list returned by the clone's getDiscounts when the list view was built; the adapter
     * renders this list.
     */
    private List<TicketDiscount> mCartList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the clone; back and home only finish and leave the clone in
                // OrderController.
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

        // This only recalculates the clone's price, because the adapter does not exist yet.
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
                // tap and the query cleared, returning true; a miss shows a dialog and returns
                // false.
                DataProvider dataProvider = new DataProvider(DiscountOnTicketSelectionActivity.this);
                Discount c = dataProvider.getCoupon(query);
                if (c == null) {
                    PosMessageDialog.showSiiopaOkDialog(DiscountOnTicketSelectionActivity.this, getString(R.string.Coupon_Not_Found));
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

        searchView.setQuery("", false);
        searchView.requestFocus();
        intiTicketTableView();
        initDiscountView();
    }

    private void doFinishDiscountSelection() {
        // The activity closes only if the commit does not throw; otherwise it stays open and shows
        // the exception message.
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
        // Read from the clone once, at build time; the row click below removes from the clone's
        // current list and then redraws this adapter.
        mCartList = OrderController.getInstance().getClonedTicket().getDiscounts();
        RecyclerView recyclerView = findViewById(R.id.ticket_item_list_grid);
        itemAdapter = new TicketDiscountListViewAdapter(mCartList);
        itemAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                // Only rows tagged with a TicketDiscount react. The discount is removed and
                // buildDiscounts runs before updateView recalculates and redraws.
                if (tag instanceof TicketDiscount) {
                    TicketDiscount ticketDiscount = (TicketDiscount) tag;
                    Ticket ticket = OrderController.getInstance().getClonedTicket();
                    ticket.getDiscounts().remove(ticketDiscount);
                    ticket.buildDiscounts();
                    updateView();
                }
            }
        });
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
        // Loads findAllDiscount(1), where the item screen uses 0.
        adapter.setDiscounts(DataProvider.get(this).findAllDiscount(1));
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
        // Fetches the ticket from OrderController on every call instead of holding a field, and
        // recalculates it before the list redraws.
        Ticket ticket = OrderController.getInstance().getClonedTicket();
        ticket.calculatePrice();

        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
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
        btnDone.requestFocus();
        hideSoftKeyboard();
        // Recalculates and redraws on every resume, so the list matches the clone whenever the
        // activity comes back to the front.
        updateView();
    }

    public void hideSoftKeyboard() {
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
        // Adds the chosen discount to the clone's ticket-level discounts, or raises the coupon
        // quantity of a matching entry. Returns with no change when a rule blocks it.
        Ticket ticket = OrderController.getInstance().getClonedTicket();
        List<TicketDiscount> discounts = ticket.getDiscounts();
        TicketDiscount ticketDiscount = null;
        // The discount on the ticket with the same id is treated as the existing one.
        if (discounts != null && !discounts.isEmpty()) {
            for (TicketDiscount td : discounts) {
                if (td.getDiscountId().equals(discount.getId())) {
                    ticketDiscount = td;
                    break;
                }
            }
        }

        // This check runs before the same-id case, so with multiple discounts disallowed,
        // reselecting the discount already on the ticket also shows the message and returns.
        if (discounts != null && discounts.size() >= 1 && !OroApplication.getInstance().getStore().isAllowMulDiscount()) {
            PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Multiple_Discount_Not_Allowed));
            return;
        }

        if (ticketDiscount != null) {
            // A MaximumOff of 0 means no limit. Otherwise returns without change once the existing
            // coupon quantity reaches it. For example, quantity 3 with MaximumOff 3 leaves the
            // ticket as it is.
            if (discount.getMaximumOff() != 0 && ticketDiscount.getCouponQuantity() >= discount.getMaximumOff()) {
                return;
            }
            // An existing entry whose discount id resolves to a type 2 coupon is never stacked;
            // the method returns without any message.
            Discount coupon = new DataProvider(this).getCoupon(ticketDiscount.getDiscountId());
            if (coupon != null) {
                if (coupon.getType().intValue() == 2) {
                    return;
                }
            }
        }

        // A reprice coupon (type 2) is applied with a zero value
        boolean fl = discount.getType().intValue() == 2;
        Double value = 0.0D;
        if (!fl) {
            value = discount.getValue();
        }

        // An existing entry with an equal value gets one more coupon. A different value adds a new
        // entry: an entry at 5 with the discount now at 8 keeps the 5 entry and appends one at 8.
        if (ticketDiscount != null && ticketDiscount.getValue().doubleValue() == value.doubleValue()) {
            ticketDiscount.setCouponQuantity(ticketDiscount.getCouponQuantity() + 1D);
        } else {
            ticketDiscount = Ticket.convertToTicketDiscount(discount, ticket);
            ticket.addTodiscounts(ticketDiscount);
        }

        // Written on both paths. For a matched entry it rewrites the same value; for a new entry
        // it replaces whatever convertToTicketDiscount set.
        ticketDiscount.setValue(value);


        updateView();
    }

    private int[] getSelectedRows() {
        // Always a single row index, 0.
        return new int[]{0};
    }

    private TicketItem get(int position) {
        // Ignores position and returns the item from itemSelected, or null before any call.
        return ticketItem;
    }

    @Override
    public void discountSelected(Discount discount) {
        applyDiscountToTicketItems(discount);
    }

    @Override
    public void itemSelected(ITicketItem ticketItem) {
        // The cast throws ClassCastException for any ITicketItem that is not a TicketItem.
        this.ticketItem = (TicketItem) ticketItem;
    }
}
