/*
 * ListView adapter for navigation drawer rows, each built from a NavItem. getView reuses a
 * passed-in row or inflates a new one. It then sets the selected or normal background, text and
 * icon tint, shows the icon or clears it, and writes the title. setItems swaps in a new list and
 * refreshes the view, while getItems returns the list currently held.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeno.siiopa.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class DrawerListAdapter extends BaseAdapter {

    ArrayList<NavItem> mNavItems;
    Context mContext;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        mContext = context;
        mNavItems = navItems;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old colours and image, so both branches below set every value
        // again instead of relying on defaults.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_item, null);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

        NavItem item = mNavItems.get(position);
        if (item.isSelected()) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.menuSelectedColor));
            titleView.setTextColor(mContext.getResources().getColor(R.color.menuTextSelected));
            iconView.setColorFilter(mContext.getResources().getColor(R.color.menuTextSelected));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.menuNormalColor));
            titleView.setTextColor(mContext.getResources().getColor(R.color.menuTextNormal));
            iconView.setColorFilter(mContext.getResources().getColor(R.color.menuTextNormal));
        }

        if (item.getIcon() != null) {
            iconView.setImageResource(item.getIcon());
        } else {
            // Clears a recycled row's previous image when this item has no icon.
            iconView.setImageBitmap(null);
        }
        // capitalizeFully lowercases each word and then capitalizes its first letter, so "MY
        // ORDERS" becomes "My Orders".
        titleView.setText(WordUtils.capitalizeFully(item.getTitle()));

        return convertView;
    }

    public List<NavItem> getItems() {
        // Returns the held list itself, so changes made through it appear on the next refresh.
        return mNavItems;
    }

    public void setItems(ArrayList<NavItem> navItems) {
        mNavItems = navItems;
        notifyDataSetChanged();
    }
}
