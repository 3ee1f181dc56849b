/*
 * RecyclerView adapter that lists a ticket item's chosen modifiers by name, each row with a remove
 * button. setTicketItems swaps the list and redraws everything. Tapping a row's remove button
 * passes that row's modifier to the listener's modifierRemoved. setListener must run before any
 * tap, because the click handler calls the listener without a null check.
 */
package com.pelbeno.siiopa.modifier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.TicketItemModifier;

import java.util.ArrayList;
import java.util.List;

public class ModifierItemAdapter
        extends RecyclerView.Adapter<ModifierItemAdapter.MyViewHolder> {

    /**
     * Kept by reference, so changes the caller makes to this list show once the adapter is
     * notified.
     */
    private List<TicketItemModifier> items;
    private ModifierSelectionListener listener;

    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView itemName;
        public ImageButton cancelBtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.combo_item_label);
            cancelBtn = itemView.findViewById(R.id.btnRemove);
        }
    }

    public ModifierItemAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so getItemCount never dereferences null.
     */
    public void setTicketItems(List<TicketItemModifier> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public @NonNull MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches rows itself.
        View viewItem = layoutInflater.inflate(R.layout.combo_view, parent, false);
        return new ModifierItemAdapter.MyViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Final so the click handler captures this row's modifier. Rebinding a recycled row
        // replaces the handler, so a tap always removes the modifier currently shown.
        final TicketItemModifier modifierTicketItem = items.get(position);
        String itemName = modifierTicketItem.getName();
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.modifierRemoved(modifierTicketItem);
            }
        });
        holder.itemName.setText(itemName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ModifierSelectionListener listener) {
        this.listener = listener;
    }

}
