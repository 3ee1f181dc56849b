/*
 * Lets the user build a combo ticket item: pick items for each combo group, set a quantity, open
 * modifier selection where mandatory modifiers exist, and then add the combo to the current order
 * or update an existing line. Two static fields carry state between screens. comboSelectionModel
 * holds the combo being built and lasts across activity recreation, while ticketItem receives an
 * item through setTicketItem and is read at creation and when a modifier screen returns. Group
 * tabs feed itemSelected, which appends combo items or sends them to
 * ModifierItemSelectionActivity, and onActivityResult merges the returned modifiers. Cancel, back
 * and addToCart clear both statics so the next launch starts fresh.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.combo.ComboGroupItemSelectionListener;
import com.pelbeno.siiopa.combo.ComboGroupItemViewAdapter;
import com.pelbeno.siiopa.combo.ComboItemAdapter;
import com.pelbeno.siiopa.combo.ComboItemListener;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.model.ComboGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;
import com.pelbeno.siiopa.order.TicketView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CopyUtil;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for both the group item grid (itemSelected) and the list of chosen combo
 * items (remove, onEditComboItem).
 */
public class ComboItemSelectionActivity extends BaseViewActivity implements ComboGroupItemSelectionListener,
        ComboItemListener {

    /**
     * Result code that makes onActivityResult finish this screen when a child activity returns it.
     */
    public final static int COMBO_MANDATORY_ITEM = 19;

    /**
     * Shared across instances. While it is non-null, onCreate reuses it instead of rebuilding, so
     * the combo in progress survives recreation. It is set to null on cancel, on back and after
     * addToCart.
     */
    private static ModifierSelectionModel comboSelectionModel;
    /**
     * Item given through setTicketItem. At onCreate it is the combo to edit; after a modifier
     * screen returns RESULT_OK it is read as the item whose modifiers were chosen. Locals of the
     * same name shadow it in several methods.
     */
    private static TicketItem ticketItem;
    private RecyclerView comboItemView;
    private TabLayout tabLayout;
    private Button btnAddToCart;
    private ComboGroup comboGroup;
    private TextView lblGroupTitle;
    private ComboGroupItemViewAdapter comboGroupItemViewAdapter;
    private ComboItemAdapter adapter;
    private boolean editMode;
    private TextView txtQuantity;
    /**
     * Quantity last parsed in addToCart, falling back to 1 when the text is not a number.
     */
    private double qua = 1;
    /**
     * Passed to doCalculateComboItemPrice on every price update in updatePrice.
     */
    private boolean isItemRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar(this);

        comboItemView = findViewById(R.id.comboItemtable);
        btnAddToCart = findViewById(R.id.btnAddItemToCart);
        txtQuantity = findViewById(R.id.lblItemQuantity);
        tabLayout = findViewById(R.id.comboGroupTab);
        Button btnCancel = findViewById(R.id.btnCancel);
        RelativeLayout comboGroupLayout = findViewById(R.id.comboGroupLayout);
        ImageButton btnIncrementQuantity = findViewById(R.id.btnIncrementQuantity);
        ImageButton btnDecrementQuantity = findViewById(R.id.btnDecrementQuantity);
        // The model is built only once, so a recreated activity keeps the combo built so far.
        if (comboSelectionModel == null) {
            final Intent intent = getIntent();
            Ticket ticket = OrderController.getTicket();
            // With no incoming item this is a new combo: its groups and items are loaded onto the
            // menu item before it is converted to a ticket item of quantity 1.
            if (ticketItem == null) {
                MenuItem menuItem = (MenuItem) intent.getSerializableExtra("menuItem");
                MenuItemDAO.getInstance().initializeComboItemsAndGroups(menuItem);
                TicketItem ticketItem = menuItem.convertToTicketItem(ticket, 1);
                comboSelectionModel = new ModifierSelectionModel(ticket, ticketItem, menuItem);
                // For a new combo, opens the modifier screen for the first preset combo child that
                // has mandatory modifiers.
                getModifierTicketItem(ticketItem);
            } else {
                // Editing an existing item works on the CopyUtil.deepCopy result of the static
                // item, rebound to the current order ticket.
                TicketItem ticketItem = (TicketItem) CopyUtil.deepCopy(ComboItemSelectionActivity.ticketItem);
                ticketItem.setTicket(ticket);
                comboSelectionModel = new ModifierSelectionModel(ticket, ticketItem, ticketItem.getMenuItem());
            }
        }

        btnIncrementQuantity.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                doIncreaseQuantity(v);
            }
        });

        btnDecrementQuantity.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                doDecreaseQuantity(v);
            }
        });

        Double quantity = comboSelectionModel.getTicketItem().getQuantity();
        // A stored quantity of 0 or less is shown as 1.
        txtQuantity.setText(quantity > 0 ? NumberUtil.trimDecilamIfNotNeeded(quantity) : "1");
        txtQuantity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent showNumDialog = new Intent(ComboItemSelectionActivity.this, NumberSelectionDialog.class);
                showNumDialog.putExtra("title", getString(R.string.Enter_Quantity));
                showNumDialog.putExtra("defaultValue", txtQuantity.getText());
                // NUMBER_SELECTION marks the quantity dialog in onActivityResult.
                startActivityForResult(showNumDialog, NumberSelectionDialog.NUMBER_SELECTION);
            }
        });

        btnAddToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops here, after a message, when any combo group still lacks its required
                // items.
                if (!requiredComboGroupItemAdded()) {
                    return;
                }

                boolean hasModifiers = comboSelectionModel.getMenuItem().hasModifiers();
                boolean hasMandatoryModifier = comboSelectionModel.getMenuItem().hasMandatoryModifiers();
                // When the combo's own menu item has mandatory modifiers, they are chosen first.
                // The modifier screen's RESULT_OK return, matching this item's menu item id, then
                // calls addToCart from onActivityResult.
                if (hasModifiers && hasMandatoryModifier) {
                    ComboItemModifierItem(comboSelectionModel.getTicketItem());
                } else {
                    addToCart();
                }
            }
        });

        btnAddToCart.setFocusable(true);
        // Edit mode, and combos that still need mandatory modifiers, show Done instead of Add To
        // Cart.
        editMode = getIntent().getBooleanExtra("editMode", false);
        btnAddToCart.setText(
                (editMode || (comboSelectionModel.getMenuItem().hasMandatoryModifiers() && comboSelectionModel
                        .getMenuItem().hasModifiers()) ? getString(R.string.Done) :
                        getString(R.string.Add_To_Cart)));
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing both statics discards the combo in progress, so a later launch starts
                // over.
                ticketItem = null;
                comboSelectionModel = null;
                Intent ticketView = new Intent(ComboItemSelectionActivity.this, TicketView.class);
                setResult(RESULT_CANCELED, ticketView);
                finish();
            }
        });

        updateView();
        // The group panel is hidden when the menu item has no combo groups.
        if (comboSelectionModel.getMenuItem().getComboGroups() == null) {
            comboGroupLayout.setVisibility(RelativeLayout.GONE);
        } else {
            comboGroupLayout.setVisibility(RelativeLayout.VISIBLE);
            initComboItemGroupView();
        }
    }

    /**
     * Returns at once when there are no combo items. Only the first child needing mandatory
     * modifiers is opened, because the loop breaks after launching one screen.
     */
    private void getModifierTicketItem(TicketItem ticketItem) {
        if (ticketItem.getComboItems() == null) {
            return;
        }
        for (TicketItem comboTicketItem : ticketItem.getComboItems()) {
            MenuItem menuItem = comboTicketItem.getMenuItem();
            boolean hasMandatoryModifiers = menuItem.hasMandatoryModifiers();
            boolean hasModifiers = menuItem.hasModifiers();
            if (hasMandatoryModifiers && hasModifiers) {
                ComboItemModifierItem(comboTicketItem);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == COMBO_MANDATORY_ITEM) {
            finish();
        }
        if (requestCode == NumberSelectionDialog.NUMBER_SELECTION) {
            // A missing value reads as 0 and is rejected with an error. A negative value leaves
            // the text unchanged, yet the price is still recomputed and listeners are notified.
            double value = data.getDoubleExtra("value", 0);
            if (value == 0) {
                PosMessageDialog.showError(this, getString(R.string.Quantity_Invalid_Msg));
                return;
            }
            if (value > 0) {
                txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(value));
            }
            updatePrice();
            OrderController.fireDataUpdated();
            return;
        }
        if (resultCode == RESULT_OK) {
            if (ticketItem != null && ticketItem.getMenuItemId().equals(comboSelectionModel.getTicketItem().getMenuItemId())) {
                comboSelectionModel.getTicketItem().setTicketItemModifiers(ticketItem.getTicketItemModifiers());
                addToCart();
                return;
            }
            if (ticketItem != null && isGroupItem(ticketItem)) {
                if (comboSelectionModel.getTicketItem().getComboItems() == null) {
                    comboSelectionModel.getTicketItem().setComboItems(new ArrayList<TicketItem>());
                }
                comboSelectionModel.getTicketItem().getComboItems().add(ticketItem);
            } else {
                if (comboSelectionModel.getTicketItem() != null) {
                    for (TicketItem item : comboSelectionModel.getTicketItem().getComboItems()) {
                        if (item.getMenuItem().equals(ticketItem.getMenuItem())) {
                            item.setTicketItemModifiers(ticketItem.getTicketItemModifiers());
                            break;
                        }
                    }
                }
            }
            // Rebinding the list and refreshing the view also recomputes the price from the
            // current quantity text.
            adapter.setItems(comboSelectionModel.getTicketItem().getComboItems());
            updateView();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle o) {
        // Quantity text is kept across recreation; the combo itself lives in the static model.
        o.putString("itemQty", txtQuantity.getText().toString());
        super.onSaveInstanceState(o);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        txtQuantity.setText(savedInstanceState.getString("itemQty"));
    }

    private void updateComboItemName() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        comboItemView.setLayoutManager(manager);
        // Scrolls to the last combo row; when there is no combo list it scrolls to row 0.
        int comboItemTableRow = comboSelectionModel.getTicketItem().getComboItems() != null ? comboSelectionModel
                .getTicketItem().getComboItems().size() : 1;
        comboItemView.scrollToPosition(comboItemTableRow - 1);
        adapter = new ComboItemAdapter(this, comboSelectionModel.getTicketItem().getComboItems());
        adapter.setListener(this);
        comboItemView.setAdapter(adapter);
    }

    private void updateComboItemView() {
        // Does nothing until initComboItemGroupView has created the grid adapter, so combos
        // without groups skip it.
        if (comboGroupItemViewAdapter == null) {
            return;
        }
        comboGroupItemViewAdapter.updateView(comboSelectionModel);
    }

    /**
     * Refreshes the name, description, discount line, combo item list and price. It runs on resume
     * and after every change, and rebuilds the list adapter each time.
     */
    private void updateView() {
        MenuItem menuItem = comboSelectionModel.getMenuItem();
        TextView pdTx = findViewById(R.id.pDescription);
        String description = menuItem.getDescription();
        // An empty description leaves whatever text the view already had.
        if (StringUtils.isNotEmpty(description)) {
            pdTx.setText(description);
        }

        TextView textView = findViewById(R.id.pName);
        textView.setFocusable(true);
        textView.requestFocus();
        TicketItem ticketItem = comboSelectionModel.getTicketItem();
        if (ticketItem == null) {
            return;
        }
        textView.setText(Html.fromHtml(menuItem.getDisplayName() + ": Select combo items"));
        List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
        boolean hasDiscount = discounts != null && discounts.size() > 0;
        if (hasDiscount) {
            // Discount names are joined with commas, so A and B become "A, B", and the result is
            // appended in small text on a new line under the title.
            String discountName = "";
            for (Iterator<TicketItemDiscount> iterator = discounts.iterator(); iterator.hasNext(); ) {
                TicketItemDiscount discount = iterator.next();
                discountName += discount.getName();
                if (iterator.hasNext()) {
                    discountName += ", ";
                }
            }
            String colored = "<br /><small>" + discountName + "</small>";
            textView.append(Html.fromHtml(colored));
        }
        updateComboItemName();
        updatePrice();
    }

    private void updatePrice() {
        TextView pPrice = findViewById(R.id.pPrice);
        TicketItem ticketItem = comboSelectionModel.getTicketItem();
        if (ticketItem == null) {
            return;
        }

        // The parsed text, for example "3", is given both to updateComboTicketItemQuantity and to
        // setQuantity. The combo price is then recalculated before the item price.
        ticketItem.updateComboTicketItemQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
        ticketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
        ticketItem.doCalculateComboItemPrice(isItemRemoved);
        ticketItem.calculatePrice();
        pPrice.setText(" " + CurrencyUtil.getCurrencySymbol() + ticketItem.getSubTotalAmountDisplay());
    }

    private void doIncreaseQuantity(android.view.View v) {
        double val = 1;
        // Unparsable text counts as 1, so the next value is 2; "2.5" becomes "3.5".
        try {
            val = Double.parseDouble(txtQuantity.getText().toString());
        } catch (Exception ignored) {

        }

        double newQuantity = val + 1;
        txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(newQuantity));
        updateView();
        OrderController.fireDataUpdated();
    }

    private void doDecreaseQuantity(android.view.View v) {
        double val = 0;
        try {
            val = Double.parseDouble(txtQuantity.getText().toString());
        } catch (Exception ignored) {

        }
        // Unparsable text counts as 0, so it, like any value of 1 or less, leaves the quantity
        // unchanged. "2.5" becomes "1.5", and "1.5" becomes "0.5".
        if (val <= 1) {
            return;
        }
        double newQuantity = val - 1;
        txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(newQuantity));
        updateView();
        OrderController.fireDataUpdated();
    }

    private void initComboItemGroupView() {
        LinearLayout comboItemSelectionPanel = findViewById(R.id.comboItemSelectionPanel);
        lblGroupTitle = findViewById(R.id.groupName);
        GridView gridView = findViewById(R.id.comboGroupItemGridView);
        // Groups are keyed by name, and each tab is tagged with that name, so the listener can map
        // a tab back to its group. If two groups share a name, the map keeps the later one for
        // both tabs.
        final Map<String, ComboGroup> itemMap = new HashMap<>();
        List<ComboGroup> comboGroups = getComboItemGroup();
        if (comboGroups == null) {
            return;
        }
        for (ComboGroup comboGroup : comboGroups) {
            itemMap.put(comboGroup.getName(), comboGroup);
            tabLayout.addTab(tabLayout.newTab().setText(comboGroup.getName()).setTag(comboGroup.getName()));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                comboGroup = itemMap.get(tab.getTag());
                comboGroupSelected(comboGroup);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        comboGroupItemViewAdapter = new ComboGroupItemViewAdapter(this, comboSelectionModel.getTicketItem());
        comboGroupItemViewAdapter.setListener(this);
        gridView.setAdapter(comboGroupItemViewAdapter);
        // The first group is shown at start by a direct call rather than through the tab listener.
        if (!comboGroups.isEmpty()) {
            comboGroupSelected(comboGroups.get(0));
        }
        comboItemSelectionPanel.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the add button and the keyboard is hidden. updateView then refreshes the
        // price and lists every time the screen returns.
        btnAddToCart.requestFocus();
        hideSoftKeyboard();
        TextView textView = findViewById(R.id.lblToolbarTitle);
        textView.setText(getString(R.string.action_previous));
        updateView();
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the combo the same way Cancel does, but sets no result.
        comboSelectionModel = null;
        ticketItem = null;
        finish();
    }

    private List<ComboGroup> getComboItemGroup() {
        MenuItem menuItem = comboSelectionModel.getMenuItem();
        return menuItem.getComboGroups();
    }

    private void comboGroupSelected(ComboGroup comboGroup) {
        comboGroupItemViewAdapter.setModifierGroup(comboGroup);
        // The title reads Select, the group name, Up To and the group's maximum quantity.
        lblGroupTitle.setText(
                getString(R.string.Select) + " " + comboGroup.getName() + " " + getString(R.string.Up_To) + " "
                        + comboGroup.getMaxQuantity());
    }

    @Override
    public void itemSelected(final MenuItem menuItem, final ComboGroup comboGroup) {
        addToTicket(menuItem, comboGroup);
    }

    private void addToTicket(MenuItem menuItem, ComboGroup comboGroup) {
        TicketItem ticketItem = comboSelectionModel.getTicketItem();
        if (ticketItem == null) {
            return;
        }
        Ticket ticket = OrderController.getTicket();
        // The limit grows with the combo quantity: a group with maximum 2 on a combo of quantity 3
        // accepts 6 items, and when 6 are already present the next pick shows an error.
        Integer maxQuantity = comboGroup.getMaxQuantity();
        Double quantity = ticketItem.getQuantity();
        int itemCountOfGroup = ticketItem.getItemCountOfGroup(comboGroup);
        if (itemCountOfGroup >= maxQuantity * quantity) {
            PosMessageDialog.showError(this, getString(R.string.combo_group_item_message) + " " + comboGroup.getName());
            return;
        }

        // The new child takes the combo's current quantity.
        TicketItem newComboTicketItem = menuItem.convertToTicketItem(ticket, ticketItem.getQuantity());
        newComboTicketItem.setMenuItem(menuItem);
        newComboTicketItem.setTicket(ticket);
        newComboTicketItem.setMenuItemId(menuItem.getId());
        newComboTicketItem.setGroupId(comboGroup.getId());
        // The literal text "null" as group name is what isGroupItem tests for. So when this item
        // returns from the modifier screen, onActivityResult appends it as a new combo item
        // instead of updating an existing one.
        newComboTicketItem.setGroupName("null");
        newComboTicketItem.setName(menuItem.getName());
        boolean hasModifiers = menuItem.isHasModifiers();
        boolean hasMandatoryModifiers = menuItem.hasMandatoryModifiers();

        // Items with mandatory modifiers are not added yet; they are added when the modifier
        // screen returns RESULT_OK.
        if (hasModifiers && hasMandatoryModifiers) {
            ComboItemModifierItem(newComboTicketItem);
        } else {
            ticketItem.addTocomboItems(newComboTicketItem);
            adapter.setItems(ticketItem.getComboItems());
            updateView();
        }
    }

    private boolean requiredComboGroupItemAdded() {
        // Checks groups in order and reports only the first one not satisfied. No groups, or no
        // ticket item, counts as satisfied.
        List<ComboGroup> comboGroups = getComboItemGroup();
        if (comboGroups == null) {
            return true;
        }
        for (ComboGroup comboGroup : comboGroups) {
            TicketItem ticketItem = comboSelectionModel.getTicketItem();
            if (ticketItem == null) {
                return true;
            }

            if (!isRequiredGroupItemAdded(ticketItem, comboGroup)) {
                showComboItemSelectionMessage(comboGroup);
                return false;
            }
        }
        return true;
    }

    private static boolean isRequiredGroupItemAdded(TicketItem ticketItem, ComboGroup comboGroup) {
        return ticketItem.RequiredGroupItemAdded(comboGroup);
    }

    private void showComboItemSelectionMessage(ComboGroup comboGroup) {
        PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Modifier_Min_Qty_Msg));
    }

    @Override
    public void remove(TicketItem comboItem) {
        TicketItem ticketItem = comboSelectionModel.getTicketItem();
        if (ticketItem == null) {
            return;
        }

        ticketItem.getComboItems().remove(comboItem);
        // When the menu item prices combos as base plus group price, the removed item's unit price
        // is taken off the combo: 12.00 with a 3.50 item removed leaves 8.50.
        boolean basePrice = comboSelectionModel.getMenuItem().isBaseAndGroupPriceForComboItem();
        if (basePrice) {
            double groupPrice = ticketItem.getUnitPrice() - comboItem.getUnitPrice();
            ticketItem.setUnitPrice(groupPrice);
        }
        adapter.setItems(ticketItem.getComboItems());
        updateView();
        // The group grid is refreshed too, so it reflects the removal.
        updateComboItemView();
    }

    @Override
    public void onEditComboItem(TicketItem comboItem) {
        ComboItemModifierItem(comboItem);
    }

    private void addToCart() {
        // In edit mode, the order line with the same table row number is updated in place and its
        // combo items are replaced by the current ones. Otherwise the built item is added to the
        // order. Both paths recalculate the ticket, notify listeners, clear both statics and
        // finish with RESULT_OK.
        TicketItem ticketItem = comboSelectionModel.getTicketItem();
        if (ticketItem == null) {
            return;
        }
        try {
            qua = Double.parseDouble(txtQuantity.getText().toString());
        } catch (NumberFormatException nfe) {
            qua = 1;
        }

        ticketItem.setMenuItem(comboSelectionModel.getMenuItem());
        if (editMode) {
            List<TicketItem> ticketItems = OrderController.getTicket().getTicketItems();
            for (TicketItem item : ticketItems) {
                // Ticket lines are matched by table row number, and the matching line's quantity,
                // modifiers and combo items are replaced with the current ones.
                if (item.getTableRowNum() == ticketItem.getTableRowNum()) {
                    item.setQuantity(qua);
                    item.setTicketItemModifiers(comboSelectionModel.getTicketItem().getTicketItemModifiers());
                    if (item.getComboItems() != null) {
                        item.getComboItems().clear();
                    }
                    if (ticketItem.getComboItems() != null) {
                        for (TicketItem comboItem : ticketItem.getComboItems()) {
                            item.addTocomboItems(comboItem);
                        }
                    }
                    break;
                }
            }

            ticketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));

            // The combo price is recomputed only when the modifier list exists and is empty.
            if (ticketItem.getTicketItemModifiers() != null && ticketItem.getTicketItemModifiers().isEmpty()) {
                ticketItem.doCalculateComboItemPrice();
            }
            OrderController.getTicket().calculatePrice();
            Intent ticketView = new Intent(ComboItemSelectionActivity.this, TicketView.class);
            setResult(RESULT_CANCELED, ticketView);
        } else {
            ticketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
            if (ticketItem.getTicketItemModifiers() != null && ticketItem.getTicketItemModifiers().isEmpty()) {
                ticketItem.doCalculateComboItemPrice();
            }
            OrderController.getInstance().addTicketItem(ticketItem);
            OrderController.getTicket().calculatePrice();
        }
        OrderController.fireDataUpdated();
        // Clearing the statics makes the next launch build a new combo.
        ComboItemSelectionActivity.ticketItem = null;
        comboSelectionModel = null;
        setResult(RESULT_OK);
        finish();
    }

    private void ComboItemModifierItem(TicketItem ticketItem) {
        // Items without mandatory modifiers are left alone. The item is passed through
        // ModifierItemSelectionActivity.setTicketItem rather than the intent, after its menu
        // item's image fields are cleared. The extras tell that screen it runs for a combo,
        // whether the item is a new group pick, and whether editing is on.
        if (ticketItem == null) {
            return;
        }
        MenuItem menuItem = ticketItem.getMenuItem();
        if (menuItem.hasMandatoryModifiers() && menuItem.hasModifiers()) {
            ticketItem.getMenuItem().setImage(null);
            ticketItem.getMenuItem().setImageData(null);
            ModifierItemSelectionActivity.setTicketItem(ticketItem);
            Intent modifierForm = new Intent(this, ModifierItemSelectionActivity.class);
            modifierForm.putExtra("comboSelectionMood", true);
            boolean groupItem = isGroupItem(ticketItem);
            modifierForm.putExtra("isGroupItem", groupItem);
            modifierForm.putExtra("isEditMode", editMode);
            this.startActivityForResult(modifierForm, RESULT_CANCELED);
        }
    }

    private boolean isGroupItem(TicketItem ticketItem) {
        // Tests for the "null" group name set by addToTicket. A missing group name is first
        // replaced by an empty string, which does not count as a group item.
        if (ticketItem.getGroupName() == null) {
            ticketItem.setGroupName("");
        }
        return ticketItem != null && ticketItem.getGroupName().equalsIgnoreCase("null");
    }

    /**
     * Sets the shared item that onCreate and onActivityResult read.
     */
    public static void setTicketItem(TicketItem ticketItem) {
        ComboItemSelectionActivity.ticketItem = ticketItem;
    }

    @Override
    public void back(View view) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_combo_item_selection;
    }
}
