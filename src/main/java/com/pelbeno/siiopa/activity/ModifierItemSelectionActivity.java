/*
 * Lets the user pick modifiers for one ticket item and set its quantity, then add it to the
 * current order, hand it back to a combo selection, or write the changes into an existing ticket
 * row. The item being edited and its ModifierSelectionModel live in static fields. A caller either
 * sets the item through setTicketItem before launching, or passes a "menuItem" extra; cancel, back
 * and a successful add all reset both fields to null. Group tabs call modifierGroupSelected, which
 * fills the modifier grid; each pick goes through addToTicket, which enforces the group limit and
 * may move to the next group or finish on its own. The quantity text is the working value:
 * updatePrice copies it into the ticket item before every price recalculation.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.MenuModifierViewAdapter;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.Multiplier;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.modifier.ModifierGroupSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierItemAdapter;
import com.pelbeno.siiopa.modifier.ModifierSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;
import com.pelbeno.siiopa.order.TicketView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModifierItemSelectionActivity extends BaseViewActivity implements ModifierGroupSelectionListener, ModifierSelectionListener {
    /**
     * Quantity parsed from the quantity text when the item is added; falls back to 1 if the text
     * is not a number.
     */
    private double qua = 1;
    private TextView txtQuantity;
    private TextView txtPrice;
    private Button btnAddToCart;
    private TabLayout tabLayout;
    private RecyclerView modifierItemsView;
    private MenuModifierViewAdapter modifierViewAdapter;
    private TextView lblGroupTitle;
    private ModifierItemAdapter adapter;
    private boolean isComboItemSelectionMode;
    private boolean isComboGroupItem;

    private MenuItemModifierSpec spec;
    /**
     * Static so the item outlives this activity instance: setTicketItem fills it before launch,
     * onCreate reads it, and every exit path clears it.
     */
    private static TicketItem ticketItem;
    /**
     * Rebuilt in onCreate from ticketItem and cleared together with it, so both always describe
     * the same item.
     */
    private static ModifierSelectionModel modifierSelectionModel;
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar(this);
        tabLayout = findViewById(R.id.modifierGroupTab);
        modifierItemsView = findViewById(R.id.modifierItemsView);

        Intent intent = getIntent();
        isComboItemSelectionMode = intent.getBooleanExtra("comboSelectionMood", false);
        isComboGroupItem = intent.getBooleanExtra("isGroupItem", true);
        boolean isEditMode = intent.getBooleanExtra("isEditMode", false);

        final Ticket currentTicket = OrderController.getTicket();
        // With no preset item, a fresh ticket item is built from the "menuItem" extra at quantity
        // 1.0. Otherwise the preset item is edited: its menu item's modifier specs are reloaded
        // and it is attached to the current ticket.
        if (ticketItem == null) {
            MenuItem menuItem = (MenuItem) intent.getSerializableExtra("menuItem");
            ticketItem = menuItem.convertToTicketItem(currentTicket, 1.0);
            modifierSelectionModel = new ModifierSelectionModel(currentTicket, ticketItem, menuItem);
        } else {
            MenuItem menuItem = ticketItem.getMenuItem();
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
            ticketItem.setTicket(currentTicket);
            modifierSelectionModel = new ModifierSelectionModel(currentTicket, ticketItem, ticketItem.getMenuItem());
        }

        final ImageButton btnIncrementQuantity = findViewById(R.id.btnIncrementQuantity);
        btnIncrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doIncreaseQuantity(v);
            }
        });
        final ImageButton btnDecrementQuantity = findViewById(R.id.btnDecrementQuantity);
        btnDecrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDecreaseQuantity(v);
            }
        });

        // Quantity cannot change once the item was printed to the kitchen, adjusted in inventory
        // or returned; the buttons turn gray to show this.
        boolean enabled = !ticketItem.isPrintedToKitchen() && !ticketItem.isInventoryAdjusted() && !ticketItem.isItemReturned();
        btnDecrementQuantity.setEnabled(enabled);
        btnIncrementQuantity.setEnabled(enabled);

        btnDecrementQuantity.setColorFilter(enabled ? Color.BLACK : Color.GRAY);
        btnIncrementQuantity.setColorFilter(enabled ? Color.BLACK : Color.GRAY);

        txtQuantity = (TextView) findViewById(R.id.lblItemQuantity);
        txtQuantity.setEnabled(enabled);

        txtPrice = (TextView) findViewById(R.id.pPrice);
        Double quantity = modifierSelectionModel.getTicketItem().getQuantity();
        // A zero or negative stored quantity is shown as "1", and updatePrice later writes that
        // value back into the item.
        txtQuantity.setText(quantity > 0 ? NumberUtil.trimDecilamIfNotNeeded(quantity) : "1");
        txtQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialogIntent = new Intent(ModifierItemSelectionActivity.this, NumberSelectionDialog.class);
                dialogIntent.putExtra("title", getString(R.string.Enter_Quantity));
                dialogIntent.putExtra("defaultValue", txtQuantity.getText());
                // The chosen number comes back through onActivityResult under NUMBER_SELECTION.
                startActivityForResult(dialogIntent, NumberSelectionDialog.NUMBER_SELECTION);
            }
        });

        btnAddToCart = (Button) findViewById(R.id.btnAddItemToCart);
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(isComboItemSelectionMode);
            }
        });
        btnAddToCart.setFocusable(true);
        editMode = getIntent().getBooleanExtra("editMode", false);

        TextView qty = (TextView) findViewById(R.id.qty);
        TextView total = (TextView) findViewById(R.id.total);

        // The button reads Done when either edit flag is set, or when in combo mode for a group
        // item; only the "editMode" flag changes what addToCart does.
        btnAddToCart.setText(getString(editMode || isComboItemSelectionMode && isComboGroupItem || isEditMode ? R.string.Done : R.string.Add_To_Cart));

        // Combo selections hide every quantity control, so the item keeps the quantity shown in
        // the text.
        if (isComboItemSelectionMode) {
            txtQuantity.setVisibility(View.GONE);
            btnDecrementQuantity.setVisibility(View.GONE);
            btnIncrementQuantity.setVisibility(View.GONE);
            qty.setVisibility(View.GONE);
        }

        // Group items hide the price and total labels; the price is still recalculated in the
        // background.
        if (isComboGroupItem) {
            txtPrice.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
        }

        populateHeader();

        btnAddToCart.requestFocus();
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the statics keeps the next launch from editing this item again.
                ModifierItemSelectionActivity.ticketItem = null;
                ModifierItemSelectionActivity.modifierSelectionModel = null;
                Intent intent = new Intent(ModifierItemSelectionActivity.this, TicketView.class);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        initModifierGroupView();
        updateView();
    }

    private void initModifierGroupView() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.modifierItemSelectionPanel);
        lblGroupTitle = (TextView) findViewById(R.id.groupName);
        GridView modifierGridView = (GridView) findViewById(R.id.modifierGroupItemGridView);

        // Keyed by group name, which is also each tab's tag. If two groups share a name, the later
        // spec wins for both tabs.
        final Map<String, MenuItemModifierSpec> itemMap = new HashMap<>();

        final List<MenuItemModifierSpec> menuItemModiferSpecs = getMenuItemModiferSpecs();
        if (menuItemModiferSpecs == null) {
            // With no specs, no tabs are built and the modifier grid adapter is never created.
            return;
        }

        for (MenuItemModifierSpec modifierGroup : menuItemModiferSpecs) {
            itemMap.put(modifierGroup.getName(), modifierGroup);
            tabLayout.addTab(tabLayout.newTab().setText(modifierGroup.getName()).setTag(modifierGroup.getName()));
        }

        // Added after the tabs exist, so adding tabs does not trigger it; the first group is
        // loaded explicitly below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                spec = itemMap.get(tab.getTag());
                modifierGroupSelected(spec);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        modifierViewAdapter = new MenuModifierViewAdapter(this);
        modifierViewAdapter.setListener(this);
        modifierGridView.setAdapter(modifierViewAdapter);

        if (!menuItemModiferSpecs.isEmpty()) {
            modifierGroupSelected(menuItemModiferSpecs.get(0));
        }

        panel.setVisibility(View.VISIBLE);
    }

    private void updateModifierItems() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        modifierItemsView.setLayoutManager(linearLayoutManager);

        // Scrolls to the last combo entry: with 3 combo items it scrolls to position 2, and with
        // none it scrolls to 0.
        int pos = modifierSelectionModel.getTicketItem().getComboItems() == null ? 1 : modifierSelectionModel.getTicketItem().getComboItems().size();
        modifierItemsView.scrollToPosition(pos - 1);
        adapter = new ModifierItemAdapter(this);
        // The list shows the item's current modifiers, and this activity receives remove callbacks
        // from it.
        adapter.setTicketItems(modifierSelectionModel.getTicketItem().getTicketItemModifiers());
        adapter.setListener(this);
        modifierItemsView.setAdapter(adapter);
    }

    private void updateView() {
        MenuItem menuItem = modifierSelectionModel.getMenuItem();
        TextView descrLabel = (TextView) findViewById(R.id.pDescription);
        String description = menuItem.getDescription();
        if (StringUtils.isNotEmpty(description)) {
            descrLabel.setText(description);
        }
        final TextView nameLabel = (TextView) findViewById(R.id.pName);
        nameLabel.setFocusable(true);
        nameLabel.requestFocus();

        TicketItem ticketItem = modifierSelectionModel.getTicketItem();

        if (ticketItem == null)
            return;

        // The name label is filled only once a ticket item exists; the description above is set
        // regardless.
        nameLabel.setText(menuItem.getDisplayName() + " : " + getString(R.string.select_modifier));

        List<TicketItemDiscount> ticketItemDiscounts = ticketItem.getDiscounts();
        boolean showDiscounts = ticketItemDiscounts != null && ticketItemDiscounts.size() > 0;

        if (showDiscounts) {
            String couponText = "";
            Iterator<TicketItemDiscount> iterator = ticketItemDiscounts.iterator();
            while (iterator.hasNext()) {
                TicketItemDiscount ti = iterator.next();
                // Each discount reads "2x Name" when its coupon quantity is 2, or just "Name" when
                // it is 1; entries are joined with ", ".
                couponText += (ti.getCouponQuantity() > 1 ? NumberUtil.trimDecilamIfNotNeeded(ti.getCouponQuantity()) + "x " : "") + ti.getName();
                if (iterator.hasNext())
                    couponText += ", ";
            }
            nameLabel.append(Html.fromHtml("<br /><small>" + couponText + "</small>"));
        }

        String cookingInstructions = "";
        List<TicketItemCookingInstruction> ticketItemCookingInstructions = ticketItem.getCookingInstructions();
        boolean showCookingInstructions = ticketItemCookingInstructions != null && ticketItemCookingInstructions.size() > 0;
        if (showCookingInstructions) {
            Iterator<TicketItemCookingInstruction> iterator = ticketItemCookingInstructions.iterator();
            while (iterator.hasNext()) {
                TicketItemCookingInstruction ci = iterator.next();
                cookingInstructions += ci.getDescription();
                if (iterator.hasNext())
                    cookingInstructions += ", ";
            }
        }

        // Rebuilds the item's cooking instruction data from its current list before the modifier
        // list and price refresh.
        ticketItem.buildCoookingInstructions();

        updateModifierItems();
        updatePrice();
    }

    private void updatePrice() {
        final TicketItem ticketItem = modifierSelectionModel.getTicketItem();
        if (ticketItem != null) {
            // POSUtil.parseDouble reads the quantity text, so the price always follows what the
            // user sees, e.g. "3" makes the subtotal three units.
            ticketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
            ticketItem.calculatePrice();
            txtPrice.setText(" " + CurrencyUtil.getCurrencySymbol() + ticketItem.getSubTotalAmountDisplay());
        }
    }

    private void addToCart(boolean isComboMode) {

        TicketItem ticketItem = modifierSelectionModel.getTicketItem();
        if (ticketItem == null)
            return;

        // Adding is blocked until every enabled group meets its minimum; otherwise the
        // minimum-quantity dialog is shown.
        if (requiredModifiersAdded()) {
            try {
                qua = Double.parseDouble(txtQuantity.getText().toString());
            } catch (NumberFormatException ne) {
                qua = 1;
            }
            ticketItem.setMenuItem(modifierSelectionModel.getMenuItem());
            // In edit mode, each ticket row with the same table row number receives the new
            // quantity, modifiers and cooking instructions. The RESULT_OK set after the branches
            // replaces this RESULT_CANCELED.
            if (editMode) {

                for (TicketItem ti : OrderController.getTicket().getTicketItems()) {
                    if (ti.getTableRowNum() == ticketItem.getTableRowNum()) {
                        ti.setQuantity(qua);
                        ti.setTicketItemModifiers(ticketItem.getTicketItemModifiers());
                        ti.setCookingInstructions(ticketItem.getCookingInstructions());
                    }
                }
                setResult(RESULT_CANCELED, new Intent(ModifierItemSelectionActivity.this, TicketView.class));
            }
            else if (isComboMode) {
                ComboItemSelectionActivity.setTicketItem(ticketItem);
                setResult(ComboItemSelectionActivity.RESULT_OK, new Intent(ModifierItemSelectionActivity.this, ComboItemSelectionActivity.class));
                finish();
            }
            else {
                // A new item is added to the order, and the whole ticket is then recalculated so
                // its totals include it.
                ticketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
                OrderController.getInstance().addTicketItem(ticketItem);
                OrderController.getTicket().calculatePrice();
            }

            // All three branches finish here: listeners are notified, the statics are cleared and
            // the activity closes with RESULT_OK.
            OrderController.fireDataUpdated();
            ModifierItemSelectionActivity.ticketItem = null;
            modifierSelectionModel = null;
            setResult(BaseViewActivity.RESULT_OK);
            finish();
        } else {
            showModifierSelectionMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the quantity text is saved; the item and model survive in the static fields for as
        // long as the process lives.
        outState.putString("itemQty", txtQuantity.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the quantity first, so the updatePrice calls below copy it back into the ticket
        // item.
        txtQuantity.setText(savedInstanceState.getString("itemQty"));
        updateModifierView();
        updateView();
        updatePrice();
    }

    /**
     * Checks only enabled groups. Returns true when the menu item has no specs or no ticket item
     * exists, so adding is not blocked in those cases.
     */
    private boolean requiredModifiersAdded() {
        List<MenuItemModifierSpec> menuItemModiferSpecs = getMenuItemModiferSpecs();

        if (menuItemModiferSpecs == null)
            return true;

        for (MenuItemModifierSpec group : menuItemModiferSpecs) {
            if (group.isEnable()) {
                TicketItem ticketItem = modifierSelectionModel.getTicketItem();

                if (ticketItem == null)
                    return true;

                if (!isRequiredModifiersAdded(ticketItem, group)) {
                    return false;
                }
            }
        }

        return true;
    }

    private List<MenuItemModifierSpec> getMenuItemModiferSpecs() {
        final MenuItem menuItem = modifierSelectionModel.getMenuItem();

        // Variants use their parent's modifier groups, reloaded through the DAO on each call.
        if (menuItem.isVariant()) {
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem.getParentMenuItem());
            return menuItem.getParentMenuItem().getMenuItemModiferSpecs();
        }

        return menuItem.getMenuItemModiferSpecs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == NumberSelectionDialog.NUMBER_SELECTION) {
            // NUMBER_SELECTION is the quantity dialog. A missing value reads as 0.0 and is rejected
            // with an error.
            double qty = intent.getDoubleExtra("value", 0.0);

            // A value of 0.0 is rejected with an error and the quantity is left unchanged.
            if (qty == 0.0) {
                PosMessageDialog.showError(this, getString(R.string.Quantity_Invalid_Msg));
                return;
            }

            // A negative value is not shown, but the price is still recalculated from the existing
            // text.
            if (qty > 0) {
                txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qty));
            }

            updatePrice();
            OrderController.fireDataUpdated();
        } else if (requestCode == 801) {
            List<String> selection = intent.getStringArrayListExtra("cookingInstructions");
            TicketItem ticketItem = modifierSelectionModel.getTicketItem();
            if (ticketItem == null)
                return;

            List<TicketItemCookingInstruction> selectedCookingInstructions = new ArrayList<>();
            List<TicketItemCookingInstruction> ticketItemCookingInstructions = ticketItem.getCookingInstructions();
            if (ticketItemCookingInstructions != null && ticketItemCookingInstructions.size() > 0) {
                Iterator<TicketItemCookingInstruction> iterator = ticketItemCookingInstructions.iterator();

                while (iterator.hasNext()) {
                    TicketItemCookingInstruction instruction = iterator.next();
                    // Existing instructions whose description was selected are kept as they are,
                    // and the matched string is removed from the selection. Any strings left over
                    // afterwards have no existing match.
                    if (selection.contains(instruction.getDescription())) {
                        selectedCookingInstructions.add(instruction);
                        selection.remove(instruction.getDescription());
                    }
                }
            }

            // Each leftover description becomes a new instruction tied to this item's id.
            if (selection != null && selection.size() > 0) {
                for (String instStr : selection) {
                    TicketItemCookingInstruction inst = new TicketItemCookingInstruction();
                    inst.setDescription(instStr);
                    inst.setTicketItemId(ticketItem.getId());
                    selectedCookingInstructions.add(inst);
                }
            }

            // Clearing the list first means instructions that were deselected are dropped, and
            // only the kept and new ones are re-added.
            ticketItem.setCookingInstructions(null);

            for (TicketItemCookingInstruction instruction : selectedCookingInstructions) {
                ticketItem.addCookingInstruction(instruction);
                ticketItem.buildCoookingInstructions();
            }

            OrderController.fireDataUpdated();
            updateView();
        }
    }

    @Override
    public void back(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(final android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the text does not parse, counting starts from 1.0, so the result is 2; "2.5" becomes
     * "3.5".
     */
    public void doIncreaseQuantity(View view) {
        double qty = 1.0;
        try {
            qty = Double.parseDouble(txtQuantity.getText().toString());

        } catch (Exception e) {

        }
        qty += 1;
        txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qty));
        updatePrice();
        OrderController.fireDataUpdated();
    }

    /**
     * Never goes below 1: "3" becomes "2", "1" stays unchanged, and unparseable text is treated as
     * 0 and ignored. "1.5" becomes "0.5" because only values of 1 or less are skipped.
     */
    public void doDecreaseQuantity(View view) {
        double qty = 0.0;
        try {
            qty = Double.parseDouble(txtQuantity.getText().toString());

        } catch (Exception e) {

        }
        if (qty <= 1)
            return;
        qty -= 1;
        txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qty));
        updatePrice();
        OrderController.fireDataUpdated();
    }

    private void populateHeader() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnAddToCart.requestFocus();
        hideSoftKeyboard();
        TextView title = (TextView) findViewById(R.id.lblToolbarTitle);
        title.setText(getString(R.string.action_previous));
    }

    @Override
    public void onBackPressed() {
        // Non-group items report result code 19 to the caller; group items leave the result unset.
        // Both paths clear the shared statics.
        if (!isComboGroupItem)
            setResult(19);
        ticketItem = null;
        modifierSelectionModel = null;
        finish();
    }

    /**
     * Hides the keyboard only when a view has focus, because the window token comes from the
     * focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void modifierSelected(MenuModifier modifier, Multiplier multiplier) {
        addToTicket(modifier, multiplier);
    }

    @Override
    public void modifierGroupSelected(MenuItemModifierSpec group) {
        // Loads the group's modifiers before handing the group to the grid, and labels it with its
        // display name and maximum count.
        MenuItemDAO.getInstance().loadMenuModifiers(group);
        modifierViewAdapter.setModifierGroup(group);
        lblGroupTitle.setText(getString(R.string.Select) + " " + group.getDisplayName() + " " + getString(R.string.Up_To) + " " + group.getMaxQuantity());
    }

    @Override
    public void clearModifiers(MenuItemModifierSpec group) {

    }

    private void addToTicket(MenuModifier modifier, Multiplier multiplier) {
        addToTicket(modifier, multiplier, 1.0);
    }

    private void addToTicket(MenuModifier modifier, Multiplier multiplier, Double quantity) {
        TicketItem menuItem = modifierSelectionModel.getTicketItem();
        if (menuItem == null)
            return;

        MenuItemModifierSpec modifierGroup = modifier.getMenuItemModifierGroup();
        int currentModifierCount = menuItem.countModifierFromGroup(modifierGroup);
        int min = modifierGroup.getMinQuantity();
        int max = modifierGroup.getMaxQuantity();
        // The limit is the larger of min and max: with min 2 and max 0 the limit is 2, so a third
        // pick is refused with an error and the grid is refreshed.
        int from = min > max ? min : max;
        if (currentModifierCount >= from) {
            PosMessageDialog.showError(ModifierItemSelectionActivity.this, getString(R.string.Modifier_Exceed_Msg) + " " + modifier.getMenuItemModifierGroup().getDisplayName().toLowerCase());
            updateModifierView();
            return;
        }

        // A null multiplier is replaced with a newly built one whose id is set to "0", so
        // addTicketItemModifier always receives a multiplier.
        if (multiplier == null) {
            multiplier = new Multiplier("");
            multiplier.setId("0");
        }

        TicketItemModifier ticketItemModifier = menuItem.addTicketItemModifier(modifier, 1, menuItem.getTicket().getOrderType(), multiplier);
        ticketItemModifier.setItemQuantity(quantity);

        adapter.setTicketItems(menuItem.getTicketItemModifiers());
        updateView();

        // Only the pick that first reaches the minimum triggers completion: with min 2, the second
        // pick (count 1 + 1) does and the third does not.
        if (currentModifierCount + 1 == min) {
            this.modifierGroupSelectionDone(modifier.getMenuItemModifierGroup());
        }
    }

    private void updateModifierView() {
        modifierViewAdapter.updateView(modifierSelectionModel);
    }

    @Override
    public void modifierGroupSelectionDone(MenuItemModifierSpec group) {
        // If the group is still short of its minimum, the user is told and the same group is
        // reselected. A complete jump group moves on to the next group.
        boolean requiredModifiersAdded = isRequiredModifiersAdded(modifierSelectionModel.getTicketItem(), group);
        if (!requiredModifiersAdded) {
            showModifierSelectionMessage();
            modifierGroupSelected(group);
            return;
        }
        if (group.isJumpGroup()) {
            selectNextGroup();
        }
    }

    private void selectNextGroup() {
        if (requiredModifiersAdded()) {
            addToCart(isComboItemSelectionMode);
            return;
        }

        // Moves to the tab after the selected one: from tab 1 of 3 it selects tab 2; from the last
        // tab nothing happens. When everything required is already added, the item is added to the
        // cart instead.
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        int nexSelectedTabPosition = selectedTabPosition + 1;
        List<MenuItemModifierSpec> menuItemModiferSpecs = getMenuItemModiferSpecs();
        if (nexSelectedTabPosition >= menuItemModiferSpecs.size()) {
            return;
        }
        MenuItemModifierSpec menuItemModifierSpec = menuItemModiferSpecs.get(nexSelectedTabPosition);
        modifierGroupSelected(menuItemModifierSpec);
        tabLayout.setScrollPosition(nexSelectedTabPosition, 0f, true);
        tabLayout.getTabAt(nexSelectedTabPosition).select();
    }

    @Override
    public void finishModifierSelection() {
        TicketItem ticketItem = modifierSelectionModel.getTicketItem();
        if (ticketItem == null)
            return;

        // Unlike requiredModifiersAdded, this checks every group, enabled or not. It selects the
        // first one short of its minimum and shows the message once.
        List<MenuItemModifierSpec> modifierGroups = getMenuItemModiferSpecs();
        if (modifierGroups == null)
            return;

        if (!modifierGroups.isEmpty()) {
            for (MenuItemModifierSpec group : modifierGroups) {
                if (!ticketItem.requiredModifiersAdded(group)) {
                    modifierGroupSelected(group);
                    PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Modifier_Min_Qty_Msg));
                    break;
                }
            }
        }
    }

    /**
     * Static so other callers can apply the same completeness rule that
     * TicketItem.requiredModifiersAdded defines.
     */
    public static boolean isRequiredModifiersAdded(TicketItem ticketItem, MenuItemModifierSpec itemModifierGroup) {
        return ticketItem.requiredModifiersAdded(itemModifierGroup);
    }

    private void showModifierSelectionMessage() {
        PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Modifier_Min_Qty_Msg));
    }

    @Override
    public void modifierRemoved(TicketItemModifier modifier) {
        TicketItem menuItem = modifierSelectionModel.getTicketItem();
        if (menuItem != null) {
            menuItem.removeTicketItemModifier(modifier);

            // After a removal, the modifier list, the grid's selection state and the price are all
            // refreshed from the item's current modifiers.
            adapter.setTicketItems(menuItem.getTicketItemModifiers());
            updateModifierView();
            updatePrice();
        }
    }

    /**
     * Must be called before this activity starts for onCreate to edit an existing item instead of
     * building one from the "menuItem" extra.
     */
    public static void setTicketItem(TicketItem ticketItem) {
        ModifierItemSelectionActivity.ticketItem = ticketItem;
    }

    @Override
    public int getNavigationMenuItemId() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_modifier_item;
    }

}
