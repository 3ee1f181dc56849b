/*
 * Feeds a RecyclerView with a list of menu strings, one row each, and reports taps through
 * MenuListener. onBindViewHolder writes each string both as the row text and as the view tag, and
 * the click handler created once per holder reads that tag back. A recycled row therefore reports
 * the string it was last bound to. setMenus replaces the list and redraws every row.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;

import java.util.ArrayList;
import java.util.List;

public class AccountMenuViewAdapter extends RecyclerView.Adapter<AccountMenuViewAdapter.MyViewHolder> {

    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private MenuListener menuListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView btnMenu;

        public MyViewHolder(View view) {
            super(view);
            btnMenu = (TextView) view.findViewById(R.id.name);
            btnMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (menuListener != null) {
                        // The tag set in onBindViewHolder carries the menu string, and
                        // String.valueOf turns a missing tag into the text "null" rather than
                        // throwing.
                        menuListener.menuSelected(String.valueOf(view.getTag()));
                    }
                }
            });
        }
    }

    public interface MenuListener {
        void menuSelected(String menuId);
    }

    public void setMenus(List<String> menus) {
        this.menus = menus;
        // A null list becomes an empty one, so onBindViewHolder and getItemCount work on a list in
        // every case.
        if (this.menus == null) {
            this.menus = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    private List<String> menus;

    public AccountMenuViewAdapter(List<String> menus, MenuListener menuListener) {
        this.menuListener = menuListener;
        setMenus(menus);
    }

    @Override
    public AccountMenuViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        return new AccountMenuViewAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountMenuViewAdapter.MyViewHolder holder, int position) {
        String menuId = menus.get(position);
        holder.btnMenu.setText(menuId);
        holder.btnMenu.setTag(menuId);

        int backgroundColor;
        // Rows alternate: even positions are white and odd ones light grey, so position 0 is
        // white, 1 grey and 2 white. Both branches set a colour because a recycled view keeps
        // whatever colour it was last given.
        if (position % 2 == 0) {
            backgroundColor = Color.WHITE;
            holder.btnMenu.setBackgroundColor(backgroundColor);
        } else {
            backgroundColor = Color.rgb(238, 238, 238);
            holder.btnMenu.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public int getItemCount() {
        if (menus == null) {
            return 0;
        }
        return menus.size();
    }
}
