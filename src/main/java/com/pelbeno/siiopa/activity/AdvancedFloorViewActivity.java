package com.pelbeno.siiopa.activity;

import android.content.ClipData;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.ShopTableForm;
import com.pelbeno.siiopa.floorplan.AdvancedShopTableButtonLayout;
import com.pelbeno.siiopa.floorplan.AdvancedShopTableDragListener;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import java.sql.SQLException;
import java.util.List;

/**
 * The floor plan drawn with the tables' images. In maintenance mode a long press drags a table
 * across the floor or a chair around its table, where it is saved, and a tap edits the table's
 * name and image.
 */
public class AdvancedFloorViewActivity extends FloorViewActivity {

	private boolean maintenanceMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maintenanceMode = AppConfig.isMaintenanceMode();
		super.onCreate(savedInstanceState);
		if (maintenanceMode) {
			floorPlan.setOnDragListener(new AdvancedShopTableDragListener(this, null));
		}
	}

	@Override
	protected View createTableView(ShopTable table, List<ShopTable> chairs) {
		AdvancedShopTableButtonLayout tableView = new AdvancedShopTableButtonLayout(this) {
			@Override
			public void tableSelected(AdvancedShopTableButtonLayout view, ShopTable shopTable) {
				if (maintenanceMode) {
					editTable(shopTable);
				} else {
					openTable(shopTable);
				}
			}

			@Override
			public void tableDragStarted(AdvancedShopTableButtonLayout view) {
				dragView(view);
			}

			@Override
			public void chairDragStarted(ImageButton chair) {
				dragView(chair);
			}

			@Override
			public void chairSelected(ImageButton chair) {
				clearSelection();
				chair.setColorFilter(Color.YELLOW);
			}

			@Override
			protected void addChairToSelection(AdvancedShopTableButtonLayout view, ImageButton chair) {
				chair.setColorFilter(Color.YELLOW);
			}

			@Override
			protected boolean isValidSelection(AdvancedShopTableButtonLayout selectedTable) {
				return true;
			}

			@Override
			public boolean isAlignMode() {
				return false;
			}
		};
		tableView.setMaintenanceMode(maintenanceMode);
		tableView.setShopTable(table, chairs);
		if (maintenanceMode) {
			// Chairs dropped on the table are placed around it.
			tableView.setOnDragListener(new AdvancedShopTableDragListener(this, table.getId()));
		}
		return tableView;
	}

	/**
	 * The dragged view is the drop listener's local state.
	 */
	@SuppressWarnings("deprecation")
	private void dragView(View view) {
		view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
	}

	private void editTable(ShopTable table) {
		try {
			new ShopTableForm(this, table) {
				@Override
				protected void tableAdded(ShopTable table) {
					reloadData();
				}

				@Override
				protected void tableUpdated(ShopTable table) {
					reloadData();
				}
			}.show();
		} catch (SQLException e) {
			PosMessageDialog.showError(this, e.getMessage(), e);
		}
	}
}
