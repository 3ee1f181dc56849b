/*
 * Lists ticket discounts by name and subtotal, using the ticket_item_list row layout with its
 * checkbox hidden and a red remove button. The list passed in is kept by reference, so callers
 * must notify the adapter after changing it. onBindViewHolder stores each row's discount in its
 * holder. When the remove button is tapped, the holder puts that discount in the view's tag and
 * then calls listener, which gets the discount back through getTag.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.TicketDiscount;

import java.util.List;

public class TicketDiscountListViewAdapter extends RecyclerView.Adapter<TicketDiscountListViewAdapter.MyViewHolder> {

    private View.OnClickListener listener;
    private List<TicketDiscount> dataModel;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public TicketDiscountListViewAdapter(List<TicketDiscount> ticketItems) {
        // Stored as given; a null list makes getItemCount return 0.
        this.dataModel = ticketItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item_list, parent, false);


        MyViewHolder myViewHolder = new MyViewHolder(v);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int listPosition) {

        final TicketDiscount t = dataModel.get(listPosition);
        // Holders are reused across rows, so the discount is refreshed on every bind and the
        // remove click acts on the row currently shown.
        holder.setTicketDiscount(t);
        holder.itemName.setText(t.getNameDisplay());
        holder.amount.setText(t.getSubTotalAmountDisplay());

        holder.itemName.setTextColor(Color.BLACK);
    }


    @Override
    public int getItemCount() {
        return dataModel == null ? 0 : dataModel.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TicketDiscount ticketDiscount;
        private TextView itemName;
        private TextView amount;
        private ImageButton btnRemove;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemName = (TextView) itemView.findViewById(R.id.grid_item_label);
            this.amount = (TextView) itemView.findViewById(R.id.lblAmount);

            //hide checkbox
            CheckBox chkSelection = (CheckBox) itemView.findViewById(R.id.chkSelection);
            // The shared row layout has a selection checkbox that this list does not use.
            chkSelection.setVisibility(View.GONE);

            btnRemove = (ImageButton) itemView.findViewById(R.id.btnRemove);
            // Tints the remove icon red, RGB 239, 60, 38.
            btnRemove.setColorFilter(Color.rgb(239, 60, 38));

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, tapping remove does nothing, not even setting the tag.
                    if (listener != null) {
                        view.setTag(ticketDiscount);
                        listener.onClick(view);
                    }
                }
            });

        }

        public void setTicketDiscount(TicketDiscount ticketDiscount) {
            this.ticketDiscount = ticketDiscount;
        }
    }
}
