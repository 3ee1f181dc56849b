package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.adapter.recycler.FloorViewAdapter;
import com.pelbeno.siiopa.dialog.TableTicketSelectionDialog;
import com.pelbeno.siiopa.floorplan.ShopTableButtonLayout;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The floor plan: one button per table of the selected floor, at its stored place. A free table
 * starts a new order seated there; an occupied one lists its open tickets. Tables stay in place
 * here; AdvancedFloorViewActivity lets them be moved.
 */
public class FloorViewActivity extends BaseViewActivity {

	/**
	 * Chairs are stored as tables of this type, linked to their table through the global id.
	 */
	private static final int CHAIR_TYPE = 10;

	protected RelativeLayout floorPlan;
	private ShopFloor selectedFloor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnDrawer).setOnClickListener(v -> drawerActionPerformed());
		findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
		updateBackButtonVisibility(getIntent().getBooleanExtra("editMode", false));
		floorPlan = findViewById(R.id.floorPlan);

		List<ShopFloor> floors = DataProvider.get(this).findAllShopFloors();
		if (floors != null && !floors.isEmpty()) {
			selectedFloor = floors.get(0);
		}
		FloorViewAdapter floorAdapter = new FloorViewAdapter(floors);
		floorAdapter.setFloorSelectionListener(floor -> {
			selectedFloor = floor;
			renderTables();
		});
		RecyclerView floorListView = findViewById(R.id.floorListView);
		floorListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		floorListView.setAdapter(floorAdapter);

		registerConnection();
		regiserToRefreshableView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		updateBackButtonVisibility(intent.getBooleanExtra("editMode", false));
	}

	@Override
	protected void onResume() {
		super.onResume();
		OroApplication.getInstance().setCurrentContext(this);
		reloadData();
	}

	@Override
	public void reloadData() {
		super.reloadData();
		renderTables();
	}

	/**
	 * Places the tables of the selected floor (and those on no floor), each with its chairs.
	 */
	private void renderTables() {
		floorPlan.removeAllViews();
		List<ShopTable> shopTables = DataProvider.get(this).findShopTables(selectedFloor);
		if (shopTables == null) {
			return;
		}
		List<ShopTable> tables = new ArrayList<>();
		Map<String, List<ShopTable>> chairs = new HashMap<>();
		for (ShopTable shopTable : shopTables) {
			if (selectedFloor != null && shopTable.getFloorId() != null && !selectedFloor.getId().equals(shopTable.getFloorId())) {
				continue;
			}
			if (shopTable.getStateTableType() == CHAIR_TYPE) {
				if (!chairs.containsKey(shopTable.getGlobalId())) {
					chairs.put(shopTable.getGlobalId(), new ArrayList<ShopTable>());
				}
				chairs.get(shopTable.getGlobalId()).add(shopTable);
			} else {
				tables.add(shopTable);
			}
		}
		for (ShopTable table : tables) {
			floorPlan.addView(createTableView(table, chairs.get(String.valueOf(table.getId()))));
		}
	}

	protected View createTableView(ShopTable table, List<ShopTable> chairs) {
		ShopTableButtonLayout tableView = new ShopTableButtonLayout(this) {
			@Override
			public void tableSelected(ShopTableButtonLayout tableButtonLayout, ShopTable shopTable) {
				openTable(shopTable);
			}

			// Without maintenance mode the chairs and tables take no drags or chair picks.
			@Override
			public void chairDragStarted(ImageButton chair) {
			}

			@Override
			public void tableDragStarted(ShopTableButtonLayout tableButtonLayout) {
			}

			@Override
			public void chairSelected(ImageButton chair) {
			}

			@Override
			protected void addChairToSelection(ShopTableButtonLayout tableButtonLayout, ImageButton chair) {
			}

			@Override
			protected boolean isValidSelection(ShopTableButtonLayout tableButtonLayout) {
				return true;
			}

			@Override
			public boolean isAlignMode() {
				return false;
			}
		};
		tableView.setShopTable(table, chairs);
		return tableView;
	}

	/**
	 * An occupied table shows its open tickets; a free one starts a new order seated there, of the
	 * selected order type, as far as the store's plan still allows a ticket today.
	 */
	protected void openTable(ShopTable table) {
		ShopTableStatus status = table.getShopTableStatus();
		boolean free = status == null || status.getTableStatus() == TableStatus.Available
				|| StringUtils.isEmpty(status.getTicketInformations());
		if (!free) {
			Intent intent = new Intent(this, TableTicketSelectionDialog.class);
			intent.putExtra("shopTable", table);
			startActivity(intent);
			return;
		}
		try {
			TicketDAO.getInstance().checkSubscriptionPlanLimit();
		} catch (StoreSubscriptionException e) {
			PosMessageDialog.showError(this, e.getMessage());
			return;
		}
		OrderController.getInstance().resetOrder();
		Ticket ticket = OrderController.getTicket();
		List<Integer> tableNumbers = new ArrayList<>();
		tableNumbers.add(table.getId());
		ticket.setTableNumbers(tableNumbers);
		ticket.setOrderType(OroApplication.getInstance().getOrderType(OrderController.getInstance().getSelectedOrderTypeId()));

		Intent intent = new Intent(this, OrderView.class);
		intent.putExtra("tabNo", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public int getContentViewId() {
		return R.layout.floor_view;
	}
}
