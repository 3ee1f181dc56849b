/*
 * Shows a list of users as toggle buttons and keeps at most one of them selected, reading the
 * users from a PaginatedListModel. Tapping a row stores its position, rebinds every row so only
 * that row's toggle is checked, and then passes the click on to the listener given to setListener.
 * That listener must be set before any row can be tapped, because the click handler calls it with
 * no null check. setUsers swaps in a new model and clears the selection, and getSelectedUser reads
 * back the user at the stored position.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.ui.views.order.ItemSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class UserListViewAdapter extends RecyclerView.Adapter<UserListViewAdapter.MyViewHolder> {

    private PaginatedListModel<User> dataModel;
    /**
     * Holds -1 when nothing is selected; with -1, getSelectedUser returns null and no row binds as
     * checked.
     */
    private int selectedIndex = -1;
    private View.OnClickListener listener;
    private ItemSelectionListener itemSelectionListener;
    private ShopTable shopTable;

    public void setSelectedUser(ShopTable selectedTable) {
        this.shopTable = selectedTable;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView id;
        ToggleButton lblUserName;

        public MyViewHolder(View view) {
            super(view);

            id = (TextView) view.findViewById(R.id.pid);
            lblUserName = (ToggleButton) view.findViewById(R.id.btnItem);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rebinding all rows is what unchecks the toggle of the row that was selected
                    // before, so only the new position shows as checked.
                    selectedIndex = getAdapterPosition();
                    notifyDataSetChanged();

                    listener.onClick(v);
                }
            });
        }
    }

    public void setUsers(List<User> users) {
        if (users == null) {
            users = new ArrayList<>();
        }
        this.dataModel = new PaginatedListModel<>();
        // The selection is cleared because an old position could point past the end of the new
        // list.
        this.selectedIndex = -1;
        this.dataModel.setPageSize(users.size());
        this.dataModel.setData(users);
        notifyDataSetChanged();
    }

    public UserListViewAdapter(List<User> users) {
        setUsers(users);
    }

    /**
     * This path keeps the given model as it is, does not notify, and leaves the selection at -1; a
     * null model makes getItemCount return 0.
     */
    public UserListViewAdapter(PaginatedListModel groupsData) {
        this.dataModel = groupsData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        User selectedGroup = dataModel.getElementAt(position);
        holder.id.setText(selectedGroup.getId());
        holder.lblUserName.setText(selectedGroup.getFullName());
        // Recycled holders are always reset here, so a reused view never keeps the checked state
        // of its previous row.
        holder.lblUserName.setChecked(position == selectedIndex);
    }

    public User getSelectedUser() {
        // The model must be non-null here; the size check keeps an empty list from being indexed
        // with a stale position.
        if (dataModel.getSize() > 0 && selectedIndex != -1) {
            return dataModel.getElementAt(selectedIndex);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (dataModel == null) {
            return 0;
        }
        return dataModel.getSize();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setItemSelectionListener(ItemSelectionListener l) {
        this.itemSelectionListener = l;
    }
}
