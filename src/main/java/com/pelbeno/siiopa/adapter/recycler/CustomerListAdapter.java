/*
 * Lists customers as cards with a radio button and tracks the picked one as a row position in
 * selectedIndex. A tap selects a row, or clears the selection when that row is already selected. A
 * long tap always selects the row and then passes the view to the long-click listener. Each change
 * calls notifyDataSetChanged so onBindViewHolder repaints every visible card in the selected or
 * plain style. setCustomers carries the selection over to a new list by customer rather than by
 * position.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {

    private View.OnLongClickListener onLongClickListener;

    /**
     * This is a position, not a customer. setCustomers moves it to the selected customer's
     * position in the new list, or to -1 when that customer is not in it.
     */
    private int selectedIndex = -1;

    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView email;
        private TextView cell;
        private RadioButton rbSelection;

        public CustomerViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.customer_name);
            cell = (TextView) view.findViewById(R.id.customer_cell);
            email = (TextView) view.findViewById(R.id.customer_email);
            this.rbSelection = (RadioButton) view.findViewById(R.id.rbSelection);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected row again sets -1, so a second tap on position 2 leaves
                    // nothing selected. getAdapterPosition gives RecyclerView.NO_POSITION, which
                    // is -1, when the row has no current position.
                    if (selectedIndex == getAdapterPosition()) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = getAdapterPosition();
                    }
                    notifyDataSetChanged();
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Unlike a tap, a long tap never clears the selection. selectedIndex is
                    // updated before the listener runs, so the listener can read the pressed row
                    // through getSelectedIndex.
                    selectedIndex = getAdapterPosition();
                    notifyDataSetChanged();
                    onLongClickListener.onLongClick(view);
                    // Returning true consumes the long press, so the tap handler does not also run
                    // and toggle the selection back off.
                    return true;
                }
            });
        }
    }


    private List<Customer> mCustomerList;

    public CustomerListAdapter(List<Customer> customerList) {
        this.mCustomerList = customerList;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_view, parent, false);
        return new CustomerViewHolder(itemView);
    }

    /**
     * Only stores the position; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, final int position) {
        final Customer customer = mCustomerList.get(position);
        holder.name.setText(customer.getName());
        holder.email.setText(customer.getEmail());
        holder.cell.setText(customer.getMobileNo());

        // Both branches set the background, all three text colours and the radio state, because a
        // recycled card keeps whatever the previous binding applied.
        if (position == selectedIndex) {
            holder.itemView.findViewById(R.id.customer_card).setBackgroundColor(Color.parseColor("#fc8c09"));
            holder.name.setTextColor(Color.WHITE);
            holder.email.setTextColor(Color.WHITE);
            holder.cell.setTextColor(Color.WHITE);
            holder.rbSelection.setChecked(true);
        } else {
            holder.itemView.findViewById(R.id.customer_card).setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(Color.BLACK);
            holder.email.setTextColor(Color.BLACK);
            holder.cell.setTextColor(Color.BLACK);
            holder.rbSelection.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mCustomerList.size();
    }

    public void setCustomers(List<Customer> customers) {
        // The selected customer is read from the old list before that list is replaced, so
        // selectedIndex must still be a valid position in it. indexOf then locates that customer
        // in the new list using equals: selected at 3 and now first gives 0, and absent gives -1.
        Customer selected = selectedIndex != -1 ? mCustomerList.get(selectedIndex) : null;
        this.mCustomerList = customers;
        if (this.mCustomerList == null) {
            this.mCustomerList = new ArrayList<>();
        }
        selectedIndex = this.mCustomerList.indexOf(selected);
        notifyDataSetChanged();
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }
}
