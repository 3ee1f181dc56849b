/*
 * An activity that shows every order type from OrderTypeDAO in a two-column grid and acts on a
 * tap. The tapped type is stored in OrderController. Then either the floor view opens for table
 * selection, or the order view opens once the subscription-limit check passes; both paths finish
 * this activity. Cancel clears the last updated ticket id and returns RESULT_CANCELED, and
 * onResume and onPause report foreground state to OroApplication.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.adapter.OrderTypeAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.dao.OrderTypeDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.order.ProductView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import java.util.List;

public class OrderTypeSelectionDialog extends Activity {
    private Button btnDone;
    private Button btnCancel;
    private GridView gridView;
    private List<OrderType> orderTypes;
    private OrderTypeAdapter adapter;
    private OrderType orderType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_types_view);
        setTitle(getString(R.string.Select_Order_Type));
        setFinishOnTouchOutside(false);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setNumColumns(2);
        btnDone = (Button) findViewById(R.id.btnOk);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(OrderTypeSelectionDialog.this, ProductView.class);
                setResult(Activity.RESULT_OK, intent);
                close();
            }
        });
        // The done button is hidden, so a selection happens only through a grid tap.
        btnDone.setVisibility(View.GONE);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        updateAdapter();
    }

    private void updateAdapter() {
        orderTypes = OrderTypeDAO.getInstance().findAllOrderTypes();
        adapter = new OrderTypeAdapter(OrderTypeSelectionDialog.this);
        adapter.setOddButtonWidth(true);
        adapter.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each grid button carries its OrderType as the view tag; a tap on a button
                // without one is ignored.
                orderType = (OrderType) view.getTag();
                if (orderType == null) {
                    return;
                }
                fireOrderTypeSelected();
            }
        });
        gridView.setAdapter(adapter);
        adapter.setOrderTypes(orderTypes);
    }

    private void fireOrderTypeSelected() {
        // Stored before branching, so it stays set even when the limit check below fails and the
        // activity stays open.
        OrderController.getInstance().setSelectedOrderType(orderType);
        // The table-selection path does not run the subscription-limit check here.
        if (orderType.isShowTableSelection()) {
            goToTableSelectionView();
        } else {
            try {
                TicketDAO.getInstance().checkSubscriptionPlanLimit();
                goToOrderView();
            } catch (StoreSubscriptionException e){
                PosMessageDialog.showError(OrderTypeSelectionDialog.this,e.getMessage());
                // Returning skips finish, so the user can pick another type after the error.
                return;
            }
        }
        finish();
    }

    public void goToOrderView() {
        Intent orderView = new Intent(this, OrderView.class);
        orderView.putExtra("tabNo", 0);
        // REORDER_TO_FRONT brings an existing OrderView in the task forward instead of stacking a
        // new one; tab 0 is requested.
        orderView.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(orderView);
    }

    public void goToTableSelectionView() {
        // The floor view class comes from OroApplication and is opened with editMode set to true.
        Intent posView = new Intent(getApplicationContext(), OroApplication.getFloorView());
        posView.putExtra("editMode", true);
        posView.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(posView);
    }

    public void close() {
        // Clears the controller's last updated ticket id and reports RESULT_CANCELED; a grid
        // selection finishes through fireOrderTypeSelected instead and sets no result.
        OrderController.getInstance().setLastUpdatedTicketId(null);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the application's foreground flag follows whether this activity
        // is in front.
        OroApplication.getInstance().setRunningOnForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OroApplication.getInstance().setRunningOnForeground(false);
    }

}
