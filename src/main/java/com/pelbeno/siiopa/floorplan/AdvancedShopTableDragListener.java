/*
 * Handles drops on the floor plan or on a table layout. For a dropped chair (ImageButton), palette
 * item (RadioButton) or existing table layout, it turns the drop point into a top-left position,
 * saves the new x and y through DataManager, and records the move offset in xDiff and yDiff. An
 * item with no id counts as new: a chair gets a time-based id and this listener's table id as its
 * global id, and a palette item takes its id from its global id. A new item then becomes a chair
 * of the target table layout, or is passed to doCreateTable, which is empty here.
 */
package com.pelbeno.siiopa.floorplan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.POSUtil;

import java.sql.SQLException;
import java.util.Calendar;

public class AdvancedShopTableDragListener implements View.OnDragListener {

	/**
	 * Set on a drop and cleared when a drag starts; a drag that ends without a drop calls
	 * reloadState, which does nothing here.
	 */
	private boolean		dropped	= false;

	private Drawable	enterShape;

	private Drawable	normalShape;

	public AdvancedShopTableDragListener(Context ctx, Integer inventoryId) {
		super();
		tableId = inventoryId;
		context = ctx;
		enterShape = ctx.getResources().getDrawable(R.drawable.shape_droptarget);
		normalShape = ctx.getResources().getDrawable(R.drawable.floor_default_bg);
	}

	/**
	 * Global id given to new chairs; when it is null, the drop of a new chair is ignored.
	 */
	private Integer		tableId;

	private Context		context;

	/**
	 * Offset between the stored position and the new position of the last dropped item, taken
	 * before clamping and adjustment.
	 */
	private int			xDiff;

	private int			yDiff;

	@Override
	public boolean onDrag(View v, DragEvent event) {

		// Handles each of the expected events
		switch (event.getAction()) {

		// Signal to start of a drag
		case DragEvent.ACTION_DRAG_STARTED:
			// All drop targets must return true DragEvent.ACTION_DRAG_STARTED
			// to receive the drag drop information
			dropped = false;
			break;

		case DragEvent.ACTION_DRAG_ENDED:
			if (!dropped) {
				reloadState();
				dropped = false;
			}
			break;

		// Drag event enters into the drop target
		case DragEvent.ACTION_DRAG_ENTERED:
			break;

		// Drag locatiion from last ACTION_DRAG_ENTERED
		case DragEvent.ACTION_DRAG_LOCATION:
			// We do nothing, just consume the event
			break;

		// Drag event exits from the drop target view
		case DragEvent.ACTION_DRAG_EXITED:
			break;

		// Drop event occured
		case DragEvent.ACTION_DROP:

			// Signals if View is new or already available.
			boolean neweView = false;

			// Stores the dropedd X
			float droppedX;

			// Stores new Dreopped Y position
			float droppedY;

			// Flag to indicate that drop has already occurred
			dropped = true;

			View dragView;
			ShopTable shopTable;

			int xAdjustment = 0;
			int yAdjustment = 0;
			int width = v.getWidth();
			int height = v.getHeight();
			if (event.getLocalState() instanceof ImageButton) {
				// New chairs are kept CHAIR_SIZE*4 pixels inside the target, e.g. a 200-wide table
				// allows x values up to 180.
				width = width - AdvancedShopTableButtonLayout.CHAIR_SIZE * 4;
				height = height - AdvancedShopTableButtonLayout.CHAIR_SIZE * 4;
				dragView = (View) event.getLocalState();
				shopTable = (ShopTable) dragView.getTag();

				if (shopTable.getId() == null || shopTable.getId() == 0) {
					neweView = true;
				}

				if (shopTable.getId() == null || shopTable.getId() == 0) {
					if (tableId == null) {
						return true;
					}
					// The cast keeps the low 32 bits of the current time in milliseconds.
					shopTable.setId((int) Calendar.getInstance().getTimeInMillis());
					shopTable.setGlobalId(tableId + "");
				}

			} else if (event.getLocalState() instanceof RadioButton) {
				dragView = (View) event.getLocalState();
				shopTable = (ShopTable) dragView.getTag();

				if (shopTable.getId() == null || shopTable.getId() == 0) {
					neweView = true;
				}

				if (shopTable.getId() == null || shopTable.getId() == 0) {
					shopTable.setId(POSUtil.parseInteger(shopTable.getGlobalId()));
				}
				// Palette items are stored 2 pixels up and to the left of the computed point.
				xAdjustment = 2;
				yAdjustment = 2;
			} else {
				dragView = (RelativeLayout) event.getLocalState();
				shopTable = (ShopTable) dragView.getTag();
			}

			droppedX = event.getX();
			droppedY = event.getY();

			// Existing views are moved right away; new views are placed only through the saved
			// model.
			if (!neweView) {
				dragView.setX(droppedX);
				dragView.setY(droppedY);
			}

			// Subtracting half the view size turns the drop point into the top-left corner, e.g. a
			// 100-wide view dropped at x 300 lands at 250; a negative result falls back to the
			// stored coordinate.
			droppedX = droppedX - (dragView.getWidth() / 2);
			if (droppedX < 0) {
				droppedX = shopTable.getX();
			}

			if (!neweView) {
				dragView.setX(droppedX);
			}
			droppedY = droppedY - (dragView.getHeight() / 2);
			if (droppedY < 0) {
				droppedY = shopTable.getY();
			}
			if (!neweView) {
				dragView.setY(droppedY);
			}

			dragView.setVisibility(View.VISIBLE);

			new DataProvider(context);

			xDiff = (int) droppedX - shopTable.getX();
			yDiff = (int) droppedY - shopTable.getY();


			if (neweView) {
				// Clamping applies only to new items, using the reduced width and height for
				// chairs.
				if (droppedX > width) {
					droppedX = width;
				}
				if (droppedY > height) {
					droppedY = height;
				}
			}
			shopTable.setX((int) droppedX - xAdjustment);
			shopTable.setY((int) droppedY - yAdjustment);
			try {
				DataManager.getInstance().saveOrUpdateShopTable(shopTable);

			} catch (SQLException e) {
				Toast.makeText(OroApplication.getInstance().getCurrentContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
			// The non-short-circuit & evaluates both sides. A new item dropped on a table layout
			// becomes a chair, and on any other RelativeLayout it becomes a table.
			if (v instanceof AdvancedShopTableButtonLayout & neweView) {
				((AdvancedShopTableButtonLayout) v).addedNewChair(shopTable);
			}

			else if ((v instanceof RelativeLayout) & neweView) {
				doCreateTable(shopTable);
			}

			break;

		default:
			break;
		}
		return true;
	}

	public void reloadState() {

	}

	public int getxDiff() {
		return xDiff;
	}

	public int getyDiff() {
		return yDiff;
	}

	public void doCreateTable(ShopTable shopTable) {

	}

}
