/*
 * Shows menu groups as toggle buttons and keeps the chosen group's id in the OroApplication
 * instance, not in the adapter. A tap stores the group id there, tells the GroupSelectionListener,
 * then redraws every row. updateView compares each group's id with the stored one to set the
 * checked state and a red or grey text colour. setMenuGroups swaps the list and redraws.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.ui.views.order.GroupSelectionListener;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectionViewAdapter extends RecyclerView.Adapter<GroupSelectionViewAdapter.MyViewHolder> {

    public void setMenuGroups(List<MenuGroup> menuGroups) {
        this.menuGroups = menuGroups;
        if (this.menuGroups == null) {
            this.menuGroups = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setGroupSelectionListener(final GroupSelectionListener groupSelectionListener) {
        this.groupSelectionListener = groupSelectionListener;
    }

    private GroupSelectionListener groupSelectionListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ToggleButton btnGroup;
        /**
         * Bound by onBindViewHolder before updateView, and read by the click handler for whichever
         * group the recycled holder currently shows.
         */
        private MenuGroup menuGroup;

        public MyViewHolder(View view) {
            super(view);
            btnGroup = (ToggleButton) view.findViewById(R.id.btnGroupName);
            btnGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With no listener the stored id does not change, so the redraw below puts the
                    // toggled button back.
                    if (groupSelectionListener != null) {
                        OroApplication.getInstance().setSelectedGroupId(menuGroup.getId());
                        groupSelectionListener.groupSelected(menuGroup);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public void updateView() {
            btnGroup.setText(menuGroup.getName());
            // The on and off texts both equal the name, so toggling never changes the label.
            btnGroup.setTextOff(menuGroup.getName());
            btnGroup.setTextOn(menuGroup.getName());
            String selectedGroupId = OroApplication.getInstance().getSelectedGroupId();
            // When nothing is stored, the id is compared against "-1", which leaves every group
            // unchecked unless one has that id.
            if (StringUtils.isEmpty(selectedGroupId)) {
                selectedGroupId = "-1";
            }
            boolean checked = menuGroup.getId().equals(selectedGroupId);
            btnGroup.setChecked(checked);
            // Checked groups get red text and the rest grey (187, 187, 187). The colour is set on
            // each bind because a recycled button keeps its last one.
            int txtColor = checked ? Color.RED : Color.rgb(187, 187, 187);
            btnGroup.setTextColor(txtColor);
        }
    }

    private List<MenuGroup> menuGroups;

    public GroupSelectionViewAdapter(List<MenuGroup> groups) {
        // Null becomes an empty list; unlike setMenuGroups, the constructor requests no redraw.
        this.menuGroups = groups;
        if (menuGroups == null) {
            menuGroups = new ArrayList<>();
        }
    }

    @Override
    public GroupSelectionViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);

        return new GroupSelectionViewAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupSelectionViewAdapter.MyViewHolder holder, int position) {
        MenuGroup group = menuGroups.get(position);
        holder.menuGroup = group;
        holder.updateView();
    }

    @Override
    public int getItemCount() {
        if (menuGroups == null) {
            return 0;
        }
        return menuGroups.size();
    }
}
