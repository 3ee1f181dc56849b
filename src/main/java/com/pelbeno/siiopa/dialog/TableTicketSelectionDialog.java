/*
 * Lists the open tickets of one shop table, which arrives as the serializable "shopTable" intent
 * extra, and offers actions on them. loadData reads ticket ids from the table status, then fetches
 * each ticket through DataProvider. Missing or closed tickets are dropped. Ticket actions read the
 * adapter's selected ticket and throw PosException when none is chosen; each action catches it and
 * shows a toast. Navigation puts the ticket in OrderController and opens OrderView with a tab
 * index. onResume downloads the table's tickets and refreshes the list when fewer tickets loaded
 * than the status lists.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.activity.OrderInfoActivity;
import com.pelbeno.siiopa.adapter.MenuAdapter;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.adapter.recycler.TableTicketListViewAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.dao.ShopTableStatusDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.print.PrintServiceManager;
import com.pelbeno.siiopa.sync.DataDownloader;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import java.util.ArrayList;
import java.util.List;

public class TableTicketSelectionDialog extends Activity {
    private RecyclerView itemRecyclerView;
    private TableTicketListViewAdapter itemAdapter;
    private GridLayoutManager itemLayoutManager;
    private ShopTable shopTable;
    private List<Ticket> tickets;
    private List<String> ticketIds;
    private ImageButton btnExtra;
    private PopupWindow popupWindow;

    private View moreButtonsPanel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_ticket_selection_view);
        setTitle("");
        // Touching outside does not dismiss this activity; only its buttons close it.
        setFinishOnTouchOutside(false);

        // shopTable must be present: loadData and the table label dereference it without a null
        // check.
        shopTable = (ShopTable) getIntent().getSerializableExtra("shopTable");

        // Code to initialize RecyclerViewAdapter
        initializeAdapter();

        //Buttons
        moreButtonsPanel = findViewById(R.id.moreButtonsPanel);

        Button btn = (Button) findViewById(R.id.btnOrderNew);
        // Create and settle pass their work to SiiopaAction as execute() together with a
        // permission. Edit does its own permission branching in doEditOrder.
        btn.setOnClickListener(new SiiopaAction(this, UserPermission.CREATE_TICKET) {
            public void execute() {
                createNewOrder();
            }
        });

        btn = (Button) findViewById(R.id.btnOrderEdit);
        btn.setOnClickListener(v -> doEditOrder());

        btn = (Button) findViewById(R.id.btnOrderSettle);
        btn.setOnClickListener(new SiiopaAction(this, UserPermission.SETTLE_TICKET) {
            public void execute() {
                doSettleTicket();
            }
        });

        btn = (Button) findViewById(R.id.btnSentToKitchen);
        // The kitchen button shows only when the outlet has KDS enabled.
        btn.setVisibility(DataProvider.getInstance().getOutlet().isKdsEnable() ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(v -> doSentTicketToKitchen());

        btn = (Button) findViewById(R.id.btnOrderDetails);
        btn.setOnClickListener(v -> showOrderInfo());

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> close());

        btn = (Button) findViewById(R.id.btnReleaseTable);
        btn.setOnClickListener(v -> doReleaseTable());

        btnExtra = (ImageButton) findViewById(R.id.extra_menu);
        btnExtra.setOnClickListener(v -> popupMorePanel());

        // This second listener replaces the one set on btnBack above, so Back calls finish()
        // without setting a result.
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        ((TextView)findViewById(R.id.btnTableNumber)).setText(getString(R.string.Table_No)+" "+shopTable.getId());
        // Starts with the extra panel collapsed, so the icon shows the "unfold more" state.
        collpseMorePanel();
    }

    private void collpseMorePanel() {
        moreButtonsPanel.setVisibility(View.GONE);
        updateMoreIcon();
    }

    private void popupMorePanel() {
        boolean morePanelVisible = moreButtonsPanel.getVisibility() == View.VISIBLE;
        // Toggles the panel. updateMoreIcon reads the visibility after the change, so the icon
        // matches the new state.
        moreButtonsPanel.setVisibility( morePanelVisible ? View.GONE : View.VISIBLE);
        updateMoreIcon();
    }

    private void updateMoreIcon() {
        boolean morePanelVisible = moreButtonsPanel.getVisibility() == View.VISIBLE;
        btnExtra.setImageResource(morePanelVisible ? R.drawable.baseline_unfold_less_white_48 : R.drawable.baseline_unfold_more_white_48);
    }

    /**
     * A call while the popup is showing dismisses it instead of building a new one.
     */
    private void showMoreOptions() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_menu_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView1);
        MenuAdapter menuAdapter = new MenuAdapter(this);

        String customerName = getString(R.string.Guest);
        Customer customer = OrderController.getTicket().getCustomer();
        if (customer != null)
            customerName = customer.getName();

        List<NavItem> navMenuItems = new ArrayList<>();

        String tableName = "Release";
        // Item ids "Release", "Sent" and "PrintView" are what the click listener below matches on;
        // the second argument is the label.
        navMenuItems.add(new NavItem(tableName, "Release", ""));
        navMenuItems.add(new NavItem("Sent", "Sent", ""));
        String tablePrintName = "Print view";
        navMenuItems.add(new NavItem("PrintView", tablePrintName, ""));

        menuAdapter.setNavItems(navMenuItems);

        gridView.setNumColumns(1);

        menuAdapter.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The popup closes before dispatch. Views without a NavItem tag are ignored.
                popupWindow.dismiss();
                NavItem navItem = (NavItem) view.getTag();

                if (navItem == null) {
                    return;
                }

                String tag = navItem.getId();
                if (tag.equals("Release")) {
                    doReleaseTable();
                } else if (tag.equals("Sent")) {
                    doSentTicketToKitchen();
                } else if (tag.equals("PrintView")) {
                    showOrderInfo();
                }
            }
        });

        gridView.setAdapter(menuAdapter);
        int width = 300;
        popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT, true);
        float width_dp = 340;
        Resources r = getResources();
        float px = width_dp * (r.getDisplayMetrics().density);
        // The width passed to the constructor is replaced here by 340 dp converted to pixels.
        popupWindow.setWidth((int) px);

        // Height scales with the item count: 3 items give 198 dp, which is 396 px at density 2.
        float height_dp = 66 * navMenuItems.size();
        px = height_dp * (r.getDisplayMetrics().density);
        popupWindow.setHeight((int) px);
        popupWindow.showAsDropDown(btnExtra, 0, 0);
    }

    private void doCloseOrder() {
        try {
            // Loads the selected ticket in full. A PosException when none is selected lands in the
            // catch as a toast.
            Ticket ticket = getTicket();
            if(ticket == null)
                return;

            if (!ticket.isPaid()) {
                PosMessageDialog.showSiiopaYesNoDialog(this, getString(R.string.Unpaid_Ticket_Closing_Msg),  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button clickedButton = ((Button) v);
                        CharSequence title = clickedButton.getText();
                        // Only the button whose text equals the localized Yes string closes the
                        // ticket. Unpaid tickets just get a different warning text.
                        if(title.equals(getString(R.string.Yes)))
                            doCloseSelectedOrder(ticket);
                    }
                });
            } else {
                PosMessageDialog.showSiiopaYesNoDialog(this, getString(R.string.Are_You_Sure),  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button clickedButton = ((Button) v);
                        CharSequence title = clickedButton.getText();
                        if(title.equals(getString(R.string.Yes)))
                            doCloseSelectedOrder(ticket);
                    }
                });
            }
        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void doCloseSelectedOrder(Ticket ticket) {
        try {

            TicketDAO.getInstance().closeOrder(ticket);
            // If the closed ticket was the last one listed, the dialog closes. Otherwise reload
            // rebuilds the list, and loadData's closed-ticket filter removes it.
            boolean listHasOnlyOneItem = itemAdapter.getItemCount() == 1;
            if(listHasOnlyOneItem)
            {
                close();
            }else{
                reload();
            }
        } catch (Exception e) {
            PosMessageDialog.showError(getApplicationContext(), e.getMessage());
        }
    }

    private void reload() {
        // loadData assigns a new list object, so the adapter has to be handed the new list.
        loadData();
        itemAdapter.setTickets(tickets);
    }

    private void doReleaseTable() {
        PosMessageDialog.showSiiopaYesNoDialog(this, getString(R.string.Table_Release_Msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button clickedButton = ((Button) v);
                CharSequence title = clickedButton.getText();
                if(title.equals(getString(R.string.Yes))) {
                    try {
                        DataProvider dataProvider = new DataProvider(TableTicketSelectionDialog.this);
                        // Releasing clears the ticket information and numbers and marks the table
                        // Available. It saves locally and updates the in-memory shopTable, then
                        // uploads the status. Any exception leaves the dialog open with a toast.
                        ShopTableStatus shopTableStatus = dataProvider.getShopTableStatus(shopTable.getId());

                        shopTableStatus.setTicketInformations(null);
                        shopTableStatus.setTableStatus(TableStatus.Available);
                        shopTableStatus.setTicketNumbers(null);

                        ShopTableStatusDAO.getInstance().saveOrUpdateShopTableStatus(shopTableStatus, true);

                        shopTable.setShopTableStatus(shopTableStatus);

                        DataUploader.get(TableTicketSelectionDialog.this).doUploadShopTableStatus(shopTableStatus);

                        Toast.makeText(TableTicketSelectionDialog.this, getString(R.string.Table_Has_Been_Released), Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception ex){
                        showError(ex.getMessage());
                    }
                }
            }
        });
    }

    private void doSettleTicket() {
        try {
            // Index 2 is set before getTicket, so it stays set even when no ticket is selected and
            // the error toast appears.
            OroApplication.getInstance().setSelectedTabIndex(2);
            Ticket ticket = getTicket();
            OrderController.getInstance().setTicket(ticket);
            goToOrderViewTab(2, false);

        }  catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void doEditOrder() {
        try {
            OroApplication.getInstance().setSelectedTabIndex(1);
            final Ticket ticket = getTicket();
            User currentUser = OroApplication.getCurrentUser();
            // The owner goes straight to editing. Others with EDIT_OTHER_USERS_TICKETS also do.
            // Anyone else triggers a SiiopaAction with a null view, whose execute() performs the
            // same navigation.
            if (ticket.getOwnerId().equals(currentUser.getId())) {
                OrderController.getInstance().setTicket(ticket);
                goToOrderViewTab(1, false);
            } else {
                if(!currentUser.hasPermission(UserPermission.EDIT_OTHER_USERS_TICKETS)) {

                    new SiiopaAction(this, UserPermission.EDIT_OTHER_USERS_TICKETS) {
                        public void execute() {
                            OrderController.getInstance().setTicket(ticket);
                            goToOrderViewTab(1, false);
                        }
                        public void actionCanceled() {
                            super.actionCanceled();
                        }
                    }.onClick(null);
                } else {
                    OrderController.getInstance().setTicket(ticket);
                    goToOrderViewTab(1, false);
                }
            }
        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void showOrderInfo() {
        try {
            // The ticket reaches OrderInfoActivity through a static setter, not the intent.
            OrderInfoActivity.setTicket(getTicket());
            Intent intent = new Intent(this, OrderInfoActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private Ticket getTicket() {
        return getTicket(true);
    }

    private String getTicketId() {
        // Fails with the localized Please_Select_Ticket message when the adapter has no selection.
        if(itemAdapter.getSelectedTicket() == null)
            throw new PosException(getString(R.string.Please_Select_Ticket));

        return itemAdapter.getSelectedTicket().getId();
    }

    private Ticket getTicket(boolean fullLoad) {
        if(itemAdapter.getSelectedTicket() == null)
            throw new PosException(getString(R.string.Please_Select_Ticket));


        // Fetches the full ticket from TicketDAO by the selected ticket's id, so the adapter's
        // copy is not reused.
        return TicketDAO.getInstance().loadFullTicketById(itemAdapter.getSelectedTicket().getId());
    }

    private void goToOrderViewTab(int nextIndex, boolean removeOldView) {
        // Delegates with the index only.
        goToOrderView(nextIndex);
    }

    private boolean createNewOrder() {
        try {
            // A plan-limit failure raises StoreSubscriptionException and shows a message dialog;
            // other failures show a short toast.
            TicketDAO.getInstance().checkSubscriptionPlanLimit();
            OroApplication.getInstance().setSelectedTabIndex(0);
            // resetOrder runs before getTicket, so the ticket that gets this table is the freshly
            // reset one.
            OrderController.getInstance().resetOrder();

            List<Integer> tables = new ArrayList<Integer>();
            tables.add(shopTable.getId());

            Ticket ticket = OrderController.getTicket();
            ticket.setTableNumbers(tables);
            ticket.setOrderType(OroApplication.getInstance().getOrderType(
                    OrderController.getInstance().getSelectedOrderTypeId()));

            goToOrderView(0);
            finish();
        } catch (StoreSubscriptionException e) {
            PosMessageDialog.showError(this, e.getMessage());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The method returns false on every path, including success.
        return false;
    }

    private void doSentTicketToKitchen() {
        try {
            Ticket ticket = getTicket(false);
            PrintServiceManager.sentTicketToKitchen(this, ticket, null);
        } catch(Exception ex) {
            showError(ex.getMessage());
        }
    }

    public void goToOrderView(int nextIndex) {
        Intent intent = new Intent(this, OrderView.class);
        intent.putExtra("tabNo", nextIndex);
        // REORDER_TO_FRONT brings an existing OrderView to the front instead of stacking a new
        // one. tabNo selects its tab, then this activity finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void initializeAdapter() {
        // Must run first, because the adapter is built around the tickets list.
        loadData();

        itemRecyclerView = (RecyclerView) findViewById(R.id.ticket_list_table);
        itemAdapter = new TableTicketListViewAdapter(tickets);
        itemAdapter.setShopTable(shopTable);
        itemAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        itemLayoutManager = new GridLayoutManager(this, calculateNoOfColumns(this), GridLayoutManager.VERTICAL, false);

        itemRecyclerView.setLayoutManager(itemLayoutManager);
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        itemRecyclerView.setAdapter(itemAdapter);
    }

    private int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the screen width to dp, then truncates by the 220 dp column width. For 1920 px
        // at density 1.5: 1280 dp / 220 = 5.8, giving 5 columns.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int columnWidth = 220;
        int val = (int) (dpWidth / columnWidth);
        return val;
    }

    private void loadData() {
        // Each call starts from an empty list. A null status or empty id list leaves it empty,
        // while ticketIds keeps its value for the comparison in onResume.
        tickets = new ArrayList<>();
        DataProvider provider = new DataProvider(this);
        ShopTableStatus shopTableStatus = shopTable.getShopTableStatus();

        if(shopTableStatus == null)
            return;

        ticketIds = shopTableStatus.getListOfTicketNumbers();

        if(ticketIds == null || ticketIds.size() <= 0)
            return;

        for (String ticketId : ticketIds) {
            Ticket ticket = provider.getTicket(ticketId);
            // A null result means the ticket is not stored locally. Such tickets are skipped, and
            // so are closed ones.
            if(ticket != null && !ticket.isClosed())
                tickets.add(ticket);
        }
    }

    public void close() {
        // Reports cancellation to the caller before finishing.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Some of the table's tickets are not available locally; download them and reload the list
        if(ticketIds != null && ticketIds.size() > tickets.size()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
                @Override
                protected Void doInBackground(Void... params) {
                    // The download runs off the UI thread. onPostExecute then reloads and updates
                    // the adapter on the UI thread.
                    DataDownloader.build(TableTicketSelectionDialog.this).downloadTickets(shopTable.getId());
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    loadData();
                    itemAdapter.setTickets(tickets);
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

}
