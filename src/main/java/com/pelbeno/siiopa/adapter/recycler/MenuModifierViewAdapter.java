/*
 * Shows the modifiers of one modifier group as buttons and passes a tapped modifier on to a
 * ModifierSelectionListener. setModifierGroup must be called first: it stores the group and
 * indexes its page items 0..n-1 in itemMap, which getCount and getView read. updateView rebuilds
 * ticketItemModifierMap from the model's ticket item and redraws. A tap looks the modifier up
 * through MenuModifierDAO by the page item's modifier id, attaches the current group to it and
 * notifies the listener.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.MenuItemModifierPageItem;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.MenuModifierDAO;
import com.pelbeno.siiopa.modifier.ModifierSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuModifierViewAdapter extends BaseAdapter {

    private Context context;
    private Map<Integer, MenuItemModifierPageItem> itemMap = new HashMap<>();
    private MenuItemModifierSpec spec;
    private ModifierSelectionListener modifierSelectionListener;
    /**
     * Keyed by TicketItemModifier.getItemId. getView looks entries up by the page item's menu
     * modifier id.
     */
    private Map<String, TicketItemModifier> ticketItemModifierMap = new HashMap<>();

    public MenuModifierViewAdapter(Context context) {
        this.context = context;
    }

    public void setModifierGroup(MenuItemModifierSpec spec) {
        this.spec = spec;
        itemMap.clear();
        // The previous page items are cleared first, so only the new group's items are shown, in
        // list order.
        List<MenuItemModifierPageItem> pageItems = spec.getModifierPageItems();
        if (pageItems != null) {
            int count = 0;
            for (MenuItemModifierPageItem item : pageItems) {
                itemMap.put(count, item);
                count++;
            }
        }
        this.notifyDataSetChanged();
    }

    public void updateView(ModifierSelectionModel model) {

        // With no page items loaded there are no buttons, so the ticket map is left unchanged and
        // no redraw happens.
        if (itemMap.size() == 0) {
            return;
        }
        ticketItemModifierMap.clear();
        TicketItem ticketItem = model.getTicketItem();
        // Modifiers with the same item id overwrite each other, so the last one in the list is
        // kept.
        if (ticketItem.getTicketItemModifiers() != null && ticketItem.getTicketItemModifiers().size() > 0) {
            for (TicketItemModifier ticketItemModifier : ticketItem.getTicketItemModifiers()) {
                ticketItemModifierMap.put(ticketItemModifier.getItemId(), ticketItemModifier);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setListener(ModifierSelectionListener modifierSelectionListener) {
        this.modifierSelectionListener = modifierSelectionListener;
    }

    @Override
    public int getCount() {
        return itemMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = layoutInflater.inflate(R.layout.modifier_button,
                null);

        Button button = (Button) gridView.findViewById(R.id.grid_item_name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuModifierDAO menuModifierDAO = MenuModifierDAO.getInstance();
                MenuItemModifierPageItem item = (MenuItemModifierPageItem) v.getTag();
                MenuModifier menuModifier = menuModifierDAO.getMenuModifier(item.getMenuModifierId());
                // A modifier id that the DAO cannot resolve makes the tap do nothing. Otherwise
                // the current spec is set as the modifier's group before the listener is called.
                if (menuModifier != null) {
                    menuModifier.setMenuItemModifierGroup(spec);
                    TicketItemModifier ticketItemModifier = ticketItemModifierMap.get(menuModifier.getId());
                    modifierSelectionListener.modifierSelected(menuModifier, null);
                }
            }
        });

        // The tag carries the page item to the click handler, which reads it back from the clicked
        // view.
        button.setTag(itemMap.get(position));

        TextView pidView = (TextView) gridView.findViewById(R.id.pid);
        MenuItemModifierPageItem item = itemMap.get(position);
        pidView.setText(item.getId());
        String itemName = item.getMenuModifierName();
        TicketItemModifier ticketItemModifier = ticketItemModifierMap.get(item.getMenuModifierId());
        // An empty, null or literal "null" name shows as a blank button.
        if (itemName == null || itemName.isEmpty() || itemName.equals("null")) {
            button.setText("");
        } else {
            button.setText(itemName);
        }



        return gridView;
    }


}
