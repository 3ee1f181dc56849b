/*
 * List adapter for a settings-style menu of NavItems, with a title, a subtitle, an optional icon
 * and, on the guest-mode row only, a switch. setNavItems stores the items under positions 0 to n-1
 * and refreshes the list. getView binds each row and tags it with its NavItem, then attaches the
 * shared row click listener. Toggling the guest-mode switch reuses a View.OnClickListener: the
 * switch's tag is set to "true" or "false", and then the switch listener's onClick is called with
 * the switch.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter {

    private Map<Integer, NavItem> itemMap = new HashMap<Integer, NavItem>();
    private View.OnClickListener listener;
    /**
     * Called only from the guest-mode switch; it stays unset until setSwitchListener is called.
     */
    private View.OnClickListener switchListener;
    private Context context;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setNavItems(List<NavItem> items) {
        itemMap.clear();
        if (items != null) {
            int count = 0;
            for (NavItem item : items) {
                itemMap.put(count++, item);
            }
        }

        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return itemMap.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Content, tag and listeners are bound for every row, whether newly inflated or a
        // passed-in convertView.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.simple_menu_list, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.lblTitle);
        TextView description = (TextView) convertView.findViewById(R.id.lblDescription);
        NavItem item = itemMap.get(position);
        title.setText(item.getTitle());
        description.setText(item.getSubTitle());
        ImageView iv = (ImageView) convertView.findViewById(R.id.grid_item_image);
        // A null icon hides the image view, so the text can use its space.
        if (item.getIcon() != null) {
            iv.setImageResource(item.getIcon());
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        Switch switchNavigation = (Switch) convertView.findViewById(R.id.switchNav);
        // The old listener is removed before setChecked, so setting a recycled row's checked state
        // does not fire a listener set on an earlier row.
        switchNavigation.setOnCheckedChangeListener(null);
        // Precondition: every item id is non-null, because equals is called on it.
        if (item.getId().equals(NavItem.MENU_GUEST_MODE_OF_OFF)) {
            // The switch shows the current guest mode state held by OroApplication, not a value
            // kept in this adapter.
            switchNavigation.setChecked(OroApplication.isGuestMode());
            switchNavigation.setVisibility(View.VISIBLE);
            switchNavigation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (switchListener != null) {
                        // The new state travels as the string tag, because onClick carries no
                        // boolean; toggling on, for example, sets the tag to "true".
                        buttonView.setTag(String.valueOf(isChecked));
                        switchListener.onClick(buttonView);
                    }
                }
            });

        } else {
            switchNavigation.setVisibility(View.GONE);
        }
        convertView.setTag(itemMap.get(position));
        convertView.setOnClickListener(listener);

        return convertView;
    }

    public void setSwitchListener(View.OnClickListener switchListener) {
        this.switchListener = switchListener;
    }
}
