/*
 * Backs a widget list of combo-group buttons with a BaseAdapter. setModifierGroup loads the
 * group's menu items into a map keyed by position. updateView then takes the ticket item from the
 * selection model and indexes its combo items by menu item id. updateView does nothing until a
 * group has been loaded, so setModifierGroup has to come first. Each getView call inflates a new
 * button, tags it with its menu item, and on a tap reports that item and the group to the
 * listener.
 */
package com.pelbeno.siiopa.combo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ComboGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboGroupItemViewAdapter extends BaseAdapter {
    private TicketItem ticketItem;
    /**
     * Keys are positions 0 to n-1 in the group's list order, so getView can look up an item
     * directly by position.
     */
    private Map<Integer, MenuItem> itemMap = new HashMap<>();
    /**
     * Keyed by menu item id; if several combo items share an id, the last one put wins, while
     * getItemsCount still counts all of them.
     */
    private Map<String, TicketItem> comboTicketItemMap = new HashMap<>();
    private int itemCount = 1;
    private ComboGroupItemSelectionListener listener;
    private ComboGroup group;
    private Context context;

    public ComboGroupItemViewAdapter(Context ctx, TicketItem ticketItem) {
        this.context = ctx;
    }

    public void setModifierGroup(ComboGroup modifierGroup) {
        this.group = modifierGroup;
        // Clearing first means a smaller group leaves no stale positions behind from the previous
        // one.
        itemMap.clear();

        List<MenuItem> modifiers = modifierGroup.getItems();
        if (modifiers != null) {
            int i = 0;
            for (MenuItem modifier : modifiers) {
                itemMap.put(i, modifier);
                i++;
            }
        }
        notifyDataSetChanged();
    }

    public void updateView(ModifierSelectionModel modifierSelector) {

        // With no group loaded, the previous combo map and ticket item are left untouched.
        if (itemMap.isEmpty())
            return;

        comboTicketItemMap.clear();
        ticketItem = modifierSelector.getTicketItem();
        // When there are no combo items, the map simply stays empty after the clear above.
        if (ticketItem.getComboItems() == null || ticketItem.getComboItems().size() <= 0) {
        } else {
            for (TicketItem item : ticketItem.getComboItems()) {
                comboTicketItemMap.put(item.getMenuItemId(), item);
            }
        }

        notifyDataSetChanged();
    }

    public void setListener(ComboGroupItemSelectionListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return itemMap.size();
    }

    /**
     * getView reads from itemMap itself, so this method and getItemId return fixed values.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new View for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mview = vi.inflate(R.layout.comboitem_button, null);
        Button lblTableName = (Button) mview.findViewById(R.id.grid_item_name);

        lblTableName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the MenuItem set on the button further down; setListener must have
                // been called before a tap arrives.
                Object tag = v.getTag();
                if (tag != null) {
                    MenuItem item = (MenuItem) tag;
                    TicketItem ticketItem = comboTicketItemMap.get(item.getId());
                    listener.itemSelected(item, group);

                }
            }
        });

        // The tag is set after the click listener is attached, which works because the tag is read
        // only when a click happens.
        lblTableName.setTag(itemMap.get(position));
        TextView id = (TextView) mview.findViewById(R.id.pid);
        MenuItem mItem = itemMap.get(position);
        id.setText(mItem.getId());
        String text = mItem.getDisplayName();

        TicketItem subItem = comboTicketItemMap.get(mItem.getId());

        if (subItem != null) {
            int count = getItemsCount(mItem);
            String valueOf = String.valueOf(count);
        }

        // A name that is the literal text "null" is treated as missing, so a display name of
        // "null" gives a blank label.
        if (text != null && !text.isEmpty() && !text.equals("null"))
            lblTableName.setText(text);
        else
            lblTableName.setText("");

        return mview;

    }


    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Counts the combo items whose menu item id equals the item's id; for example, two entries
     * with the item's id return 2. The caller only reaches this after updateView has found a
     * matching combo item, so the combo list is non-null there.
     */
    private int getItemsCount(MenuItem item) {
        if (ticketItem == null) {
            return 0;
        }
        int count = 0;
        List<TicketItem> comboItems = ticketItem.getComboItems();
        for (TicketItem hadItem : comboItems) {
            if (hadItem.getMenuItemId() != null && hadItem.getMenuItemId().equals(item.getId())) {
                count++;
            }
        }
        return count;
    }
}
