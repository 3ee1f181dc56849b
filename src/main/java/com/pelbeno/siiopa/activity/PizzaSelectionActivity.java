/*
 * Lets the user build one pizza ticket item: modifiers chosen group by group, a crust and a size
 * from popup menus, a quantity, and cooking instructions. The item is then added to the current
 * order, or matching rows are updated in edit mode. The ModifierSelectionModel from the launching
 * intent supplies the menu item and the ticket item that every handler changes. initModifierView
 * builds the group grid, with the menu item's specs followed by local Crust and Size groups, and
 * registers this activity as listener on both adapters. Modifier taps flow through
 * modifierSelected into addToTicket, and quantity and instruction screens report back through
 * onActivityResult.
 */
package com.pelbeno.siiopa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.adapter.recycler.MenuModifierSpecViewAdapter;
import com.pelbeno.siiopa.adapter.recycler.MenuModifierViewAdapter;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuItemSize;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.Multiplier;
import com.pelbeno.siiopa.model.PizzaCrust;
import com.pelbeno.siiopa.model.PizzaPrice;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.modifier.ModifierGroupSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;
import com.pelbeno.siiopa.order.TicketView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.AppUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PizzaSelectionActivity extends BaseViewActivity implements
        ModifierGroupSelectionListener, ModifierSelectionListener {

    private GridView modifierGroupView;
    private MenuModifierSpecViewAdapter modifierGroupViewAdapter;

    private TextView lblGroupTitle;
    private GridView modifierView;
    private MenuModifierViewAdapter modifierViewAdapter;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ArrayList<NavItem> mNavItems = new ArrayList<NavItem>();
    private RelativeLayout mDrawerPane;

    private ModifierSelectionModel modifierSelectionModel;
    private Button btnAddToCart;
    /**
     * Taken from the intent's editMode extra. When true, the add button writes into the existing
     * ticket rows with the same table row number instead of adding a new item.
     */
    private boolean editMode;
    private PopupMenu crustMenu;

    private EditText txtQuantity;

    /**
     * Start as the first crust and size returned by the DAO and are replaced by popup picks. Both
     * feed the pizza price lookup when a new item is added. Each stays null when the DAO returns
     * an empty or null list.
     */
    private PizzaCrust selectedCrust;
    private MenuItemSize selectedSize;
    private PopupMenu sizeMenu;
    private List<PizzaCrust> crustList;
    private List<MenuItemSize> sizes;
    /**
     * Set by the add button from the quantity field, falling back to 1 when the text is not a
     * number. The plus and minus handlers declare their own local of the same name and never touch
     * this field.
     */
    private double qua = 1;
    private Button btnCheckout;
    private ImageButton btnAddCookingInstruction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar(this);

        // The launching intent must carry this extra, because every later step reads the menu item
        // and ticket item from it. A missing extra leaves the field null, and the next statement
        // then throws.
        modifierSelectionModel = (ModifierSelectionModel) getIntent()
                .getSerializableExtra("modifierSelectionModel");
        txtQuantity = (EditText) findViewById(R.id.txtQuantity);
 		Double itemQuantity = modifierSelectionModel.getTicketItem().getQuantity();
 		// A positive stored quantity, such as 2.0 when editing, is shown as is. A new item whose
 		// quantity is 0 shows 1.
 		txtQuantity.setText(itemQuantity>0?String.valueOf(itemQuantity):"1"); 
        txtQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nmb = new Intent(PizzaSelectionActivity.this, NumberSelectionDialog.class);
                nmb.putExtra("title", "Enter quantity");
                nmb.putExtra("defaultValue", txtQuantity.getText());
                // NUMBER_SELECTION is for quantity and 801 for cooking instructions; both are
                // handled in onActivityResult.
                startActivityForResult(nmb, NumberSelectionDialog.NUMBER_SELECTION);
            }
        });

        btnAddToCart = ((Button) findViewById(R.id.btnAddItemToCart));
        btnAddCookingInstruction = (ImageButton) findViewById(R.id.btnAddInstruction);
        TextView specialInstructionTV = (TextView) findViewById(R.id.textSpecialInstruction);
        View.OnClickListener addCookingInstructionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cookingInstructionIntent = new Intent(PizzaSelectionActivity.this, CookingInstructionEntryActivity.class);
                // Request code 801 is matched in onActivityResult. The same listener is attached
                // to both the button and the instruction label, so either of them opens the entry
                // screen.
                startActivityForResult(cookingInstructionIntent, 801);
            }
        };
        btnAddCookingInstruction.setOnClickListener(addCookingInstructionListener);
        specialInstructionTV.setOnClickListener(addCookingInstructionListener);
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without adding anything if any enabled spec lacks its required modifiers.
                // That check has already shown a message and selected the group at fault.
                if (!requiredModifiersAdded()) return;
                try {
                    qua = Double.parseDouble(txtQuantity.getText().toString());
                } catch (NumberFormatException e) {
                    qua = (double) 1;
                }

                TicketItem tempTicketItem = modifierSelectionModel.getTicketItem();
                // The menu item is copied onto the ticket item before either branch, so a newly
                // added item and the price lookup both see it.
                tempTicketItem.setMenuItem(modifierSelectionModel.getMenuItem());
                if (editMode) {
                    // Rows are matched by table row number, not by object identity. The loop does
                    // not stop at the first match, so every row sharing the number gets the new
                    // quantity, modifiers and instructions.
                    List<TicketItem> ticketItems = OrderController.getTicket().getTicketItems();
                    for (Iterator iterator =
                         ticketItems.iterator(); iterator.hasNext(); ) {
                        TicketItem ticketItem = (TicketItem) iterator.next();
                        if (ticketItem.getTableRowNum() == tempTicketItem.getTableRowNum()) {
                            ticketItem.setQuantity(qua);
                            ticketItem.setTicketItemModifiers(tempTicketItem.getTicketItemModifiers());
                            ticketItem.setCookingInstructions(tempTicketItem.getCookingInstructions());
                        }
                    }

                    Intent intent = new Intent(PizzaSelectionActivity.this, TicketView.class);
                    // Edit mode reports RESULT_CANCELED with an intent naming TicketView, which is
                    // the same result the Cancel button gives.
                    setResult(RESULT_CANCELED, intent);
                } else {
                    // A new item is added to the current ticket and the ticket total is
                    // recalculated straight away; its price is the one given for the chosen size
                    // and crust, if any.
                    PizzaPrice pizzaPrice = MenuItemDAO.getInstance().findPizzaPrice(tempTicketItem.getMenuItem().getId(), selectedSize, selectedCrust);
                    // With no matching price the ticket item keeps whatever unit price it already
                    // had.
                    if (pizzaPrice != null)
                        tempTicketItem.setUnitPrice(pizzaPrice.getPrice());
                    // In this branch the quantity is parsed again through POSUtil.parseDouble
                    // rather than taken from qua.
                    tempTicketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
                    OrderController.getInstance().addTicketItem(tempTicketItem);
                    OrderController.getTicket().calculatePrice();
                }
                finish();
            }

        });
        btnAddToCart.setFocusable(true);

        // Read after the click listener is registered. This still works because the listener only
        // reads the field when it is clicked, by which time onCreate has finished.
        editMode = getIntent().getBooleanExtra("editMode", false);
        btnAddToCart.setText(editMode ? "DONE" : "ADD TO CART");

        populateHeader();
        btnAddToCart.requestFocus();
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PizzaSelectionActivity.this, TicketView.class);
                setResult(RESULT_CANCELED, intent);
                finish();
            }

        });
        // initModifierView must come first, because it creates both adapters that
        // updateModifierView refreshes.
        initModifierView();
        updateModifierView();

        updateView();
    }

    /**
     * Checks the enabled specs of the menu item in order and stops at the first whose required
     * modifiers are missing. It returns true when the item has no spec list. The local Crust and
     * Size groups are never in that list, so they are never checked here.
     */
    private boolean requiredModifiersAdded() {
        List<MenuItemModifierSpec> menuItemModiferSpecs = modifierSelectionModel
                .getMenuItem().getMenuItemModiferSpecs();
        if (menuItemModiferSpecs == null) return true;
        for (MenuItemModifierSpec spec : menuItemModiferSpecs) {
            if (!spec.isEnable()) continue;
            boolean modifierAdded = isRequiredModifiersAdded(modifierSelectionModel.getTicketItem(), spec);
            if (!modifierAdded) {
                showModifierSelectionMessage(spec);
                modifierGroupViewAdapter.setSelectedModifierGroup(spec);
                return false;
            }
        }
        return true;
    }

    public void initModifierView() {
        lblGroupTitle = (TextView) findViewById(R.id.groupName);

        modifierGroupView = (GridView) findViewById(R.id.modifierGroupGridView);
        modifierView = (GridView) findViewById(R.id.modifierGridView);

        // A new list, so that adding the local Crust and Size groups leaves the menu item's own
        // spec list unchanged.
        List<MenuItemModifierSpec> modifierSpecs = new ArrayList<MenuItemModifierSpec>();

        if (modifierSelectionModel.getMenuItem().hasModifiers()) {
            List<MenuItemModifierSpec> menuItemModiferSpecs = modifierSelectionModel
                    .getMenuItem().getMenuItemModiferSpecs();
            if (menuItemModiferSpecs != null && menuItemModiferSpecs.size() > 0)
                modifierSpecs.addAll(menuItemModiferSpecs);
        }

        // These two groups carry only a name and no id. modifierGroupSelected recognises them by
        // that pair and loads no modifiers for them. Crust is appended before Size.
        MenuItemModifierSpec sizeSpec = new MenuItemModifierSpec();
        sizeSpec.setName("Size");

        MenuItemModifierSpec crustSpec = new MenuItemModifierSpec();
        crustSpec.setName("Crust");
        modifierSpecs.add(crustSpec);
        modifierSpecs.add(sizeSpec);

        modifierGroupViewAdapter = new MenuModifierSpecViewAdapter(this,
                modifierSpecs);

        modifierViewAdapter = new MenuModifierViewAdapter(this);
        modifierViewAdapter.setListener(this);

        modifierGroupViewAdapter.setListener(this);
        // Must follow creation of modifierGroupViewAdapter, because both popup setups register
        // their click listeners on it.
        addSizePopUpMenu();
        addCrustPopUpMenu();

        modifierGroupView.setAdapter(modifierGroupViewAdapter);
        modifierView.setAdapter(modifierViewAdapter);
        // The list always holds at least the two local groups, so a group is always selected at
        // start. When the item has no specs of its own, that first group is Crust, which loads
        // nothing.
        if (modifierSpecs.size() > 0)
            modifierGroupSelected(modifierSpecs.get(0));
        modifierGroupViewAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result from either screen changes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == NumberSelectionDialog.NUMBER_SELECTION) {
            // Zero or negative values leave the field unchanged. A missing extra counts as 0, so
            // it is ignored as well.
            double value = data.getDoubleExtra("value", 0);
            if (value > 0)
                txtQuantity.setText(String.valueOf(value));
        } else if (requestCode == 801) {
            // The entry screen hands back the chosen descriptions as a list.
            for (String cookingInstruction : data.getStringArrayListExtra("cookingInstructions")) {
                if (StringUtils.isEmpty(cookingInstruction)) continue;
                TicketItem ticketItem = modifierSelectionModel.getTicketItem();
                List<TicketItemCookingInstruction> ticketItemCookingInstructions = ticketItem.getCookingInstructions();
                boolean isInstructionAlreadyAdded = false;
                if (ticketItemCookingInstructions != null && ticketItemCookingInstructions.size() > 0) {
                    Iterator<TicketItemCookingInstruction> iterator = ticketItemCookingInstructions.iterator();
                    while (iterator.hasNext()) {
                        TicketItemCookingInstruction next = iterator.next();
                        if (next.getDescription().equals(cookingInstruction)) {
                            isInstructionAlreadyAdded = true;
                            break;
                        }
                    }
                }
                if(!isInstructionAlreadyAdded) {
                    TicketItemCookingInstruction tiInstr = new TicketItemCookingInstruction();
                    tiInstr.setDescription(cookingInstruction);
                    // Each new instruction is tied to the ticket item's id. The instruction text
                    // is rebuilt and the view is redrawn after every single addition, not once at
                    // the end.
                    tiInstr.setTicketItemId(ticketItem.getId());
                    ticketItem.addCookingInstruction(tiInstr);
                    ticketItem.buildCoookingInstructions();
                    updateView();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void doIncreaseQantity(View view) {

        double qua;
        try {
            // Text that does not parse counts as 1, so the field then reads 2. The sum is
            // formatted with NumberUtil.trimDecilamIfNotNeeded.
            qua = Double.parseDouble(txtQuantity.getText().toString());
        } catch (Exception e) {
            qua = 1;
        }


        txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qua + 1));
    }

    public void doDecreaseQuantity(View view) {
        double qua;
        try {
            // Text that does not parse counts as 0, and the guard below then leaves the field
            // unchanged. For example, 3 becomes 2, and 1 stays 1.
            qua = Double.parseDouble(txtQuantity.getText().toString());
        } catch (Exception e) {
            qua = 0;
        }

        // Decrementing stops once the field reads 1 or less.
        if (qua <= 1)
            return;
        txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qua - 1));
    }

    /**
     * Fills the product panel from the menu item (name, base price, image, description), then
     * fills the instruction summary from the ticket item.
     */
    private void updateView() {
        com.pelbeno.siiopa.model.MenuItem menuItem = modifierSelectionModel.getMenuItem();
        TextView itemDesc = (TextView) findViewById(R.id.pDescription);

        TextView itemPrice = (TextView) findViewById(R.id.pPrice);
        TextView nameTxt = (TextView) findViewById(R.id.pName);
        nameTxt.setFocusable(true);
        nameTxt.requestFocus();

        nameTxt.setText(menuItem.getName());
        // Shows the menu item's own price, not the size and crust price that is looked up when the
        // item is added.
        itemPrice.setText(" $" + NumberUtil.formatNumber(menuItem.getPrice()));

        ImageView productImage = (ImageView) findViewById(R.id.productImage);
        // Stored image bytes take priority. Otherwise the image id is parsed as a resource number,
        // skipping null, empty text and the literal text "null".
        if (menuItem.getImageData() != null) {
            productImage.setImageBitmap(AppUtil.getImage(menuItem
                    .getImageData()));
        } else {
            String id = menuItem.getImageId();
            if (id != null && !id.isEmpty() && !id.equals("null"))
                productImage.setImageResource(Integer.valueOf(id));
        }

        String des = menuItem.getDescription();
        itemDesc.setText(des == null || des.isEmpty() ? "" : des);

        TicketItem ticketItem = modifierSelectionModel.getTicketItem();

        // With no ticket item, only the product fields are filled.
        if(ticketItem == null) return;
        String cookingInstructionTxt = "";
        List<TicketItemCookingInstruction> ticketItemCookingInstructions = ticketItem.getCookingInstructions();
        // Descriptions are joined with commas and no spaces. For example, instructions "A" then
        // "B" give "A,B", and an empty list gives empty text.
        if (ticketItemCookingInstructions != null && ticketItemCookingInstructions.size() > 0){
            Iterator<TicketItemCookingInstruction> iterator = ticketItemCookingInstructions.iterator();
            while (iterator.hasNext()){
                TicketItemCookingInstruction next = iterator.next();
                cookingInstructionTxt += next.getDescription();
                cookingInstructionTxt += iterator.hasNext()? ",":"";
            }
        }
        ticketItem.buildCoookingInstructions();
        ((TextView)findViewById(R.id.textSpecialInstructionDetails)).setText(StringUtils.isNotEmpty(cookingInstructionTxt)?cookingInstructionTxt:"");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void back(View view) {
        mDrawerLayout.closeDrawer(mDrawerPane);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus moves to the add button each time the screen resumes, and the keyboard is then
        // hidden.
        btnAddToCart.requestFocus();
        hideSoftKeyboard();
    }


    public void hideSoftKeyboard() {
        // Does nothing when no view has focus. Otherwise it closes the keyboard using the focused
        // view's window token.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes without setting a result intent, unlike Cancel.
        finish();

    }

    @Override
    public void modifierSelected(MenuModifier selectedModifier,
                                 Multiplier multiplier) {
        // A tap always adds one unit, with item quantity 1.
        addToTicket(selectedModifier, multiplier);

    }

    @Override
    public void modifierGroupSelected(MenuItemModifierSpec menuItemModifierGroup) {

        // The local "Crust" and "Size" groups have no id and no modifiers to load
        if ((menuItemModifierGroup.getId() != null || !"Crust".equals(menuItemModifierGroup
                .getName()))
                && (menuItemModifierGroup.getId() != null || !"Size".equals(menuItemModifierGroup
                .getName()))) {
            Context context = this;
                new DataProvider(context);

            // Loads the group's modifiers and points the modifier grid at the group. A spec that
            // has an id is loaded even when it is named Crust or Size.
            MenuItemDAO.getInstance().loadMenuModifiers(menuItemModifierGroup);
            modifierViewAdapter.setModifierGroup(menuItemModifierGroup);

        }
    }

    public void addSizePopUpMenu() {

        // The first size returned is the default selection.
        sizes = MenuItemDAO.getInstance().findAllSizes();
        if (sizes != null && sizes.size() > 0) {
            selectedSize = sizes.get(0);
        }

        View.OnClickListener sizeChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // The menu is built on the first tap and anchored to that first view. Later taps
                // reuse it, so the size list fetched at setup is listed only once.
                if (sizeMenu == null) {
                    sizeMenu = new PopupMenu(
                            PizzaSelectionActivity.this, anchor);
                    sizeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem item) {
                            String title = item.getTitle().toString();

                            if (sizes != null)
                                for (MenuItemSize size : sizes) {
                                    // Maps the clicked title back to a size by description,
                                    // ignoring case. When two sizes share a description the first
                                    // one wins, and an unmatched title keeps the previous
                                    // selection.
                                    if (title.equalsIgnoreCase(size.getDescription())) {
                                        selectedSize = size;
                                        break;// found
                                    }
                                }

                            return true;
                        }
                    });
                    if (sizes != null)
                        for (MenuItemSize size : sizes) {
                            sizeMenu.getMenu().add(size.getDescription());
                        }

                }
                sizeMenu.show();

            }
        };
        modifierGroupViewAdapter.setSizeChangeListener(sizeChangeListener);

    }

    public void addCrustPopUpMenu() {

        // As with sizes, the first crust is the default selection.
        crustList = MenuItemDAO.getInstance().findAllCrust();
        if (crustList != null && crustList.size() > 0) {
            selectedCrust = crustList.get(0);
        }

        modifierGroupViewAdapter.setCrustChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // Built lazily on the first tap, like the size menu, and reused after that.
                if (crustMenu == null) {
                    crustMenu = new PopupMenu(
                            PizzaSelectionActivity.this, anchor);
                    crustMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem item) {
                            String title = item.getTitle().toString();

                            if (crustList != null)
                                for (PizzaCrust crust : crustList) {
                                    // Crusts are matched by name, ignoring case, and the first
                                    // match wins.
                                    if (crust.getName().equalsIgnoreCase(title)) {
                                        selectedCrust = crust;
                                        break;
                                    }
                                }

                            return true;
                        }
                    });
                    if (crustList != null)
                        for (PizzaCrust crust : crustList) {
                            crustMenu.getMenu().add(crust.getName());
                        }

                }
                crustMenu.show();

            }
        });

    }

    @Override
    public int getContentViewId() {
        return R.layout.pizza_selection_view;
    }

    String getHeaderTitle() {
        return "";
    }


    private void addToTicket(MenuModifier menuModifier, Multiplier multiplier) {
        addToTicket(menuModifier, multiplier, 1d);
    }

    private void addToTicket(MenuModifier menuModifier, Multiplier multiplier,
                             Double qty) {
        TicketItem ticketItem = modifierSelectionModel.getTicketItem();
        MenuItemModifierSpec menuItemModifierGroup = menuModifier
                .getMenuItemModifierGroup();

        // The number of modifiers from this group already on the ticket item, counted before this
        // addition.
        int totalModifierAdded = ticketItem
                .countModifierFromGroup(menuItemModifierGroup);

        int minOfMin = menuItemModifierGroup.getMinQuantity();
        int maxOfMax = menuItemModifierGroup.getMaxQuantity();

        // The cap is the larger of the minimum and maximum, so a group with max 0 and min 2 allows
        // 2. With max 3 and two already added, this addition is allowed and fills the group.
        int acceptableValue = maxOfMax < minOfMin ? minOfMin : maxOfMax;
        if (totalModifierAdded >= acceptableValue) {
            PosMessageDialog.showSiiopaOkDialog(this,
                    "You have added maximum number "
                            + "of allowed modifiers from group "
                            + menuModifier.getMenuItemModifierGroup()
                            .getDisplayName());
            return;
        }

        // A missing multiplier is replaced by a blank one with id "0" before the lookup and before
        // the modifier is stored.
        if (multiplier == null) {
            multiplier = new Multiplier("");
            multiplier.setId("0");
        }

        TicketItemModifier ticketItemModifier = ticketItem
                .findTicketItemModifierFor(menuModifier, multiplier);
        // A new modifier entry starts with count 1 and the given item quantity. Tapping the same
        // modifier and multiplier again raises the existing entry's count by one instead.
        if (ticketItemModifier == null) {
            ticketItemModifier = ticketItem.addTicketItemModifier(
                    menuModifier, 1, ticketItem.getTicket().getOrderType(),
                    multiplier);
            ticketItemModifier.setItemQuantity(qty);
        }

        else {
            ticketItemModifier.setItemCount(ticketItemModifier.getItemCount() + 1);
        }

        updateModifierView();

        // Reaching the cap with this addition triggers group completion, which may move selection
        // to the next mandatory group.
        if (totalModifierAdded + 1 == acceptableValue) {
            modifierGroupSelectionDone(menuModifier
                    .getMenuItemModifierGroup());
        }
    }

    private void updateModifierView() {
        modifierGroupViewAdapter.updateView();
        modifierViewAdapter.updateView(modifierSelectionModel);
    }

    @Override
    public void clearModifiers(MenuItemModifierSpec menuItemModiferSpec) {

        // Removes every modifier on the ticket item that has not been printed to the kitchen,
        // whatever group is passed in. Printed modifiers stay.
        List<TicketItemModifier> ticketItemModifiers = modifierSelectionModel
                .getTicketItem().getTicketItemModifiers();
        if (ticketItemModifiers != null) {
            // Removing through the iterator is what allows entries to be dropped while the list is
            // being walked.
            for (Iterator iterator = ticketItemModifiers.iterator(); iterator
                    .hasNext(); ) {
                TicketItemModifier ticketItemModifier = (TicketItemModifier) iterator
                        .next();
                if (!ticketItemModifier.isPrintedToKitchen())
                    iterator.remove();
            }
        }
        updateModifierView();

    }

    @Override
    public void modifierGroupSelectionDone(MenuItemModifierSpec group) {

        // A group still missing required modifiers stays selected and shows a message. A satisfied
        // group advances only when it is a jump group and the adapter reports a further mandatory
        // group.
        boolean added = isRequiredModifiersAdded(modifierSelectionModel.getTicketItem(), group);
        if (!added) {
            showModifierSelectionMessage(group);
            modifierGroupViewAdapter.setSelectedModifierGroup(group);
            return;
        }

        if (!group.isJumpGroup())
            return;

        if (modifierGroupViewAdapter.hasNextMandatoryGroup())
            modifierGroupViewAdapter.selectNextGroup();
    }

    @Override
    public void finishModifierSelection() {

        // Checks each item spec in order, including disabled ones, unlike requiredModifiersAdded.
        // It selects the first unsatisfied spec and shows a message. When every spec is satisfied,
        // or there are none, it does nothing.
        TicketItem ticketItem = modifierSelectionModel.getTicketItem();
        List<MenuItemModifierSpec> menuItemModiferSpecs = modifierSelectionModel
                .getMenuItem().getMenuItemModiferSpecs();

        if (menuItemModiferSpecs == null)
            return;

        if (!menuItemModiferSpecs.isEmpty()) {
            for (MenuItemModifierSpec group : menuItemModiferSpecs) {
                if (!ticketItem.requiredModifiersAdded(group)) {
                    modifierGroupSelected(group);
                    PosMessageDialog
                            .showSiiopaOkDialog(this,
                                    "Please select minimum quantity of each group!");

                    return;
                }
            }

        }
    }

    public ModifierSelectionModel getModifierSelectionModel() {
        return modifierSelectionModel;
    }

    public void setModifierSelectionModel(
            ModifierSelectionModel modifierSelectionModel) {
        this.modifierSelectionModel = modifierSelectionModel;
    }

    public static boolean isRequiredModifiersAdded(TicketItem ticketItem, MenuItemModifierSpec modifierSpec) {
        return ticketItem.requiredModifiersAdded(modifierSpec);
    }

    /**
     * The same generic message is shown for every group.
     */
    private void showModifierSelectionMessage(MenuItemModifierSpec modifierSpec) {
        String groupName = modifierSpec.getName();
        int minQ = modifierSpec.getMinQuantity();
        PosMessageDialog.showSiiopaOkDialog(this, "Please select minimum quantity of each group");
    }

    @Override
    public void modifierRemoved(
            TicketItemModifier ticketItemModifier) {
        Context context = this;
        
            new DataProvider(context);

        // After a removal, the modifier grid is pointed at the removed modifier's group, looked up
        // by its group id, so that group is redrawn.
        MenuItemModifierSpec menuItemModifierSpecById = MenuItemDAO
                .getInstance().getMenuItemModifierSpecById(
                        ticketItemModifier.getGroupId());
        modifierViewAdapter.setModifierGroup(menuItemModifierSpecById);
    }

    private void populateHeader() {

    }

    @Override
    public int getNavigationMenuItemId() {
        return 0;
    }
}
