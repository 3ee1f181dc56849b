/*
 * Lists the ticket items that make up a combo in a RecyclerView. Each row shows the item name
 * followed by its modifiers in small HTML text. isGroupItem decides how each row acts. Group items
 * get a remove button that calls listener.remove and ignore row taps. Other items pass a row tap
 * to onEditComboItem, but only when they have at least one modifier. setItems replaces the list
 * and refreshes all rows.
 */
package com.pelbeno.siiopa.combo;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;

import java.util.ArrayList;
import java.util.List;

public class ComboItemAdapter extends RecyclerView.Adapter<ComboItemAdapter.MyViewHolder> {

    private ComboItemListener listener;
    private List<TicketItem> comboItems = new ArrayList<>();
    private Context context;

    public ComboItemAdapter(Context context, List<TicketItem> comboItems) {
        // setItems does not use the context, so assigning it afterwards causes no problem.
        setItems(comboItems);

        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.combo_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final TicketItem ticketItem = comboItems.get(position);

        List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
        String modifierText = "";
        if (ticketItemModifiers != null) {
            // For example, an item "Burger" with modifiers "Cheese" and "Onion" renders as
            // "Burger<br /><span style='font-size: 6px;'>--Cheese<br />--Onion<br /></span>".
            modifierText = modifierText + "<span style='font-size: 6px;'>";
            for (TicketItemModifier ticketItemModifier : ticketItem.getTicketItemModifiers()) {
                // A failure on one modifier is logged and skipped, so the rest of the modifiers
                // are still listed.
                try {

                    modifierText = modifierText + "--" + ticketItemModifier.getName() + "<br />";
                } catch (Exception e) {
                    Log.e(VolleyLog.TAG, "onBindViewHolder: ", e);
                }
            }
            modifierText = modifierText + "</span>";
        }

        String itemDisplayText = ticketItem.getName() + "<br />" + modifierText;

        if (isGroupItem(ticketItem)) {
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read when the click happens, at the position captured when the
                    // row was bound.
                    listener.remove(comboItems.get(position));
                }
            });

        } else {
            holder.cancelBtn.setVisibility(View.GONE);
            // Rows are recycled, so the listener is cleared to keep a reused row from removing the
            // item it showed before.
            holder.cancelBtn.setOnClickListener(null);
        }

        holder.itemName.setText(Html.fromHtml(itemDisplayText));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroupItem(ticketItem)) {
                    return;
                }
                if (ticketItem.getTicketItemModifiers() != null && ticketItem.getTicketItemModifiers().size() > 0)
                    listener.onEditComboItem(ticketItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comboItems.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        ImageButton cancelBtn;

        MyViewHolder(View view) {
            super(view);

            itemName = view.findViewById(R.id.combo_item_label);
            cancelBtn = view.findViewById(R.id.btnRemove);
            // The button starts hidden, and onBindViewHolder decides for each row whether it is
            // shown.
            cancelBtn.setVisibility(View.GONE);


        }

    }

    public void setItems(List<TicketItem> comboItems) {
        if (comboItems == null) {
            comboItems = new ArrayList<>();
        }
        this.comboItems = comboItems;
        notifyDataSetChanged();
    }

    public void setListener(ComboItemListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces a null group name with "" on the item itself so that equalsIgnoreCase cannot throw.
     * The result is true only for the text "null" in any letter case; for example, "NULL" gives
     * true and "" gives false.
     */
    private boolean isGroupItem(TicketItem ticketItem) {
        if (ticketItem.getGroupName() == null) {
            ticketItem.setGroupName("");
        }
        return ticketItem != null && ticketItem.getGroupName().equalsIgnoreCase("null");
    }
}
