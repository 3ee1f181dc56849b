/*
 * Shows modifier groups as toggle buttons in a grid and marks one of them as checked. The
 * constructor indexes the groups 0..n-1 in list order in itemMap. selectedButtonPosition names the
 * checked index, and getView checks only the button at that index, so each notifyDataSetChanged
 * redraws the selection. setSelectedModifierGroup and button taps both move that index. Taps on
 * groups with no id that are named Size or Crust go to their own click listeners, and every other
 * selection reaches the ModifierGroupSelectionListener, which must be set before any group is
 * selected.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.modifier.ModifierGroupSelectionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuModifierSpecViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keys are list positions, so get(index) for 0..size-1 returns the groups in their original
     * order.
     */
    private Map<Integer, MenuItemModifierSpec> itemMap = new HashMap<>();
    /**
     * Starts at 0 so the first group shows as checked. A button tap or selectNextGroup
     * changes it.
     */
    private int selectedButtonPosition = 0;
    private MenuItemModifierSpec spec;
    private ModifierGroupSelectionListener listener;
    private View.OnClickListener sizeChangeListener;
    private View.OnClickListener crustChangeListener;

    public MenuModifierSpecViewAdapter(Context context, List<MenuItemModifierSpec> specList) {
        this.context = context;
        itemMap.clear();
        if (specList != null) {
            int count = 0;
            for (MenuItemModifierSpec spec : specList) {
                itemMap.put(count, spec);
                count++;
            }
        }
    }

    /**
     * Groups are matched by identity (==), not equals, so spec must be one of the objects passed
     * to the constructor for the checked button to move. The listener is notified and the grid is
     * redrawn either way.
     */
    public void setSelectedModifierGroup(MenuItemModifierSpec spec) {
        this.spec = spec;
        for (int index = 0; index < itemMap.size(); index++) {
            if (itemMap.get(index) == spec) {
                selectedButtonPosition = index;
                break;
            }
        }
        listener.modifierGroupSelected(spec);
        notifyDataSetChanged();
    }

    public void selectNextGroup() {
        if (hasNextMandatoryGroup()) {
            setSelectedModifierGroup(this.getNextMandatoryGroup());
        }
    }

    public boolean hasNextMandatoryGroup() {
        return this.getNextMandatoryGroup() != null;
    }

    /**
     * Returns the group after the selected one. For the last group the key selectedButtonPosition
     * + 1 is not in the map, so null comes back and hasNextMandatoryGroup is false. For example,
     * with 3 groups and index 2 selected, get(3) returns null.
     */
    private MenuItemModifierSpec getNextMandatoryGroup() {
        if (selectedButtonPosition < itemMap.size()) {
            return itemMap.get(selectedButtonPosition + 1);
        }
        return null;
    }

    public void setListener(ModifierGroupSelectionListener listener) {
        this.listener = listener;
    }

    public void updateView() {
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
        // A new view is inflated on every call, and convertView is not reused.
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = layoutInflater.inflate(R.layout.modifier_group_button,
                null);

        ToggleButton button = (ToggleButton) gridView.findViewById(R.id.grid_item_name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton toggleButton = (ToggleButton) v;
                // The tapped button is checked at once. The redraw below then sets every button
                // from the updated selectedButtonPosition, matching the tag by identity.
                toggleButton.setChecked(true);

                for (int index = 0; index < itemMap.size(); index++) {
                    if (toggleButton.getTag() == itemMap.get(index)) {
                        selectedButtonPosition = index;
                        break;
                    }
                }

                notifyDataSetChanged();
                MenuItemModifierSpec spec = (MenuItemModifierSpec) v.getTag();
                // A group with no id named "Size" goes to sizeChangeListener, one named "Crust" to
                // crustChangeListener. Every other group goes to listener.modifierGroupSelected.
                if (spec.getId() == null && "Size".equals(spec.getName())) {
                    sizeChangeListener.onClick(v);
                } else if (spec.getId() == null && "Crust".equals(spec.getName())) {
                    crustChangeListener.onClick(v);
                } else {
                    listener.modifierGroupSelected(spec);
                }
            }
        });
        button.setTag(itemMap.get(position));

        // The checked state comes only from selectedButtonPosition, so each redraw overrides a
        // button's own toggling.
        if (position == selectedButtonPosition) {
            button.setChecked(true);
        } else {
            button.setChecked(false);
        }
        TextView pidView = (TextView) gridView.findViewById(R.id.pid);

        MenuItemModifierSpec spec = itemMap.get(position);
        pidView.setText(spec.getId());
        String itemName = spec.getName();
        if (itemName == null || itemName.isEmpty() || itemName.equals("null")) {
            button.setText("");
        } else {
            // A positive minimum quantity is shown after the name. For example, "Toppings" with a
            // minimum of 2 becomes "Toppings (2*)".
            if (spec.getMinQuantity() > 0) {
                itemName += (" (" + spec.getMinQuantity() + "*)");
            }
            button.setText(itemName);
        }

        return gridView;
    }

    public void setSizeChangeListener(View.OnClickListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public void setCrustChangeListener(View.OnClickListener crustChangeListener) {
        this.crustChangeListener = crustChangeListener;
    }
}
