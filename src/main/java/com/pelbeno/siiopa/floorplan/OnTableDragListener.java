/*
 * Handles drops onto a floor plan view whose dragged source carries a ShopTable tag. A table that
 * already has an id is moved. A template, whose id is null or 0, instead gets an id, is saved at
 * the drop point and is passed to the target layout or to doCreateTable. The dropped flag, set on
 * drop, lets ACTION_DRAG_ENDED call reloadState when no drop happened. reloadState and
 * doCreateTable do nothing here, so subclasses supply that behaviour.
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
import com.pelbeno.siiopa.model.dao.ShopTableDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.SerializationUtils;

import java.sql.SQLException;
import java.util.Calendar;

public class OnTableDragListener implements View.OnDragListener {

    private Context context;
    private Drawable normalShape;
    private Drawable enterShape;
    private boolean dropped = false;
    /**
     * Parent table id given to chairs dropped from an ImageButton template. While it is null, such
     * drops are ignored.
     */
    private Integer tableId;

	/**
	 * Offset of the last drop from the table's stored position, read through getxDiff and
	 * getyDiff.
	 */
	private int xDiff;
	private int yDiff;

    public OnTableDragListener( Context context, Integer tId ) {
        this.tableId = tId;
        this.context = context;
        enterShape = context.getResources().getDrawable(R.drawable.shape_droptarget);
        normalShape = context.getResources().getDrawable(R.drawable.floor_default_bg);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
		int ddx = 0;
		int ddy = 0;
		int dX = v.getWidth();
		int dY = v.getHeight();
        // Handles each of the expected events
        switch (event.getAction()) {

            //signal for the start of a drag and drop operation.
            case DragEvent.ACTION_DRAG_STARTED:
                dropped = false;
                break;
            //drag shadow has been released,the drag point is within the bounding box of the View
            case DragEvent.ACTION_DROP:
                dropped = true;
               	boolean clone = false;
				View container;
				ShopTable sTable;
                float x_cord, y_cord;
                // An ImageButton source adds a chair. The clamp area shrinks by 20 per axis, and a
                // new chair gets a time-based id with the parent id as its global id.
                if( event.getLocalState() instanceof ImageButton ){
					dX = dX - 20;
					dY = dY - 20;
					container = (View) event.getLocalState();
					sTable = (ShopTable) container.getTag();
					clone = sTable.getId() == null || sTable.getId() == 0;
					if ( sTable.getId() == null || sTable.getId() == 0 ) {
						if ( tableId == null ) {
							return true;
						} else {
							sTable.setId((int) (Calendar.getInstance().getTimeInMillis()));
							sTable.setGlobalId(String.valueOf(tableId));
						}
					}


                }else if( event.getLocalState() instanceof RadioButton ){
					// A RadioButton template takes its id from its global id and is stored 40
					// units up and left of the drop point.
					container = (View) event.getLocalState();
					sTable = (ShopTable) container.getTag();
					clone = sTable.getId() == null || sTable.getId() == 0;
					if ( sTable.getId() == null || sTable.getId() == 0 ) {
						sTable.setId( POSUtil.parseInteger(sTable.getGlobalId()));
					}
					ddx = 40;
					ddy = 40;
                }else{
					// Any other source is an existing table layout being moved.
					container = (RelativeLayout) event.getLocalState();
					sTable = (ShopTable) container.getTag();
				}

				x_cord = event.getX();
                y_cord = event.getY();

				if ( !clone ) {
					container.setX(x_cord);
					container.setY(y_cord);
				}

				// Centres the view on the drop point, and a negative result falls back to the
				// stored coordinate. For example, a drop at x 30 with a 120-wide view gives -30,
				// so the old x is kept.
				float childX = x_cord - (container.getWidth() / 2);
                float childY = y_cord - (container.getHeight() / 2);

				if (childX < 0 ) {
					childX = sTable.getX();
				}
				if ( !clone ) {
					container.setX(childX);
				}
                if (childY < 0 ) {
					childY = sTable.getY();
				}
				if ( !clone ) {
					container.setY(childY);
				}

				container.setVisibility(View.VISIBLE);

				new DataProvider(context);
				xDiff = (int) childX - sTable.getX();
				yDiff = (int) childY - sTable.getY();
				// Templates are clamped to the target's bounds so the new record lands inside it.
				if ( clone ) {
					if ( childX > dX  ) {
						childX = dX;
					}
					if ( childY > dY ) {
						childY = dY;
					}
				}
				sTable.setX( (int) childX - ddx );
				sTable.setY((int) childY - ddy);
				try {
					ShopTableDAO.getInstance().saveOrUpdateShopTable(sTable);
				} catch (SQLException e) {
					Toast.makeText( OroApplication.getInstance().getCurrentContext(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
				}
				// The check uses `&`, so both sides are evaluated. New chairs go to a
				// ShopTableButtonLayout target, and new tables from any other RelativeLayout
				// target go to doCreateTable.
				if (v instanceof ShopTableButtonLayout & clone) {
                	ShopTableButtonLayout shopTableButtonLayout = (ShopTableButtonLayout) v;
					shopTableButtonLayout.addedNewChair(sTable);
                } else if ( v instanceof RelativeLayout & clone ) {
					doCreateTable ( sTable);
				}
				// The source view gets a fresh template, so the next drop creates another record.
				if ( clone ) {
					ShopTable template = (ShopTable) SerializationUtils.clone(sTable);
					template.setId(0);
					container.setTag(template);
				}
                break;
            //the drag and drop operation has concluded.
            case DragEvent.ACTION_DRAG_ENDED:
                if ( !dropped ) {
                    reloadState();
                    dropped = false;
                }
                break;
            default:
                break;
        }
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps this view receiving
        // the rest of the drag.
        return true;
    }

	public void reloadState (){}

	public void doCreateTable(ShopTable table) {
    }

    public int getxDiff() {
        return xDiff;
    }

	public int getyDiff() {
		return yDiff;
	}
}
