/*
 * Activity that shows the order flow as three pages in a ViewPager: items (0), the current order
 * (1) and settle (2), plus a bottom navigation bar. onCreate builds the header, pager and footer,
 * then moves to the tab given by the "tabNo" extra. onResume and onNewIntent reload data and
 * refresh buttons, title and search visibility for the current tab. Child screens for customer,
 * barcode, gratuity, login and split report back through onActivityResult, which edits the shared
 * ticket held by OrderController. The activity also serves the bottom navigation as its
 * OrderNavigationActionListener.
 */
package com.pelbeno.siiopa.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.BaseViewActivity;
import com.pelbeno.siiopa.activity.QRCodeScannerActivity;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.NotificationType;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.split.SplitTicketSelectionDialog;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

public class OrderView extends BaseViewActivity implements OrderNavigationActionListener {

    /**
     * Request code for the split selection screen. A non-cancelled result resets the order and
     * goes home.
     */
    public static final int SPLIT_REQUEST = 601;
    private static final int SCAN_BARCODE = 602;

    private ImageButton btnScanQrCode;

    private OrderViewPageAdapter adapter;

    private ViewPager viewPager;

    private OrderViewBottomNavigation orderNavigationView;

    /**
     * Tab asked for by the latest intent's "tabNo" extra; 0 when absent.
     */
    private int tabNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    /**
     * Order matters. The pager must exist before the footer, which is given it. The current page
     * is set only after the footer exists, because setCurrentItem fires onPageSelected, which
     * calls orderNavigationView.
     */
    private void initUI() {
        initHeaderUI();
        initViewPager();
        initFooter();
        initCurrentPage();
        registerConnection();
        regiserToRefreshableView();
    }

    private void initHeaderUI() {
        super.initToolbar(this);
        updateToolbar(0);
        btnScanQrCode = findViewById(R.id.btnScanQrCode);
        btnScanQrCode.setOnClickListener(v -> scanBarcode());
    }

    private void scanBarcode() {
        Intent intent = new Intent(this, QRCodeScannerActivity.class);
        startActivityForResult(intent, SCAN_BARCODE);
    }

    private void initFooter() {
        orderNavigationView = new OrderViewBottomNavigation(this, viewPager, this);
        // tabNo is still 0 here, since initCurrentPage reads the intent afterwards.
        updateActionButton(tabNo);
    }

    private void initCurrentPage() {
        Intent intent = getIntent();
        tabNo = intent.getIntExtra("tabNo", 0);
        OroApplication.getInstance().setCurrentTabPosition(tabNo);
        // The pager already starts on page 0, so only a later tab needs a move.
        if (tabNo > 0) {
            viewPager.setCurrentItem(tabNo);
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.pager);
        // Three pages, matching the three title cases in getTitleText.
        adapter = new OrderViewPageAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                OroApplication.getInstance().setCurrentTabPosition(i);
                updateActionButton(i);
                updateToolbar(i);
                orderNavigationView.updateBadge(i);
                if (i == 0) {
                    orderNavigationView.updateTotalAmount();
                }
                orderNavigationView.collpseMorePanel();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });


        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(@NonNull View view, float position) {
                // Pages outside [-1, 1] are hidden. Inside that range, translationX cancels the
                // pager's sideways offset and translationY moves the page by position times its
                // height, so pages slide vertically. For example, position 0.5 on a 600×1000 page
                // shifts it -300 px in x and +500 px in y.
                if (position < -1) {

                    // This page is way off-screen to the left.

                    view.setAlpha(0);

                } else if (position <= 1) { // [-1,1]

                    view.setAlpha(1);

                    view.setTranslationX(view.getWidth() * -position);

                    float yPosition = position * view.getHeight();

                    view.setTranslationY(yPosition);


                } else { // (1,+Infinity]

                    // This page is way off-screen to the right.

                    view.setAlpha(0);

                }

            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A positive tab jumps directly. Tab 0 moves only when the pager is elsewhere.
        tabNo = intent.getIntExtra("tabNo", 0);
        if (tabNo > 0) {
            viewPager.setCurrentItem(tabNo);
        } else {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem != tabNo) {
                viewPager.setCurrentItem(tabNo);
            }
        }
        updateActionButton(tabNo);
        updateToolbar(0);
        // Points the app's current context back at this activity before reloading.
        OroApplication.getInstance().setCurrentContext(this);
        updateView();
        // editMode defaults to false when the extra is missing.
        updateBackButtonVisibility(intent.getBooleanExtra("editMode", false));
    }


    /**
     * Accepts 2 to 20 parts. For example, 1 or 21 shows an error, while 5 opens the split
     * selection screen with splitQuantity 5. Any exception becomes a short toast.
     */
    private void doSplit(int splitQuantity) {
        try {
            if (splitQuantity <= 1) {
                PosMessageDialog.showError(this, getString(R.string.Split_Qua_Must_Greater_One));
                return;
            }
            if (splitQuantity > 20) {
                PosMessageDialog.showError(this, getString(R.string.SplitLimitExceedErrMsg));
                return;
            }
            Intent i = new Intent(this, SplitTicketSelectionDialog.class);
            i.putExtra("splitQuantity", splitQuantity);
            startActivityForResult(i, SPLIT_REQUEST);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.Failed_To_Split), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resetView() {
        // Uses the pager's current page, not the stored tabNo.
        int tabNo = viewPager.getCurrentItem();
        updateActionButton(tabNo);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        refreshView();
    }

    private void refreshView() {
        int currentTab = viewPager.getCurrentItem();
        updateActionButton(currentTab);
        orderNavigationView.refreshView(currentTab);
    }

    private void updateToolbar(int tabNo) {
        boolean visiable = tabNo == 0;
        setVisibleSearchView(visiable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels the order first, then chooses where to go. The floor view, with CLEAR_TOP, is used
     * only when this activity is the home view and the ticket's order type shows table selection;
     * otherwise it goes home. This relies on getTicket still returning a ticket with an order type
     * after the cancel.
     */
    protected void doBackOut() {
        doCancelOrder();
        Ticket ticket = OrderController.getTicket();

        if (OroApplication.getInstance().getHomeView() == OrderView.class) {
            if (ticket.getOrderType().isShowTableSelection()) {
                Intent intent = new Intent(this, getFloorViewActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                goToHomeView();
            }
        } else {
            goToHomeView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OroApplication.getInstance().setCurrentContext(this);
        updateView();
    }

    private void updateView() {
        reloadData();
    }

    /**
     * The null check covers calls made before initFooter creates the navigation view.
     */
    private void updateActionButton(int tabNo) {
        boolean hideOnGuestMode = OroApplication.isGuestMode();
        if (orderNavigationView != null)
            orderNavigationView.updateActionButton(tabNo);

        boolean visiable = tabNo == 0;
        setVisibleSearchView(visiable);

        Button btnTransactions = (Button) findViewById(R.id.btnTransactions);
        if (btnTransactions != null) {
            // The transactions button shows only on the settle tab (2), when the ticket has a
            // transaction and guest mode is off.
            boolean showBtn = OrderController.getTicket().hasTransaction()
                    && !hideOnGuestMode && tabNo == 2;
            btnTransactions.setVisibility(showBtn ? View.VISIBLE : View.GONE);
        }

        TextView lblTitle = findViewById(R.id.lblToolbarTitle);
        lblTitle.setText(getTitleText(tabNo).toUpperCase());
        updateDrawerView();
    }

    /**
     * Tab 0 and any unknown index give the literal "Items".
     */
    private String getTitleText(int tabNo) {
        switch (tabNo) {
            case 1:
                return Messages.getString(getApplicationContext(), R.string.Order);
            case 2:
                return Messages.getString(getApplicationContext(), R.string.Settle);
            default:
                return "Items";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs before the cancelled check, so returned customer data is applied whatever the
        // result code. A null customer also clears the ticket's customer id.
        if (requestCode == OrderViewBottomNavigation.SELECT_CUSTOMER && data != null) {
            Customer customer = (Customer) data.getSerializableExtra("Customer");
            orderNavigationView.customerSelected(customer);
            Ticket ticket = OrderController.getTicket();
            ticket.setCustomer(customer);
            ticket.setCustomerId(customer == null ? null :customer.getId());
        }

        // Every request handled below needs a non-cancelled result.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == SCAN_BARCODE) {
            // A blank barcode returns silently and an unknown one shows a toast. A matching item
            // is added through OrderController as if it were tapped.
            String barcode = data.getStringExtra("data");
            if (StringUtils.isBlank(barcode))
                return;
            MenuItem item = MenuItemDAO.getInstance().findMenuItemByBarcode(barcode);
            if (item == null) {
                Toast.makeText(this, "No item found.", Toast.LENGTH_SHORT).show();
                return;
            }
            OrderController.getInstance().itemSelected(this, item);
            return;
        }


        if (requestCode == OrderViewBottomNavigation.SELECT_GRATUITY) {
            // A missing value reads as 0 and clears the gratuity, while a negative value leaves it
            // unchanged. In both cases the price is recalculated and listeners are told payment
            // data changed.
            double newVal = data.getDoubleExtra("value", 0);
            Ticket ticket = OrderController.getTicket();
            if (newVal >= 0) {
                ticket.setGratuityAmount(newVal);
            }
            ticket.calculatePrice();
            OroApplication.getInstance().notifyDataUpdated(this, NotificationType.PAYMENT_DATA_CHANGED, null);
            return;
        }

        // login
        if (requestCode == 1) {
            // Leaving guest mode changes which buttons updateActionButton shows, so resetView
            // re-runs it.
            OroApplication.setGuestMode(false);
            resetView();
            return;
        }

        //Handle Split Request after Split Dialog
        if (requestCode == NumberSelectionDialog.SPLIT_NUMBER_SELECTION) {
            // The count arrives as a double and is truncated. For example, 3.0 gives 3, and a
            // missing value gives 0, which doSplit rejects.
            int splitQuantity = (int) data.getDoubleExtra("value", 0);
            doSplit(splitQuantity);
            return;
        }
        
        if (requestCode == OrderView.SPLIT_REQUEST) {
            // A finished split resets the order and leaves for the home view.
            OrderController.getInstance().resetOrder();
            goToHomeView();
        }
    }

    @Override
    protected void storeChanged() {
        reloadData();
        viewPager.setCurrentItem(0);
    }

    @Override
    public void clearOrder() {
        // Unsaved work goes to a dialog first; otherwise the order is backed out at once.
        if (hasUnsavedTicket()) {
            showUnsavedTicketActionDialog();
        } else {
            doBackOut();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.order_view;
    }

}
