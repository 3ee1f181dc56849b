/*
 * Draws one floor-plan table as a RelativeLayout holding one ImageButton per chair, plus a table
 * Button and an info Button on top, and routes taps and long presses to abstract callbacks that a
 * subclass implements. setShopTable(ShopTable, List) is the entry point: it stores the table as
 * the view tag along with the chair list, creates the info button and its listeners, rebuilds the
 * children in populateCharis, then sizes and labels everything in repaintTableView. The
 * maintenance flag is read while listeners are attached and while painting, so setMaintenanceMode
 * must be called before setShopTable to take effect. Each chair's ShopTable record rides on its
 * button's tag, which getView, alignChairs and the click handlers read back.
 */
package com.pelbeno.siiopa.floorplan;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class ShopTableButtonLayout extends RelativeLayout {

    /**
     * Inflated once in init and kept across rebuilds; populateCharis adds it back after clearing
     * the children.
     */
    private Button btnShopTable;
    /**
     * Created in initShopTable, so it is null until setShopTable(ShopTable, List) runs; it carries
     * the table label and status text.
     */
    private Button btnShopTableInfo;
    /**
     * Chair records drawn around the table; when null, populateCharis adds only the two buttons.
     */
    private List<ShopTable> chairs;
    private boolean maintenanceMode;


    public ShopTableButtonLayout(Context context) {
        super(context);
        init(context);
    }

    public ShopTableButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopTableButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Forwards the state to the table button too; btnShopTable exists from construction, so
        // this works even before setShopTable.
        btnShopTable.setSelected(selected);
    }

    public void setShopTable(ShopTable shopTable, List<ShopTable> chairs) {
        // Order matters: initShopTable must create the info button before populateCharis adds it,
        // and the tag must be set before repaintTableView reads it.
        setTag(shopTable);
        this.chairs = chairs;
        initShopTable(shopTable);
        populateCharis();
        repaintTableView();
    }

    private void init(Context context) {
        btnShopTable = (Button) inflate(getContext(), R.layout.table_button, null);
    }

    private void initShopTable(ShopTable shopTable) {
        setBackground(getResources().getDrawable(android.R.color.transparent));
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new info button is made on each call and gets its own listeners; the previous one is
        // dropped when populateCharis clears the children.
        btnShopTableInfo = (Button) inflater.inflate(R.layout.shadow_button, null);
        setTag(shopTable);
        addTableListeners();
    }

    private void addTableListeners() {
        // Long press is enabled only in maintenance mode, where it starts a table drag; outside
        // that mode both long-click listeners are cleared.
        btnShopTable.setLongClickable(isMaintenanceMode());
        if (isMaintenanceMode()) {
            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    tableDragStarted(ShopTableButtonLayout.this);
                    return true;
                }
            };
            btnShopTable.setOnLongClickListener(onLongClickListener);
            btnShopTableInfo.setOnLongClickListener(onLongClickListener);
        } else {
            btnShopTable.setOnLongClickListener(null);
            btnShopTableInfo.setOnLongClickListener(null);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the tag at click time, so a later setShopTable(ShopTable) changes which
                // record is reported.
                tableSelected(ShopTableButtonLayout.this, (ShopTable) getTag());
            }
        };
        btnShopTable.setOnClickListener(onClickListener);
        btnShopTableInfo.setOnClickListener(onClickListener);
    }

    public void populateCharis() {
        // Rebuilds all children from the chair list, adding chairs first and the two table buttons
        // last, so the buttons are drawn over the chairs.
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (chairs != null) {
            for (ShopTable chair : chairs) {
                ImageButton btnChair = (ImageButton) inflater.inflate(R.layout.chair, null);
                btnChair.setTag(chair);
                if (isMaintenanceMode()) {
                    addChairListeners(btnChair);
                } else {
                    removeChairListeners(btnChair);
                }
                // Resets any color filter, the same reset that clearSelection applies to every
                // chair.
                btnChair.clearColorFilter();
                repaintChairView(btnChair, chair);
                addChair(btnChair);
            }
        }
        addView(btnShopTable);
        addView(btnShopTableInfo);
    }

    public void addChair(View chair) {
        addView(chair);
    }

    private void addChairListeners(final ImageButton btnChair) {
        btnChair.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chairDragStarted((ImageButton) v);
                return true;
            }
        });

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageButton btnChair = (ImageButton) v;
                ShopTable shopTable = (ShopTable) v.getTag();
                // Chair buttons with no ShopTable tag are ignored.
                if (shopTable == null)
                    return;
                addChairToSelection(ShopTableButtonLayout.this, btnChair);

            }
        };
        btnChair.setOnClickListener(onClickListener);
    }

    /**
     * Scans the chair buttons for the one whose tag id matches tableId; returns null when none
     * matches or when an exception is caught and logged.
     */
    public ImageButton getView(Integer tableId) {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ImageButton) {
                    ImageButton b = (ImageButton) view;
                    ShopTable tag = (ShopTable) b.getTag();
                    if (tag != null && tag.getId() == tableId) {
                        return b;
                    }
                }
            }
        } catch (Exception e) {
            PosLog.error(getClass(), e);
        }
        return null;
    }

    public void clearSelection() {
        // Only ImageButton children are chairs; the table and info buttons are plain Buttons and
        // are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ImageButton) {
                ImageButton chair = (ImageButton) v;
                chair.clearColorFilter();
            }
        }
    }

    /**
     * Applied to chairs outside maintenance mode so they carry no click or touch listener.
     */
    private void removeChairListeners(ImageButton chair) {
        chair.setOnClickListener(null);
        chair.setOnTouchListener(null);
    }

    /**
     * Uses only its arguments, so it needs no layout instance; e.g. width 40, height 40, x 100, y
     * 60 gives a 40x40 button with left margin 100 and top margin 60. Only the exact description
     * "tree" switches to the tree drawable.
     */
    public static void repaintChairView(ImageButton chair, ShopTable shopTable) {

        LayoutParams params = new LayoutParams(shopTable.getWidth().intValue(), shopTable.getHeight().intValue());

        params.leftMargin = shopTable.getX();
        params.topMargin = shopTable.getY();
        if (StringUtils.isNotEmpty(shopTable.getDescription()) && shopTable.getDescription().equals("tree"))
            chair.setImageResource(R.drawable.tree);
        else
            chair.setImageResource(R.drawable.chair);
        chair.setLayoutParams(params);
        chair.setRotation(shopTable.getRotateValue().intValue());
    }

    private boolean isMaintenanceMode() {
        return maintenanceMode;
    }

    public void repaintTableView() {
        ShopTable shopTable = (ShopTable) getTag();
        // The layout is 40 px larger than the table in each dimension; with the 40 px margins on
        // all sides of btnShopTable set below, a 120x80 table gives a 160x120 layout and an 80x40
        // table button.
        LayoutParams params = new LayoutParams(shopTable.getWidth().intValue() + 40, shopTable.getHeight().intValue() + 40);

        params.leftMargin = shopTable.getX();
        params.topMargin = shopTable.getY();
        setLayoutParams(params);
        setRotation(shopTable.getRotateValue().intValue());

        final DataProvider dataProvider = DataProvider.get(getContext());
        final ShopTableStatus shopTableStatus = dataProvider.getShopTableStatus(shopTable.getId());
        // Available means maintenance mode, no status record, status Available, or no ticket
        // information; the busy branch below reads shopTableStatus, which is non-null there.
        available = isMaintenanceMode() ||
                shopTableStatus == null ||
                shopTableStatus.getTableStatus() == TableStatus.Available ||
                StringUtils.isEmpty(shopTableStatus.getTicketInformations());


        if (!available) {
            btnShopTableInfo.setTextSize(14);
            String text = "<big><b>" + (StringUtils.isEmpty(shopTable.getName()) ? shopTable.getTableNumber() : shopTable.getName()) + "</b></big>";
            String userName = shopTableStatus.getUserName();
            if (StringUtils.isNotEmpty(userName)) {
                // Keeps only the part before the first "@", e.g. "sam@host" becomes "sam".
                String name = userName.contains("@") ? userName.substring(0, userName.indexOf("@")) : userName;
                text += "<br><small>Server: " + name + "</small>";
            }
            if (StringUtils.isNotEmpty(shopTableStatus.getTokenNo())) {
                text += "<br><small>Token#" + shopTableStatus.getTokenNo() + "</small>";
            }
            btnShopTableInfo.setText(Html.fromHtml(text));
            btnShopTableInfo.setBackgroundResource(R.drawable.table_shadow_text);
        } else {
            btnShopTableInfo.setTextSize(26);
            btnShopTableInfo.setBackgroundResource(R.drawable.table_shadow_transparent);
            btnShopTableInfo.setText(StringUtils.isEmpty(shopTable.getName()) ? String.valueOf(shopTable.getTableNumber()) : shopTable.getName());
        }
        btnShopTable.setTextSize(26);

        // Maintenance mode labels the table button itself and hides the info button; normal mode
        // blanks the table button and shows the info button instead.
        if (isMaintenanceMode()) {
            btnShopTable.setText(StringUtils.isEmpty(shopTable.getName()) ? String.valueOf(shopTable.getTableNumber()) : shopTable.getName());
            btnShopTableInfo.setVisibility(View.GONE);
        } else {
            btnShopTable.setText("");
            btnShopTableInfo.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnShopTableInfo.setLayoutParams(buttonParams);
        btnShopTableInfo.setTextColor(available ? Color.BLACK : Color.WHITE);
        btnShopTableInfo.setGravity(Gravity.CENTER);
        // The whole layout is rotated by the table's angle, so turning the info button back by the
        // same amount keeps its text upright on screen.
        btnShopTableInfo.setRotation(-shopTable.getRotateValue().intValue());

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.setMargins(40, 40, 40, 40);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnShopTable.setLayoutParams(params1);
        btnShopTable.setTextColor(available ? Color.BLACK : Color.WHITE);
        updateShape(available);
    }

    /**
     * Picks the background by getStateTableType: 2 round, 1 rounded, 0 normal, each with a red
     * variant when busy; any other value uses the normal drawable or red_button.
     */
    public void updateShape(boolean available) {
        Integer stateTableType = getShopTable().getStateTableType();
        if (stateTableType == 2) {
            btnShopTable.setBackgroundResource(available ? R.drawable.table_round : R.drawable.table_round_red);
        } else if (stateTableType == 1) {
            btnShopTable.setBackgroundResource(available ? R.drawable.table_rounded_normal : R.drawable.table_rounded_normal_red);
        } else {
            if (stateTableType == 0) {
                btnShopTable.setBackgroundResource(available ? R.drawable.table_normal : R.drawable.table_normal_red);
            } else {
                btnShopTable.setBackgroundResource(available ? R.drawable.table_normal : R.drawable.red_button);
            }
        }
    }

    /**
     * Selects the chair after the given one through chairSelected, wrapping from the last to the
     * first; null selects the first chair, and a chair that is not a child selects nothing. With
     * chairs A, B, C: B gives C, C gives A.
     */
    public void moveToNextChair(View chair) {
        if (getChildCount() == 0) {
            return;
        }
        ImageButton firstChild = null;
        boolean selectNext = false;
        // The bound reaches one past the last index; getChildAt returns null there, which fails
        // the instanceof check.
        for (int i = 0; i <= getChildCount(); i++) {
            View c = getChildAt(i);
            if (c instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) c;
                if (firstChild == null) {
                    firstChild = imageButton;
                }
                if (chair == null) {
                    chairSelected(imageButton);
                    return;
                } else if (selectNext) {
                    chairSelected(imageButton);
                    return;
                } else if (imageButton == chair) {
                    selectNext = true;
                }
            }
        }
        // the current chair was the last one, wrap around to the first
        if (selectNext && firstChild != null) {
            chairSelected(firstChild);
        }
    }

    public ShopTable getShopTable() {
        return (ShopTable) getTag();
    }

    public void setShopTable(ShopTable table) {
        this.setTag(table);
    }

    /**
     * Called on a chair long press in maintenance mode.
     */
    public abstract void chairDragStarted(ImageButton chair);

    /**
     * Called on a long press of the table or info button in maintenance mode.
     */
    public abstract void tableDragStarted(ShopTableButtonLayout tableButtonLayout);

    /**
     * Called by moveToNextChair with the chair to select.
     */
    public abstract void chairSelected(ImageButton chair);

    /**
     * Called on a tap of the table or info button, with the layout's current tag.
     */
    public abstract void tableSelected(ShopTableButtonLayout tableButtonLayout, ShopTable shopTable);

    protected abstract boolean isValidSelection(ShopTableButtonLayout tableButtonLayout);

    public abstract boolean isAlignMode();

    /**
     * Called on a tap of a tagged chair in maintenance mode.
     */
    protected abstract void addChairToSelection(ShopTableButtonLayout tableButtonLayout, ImageButton chair);

    /**
     * Appends to the stored list, creating it if absent, then rebuilds every chair view; a list
     * passed to setShopTable or setChairs is changed in place.
     */
    public void addedNewChair(ShopTable chair) {
        if (this.chairs == null) {
            this.chairs = new ArrayList<>();
        }
        this.chairs.add(chair);
        populateCharis();
    }

    public void setChairs(List<ShopTable> chairs) {
        this.chairs = chairs;
        populateCharis();
    }

    public List<ShopTable> getChairs() {
        return chairs;
    }

    /**
     * Last value computed by repaintTableView and passed to updateShape.
     */
    private boolean available;

    /**
     * Collects the ShopTable tags of the chair buttons, skipping untagged ones, and hands them to
     * FloorUtils.alignComponents along with the given tables and alignment code.
     */
    public void alignChairs(int alignment, List tables) throws SQLException {
        if (getChildCount() == 0) {
            return;
        }
        List<ShopTable> chairs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c instanceof ImageButton) {
                ShopTable chair = (ShopTable) c.getTag();
                if (chair != null) {
                    chairs.add(chair);
                }
            }
        }
        FloorUtils.alignComponents(getContext(), chairs, tables, alignment);
    }
}
