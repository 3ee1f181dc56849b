/*
 * Shows discounts as RecyclerView buttons, each with a label saying whether the discount qualifies
 * per item or per ticket. setDiscounts fills itemMap with list positions as keys, and getItemCount
 * and onBindViewHolder read only that map. onBindViewHolder tags each button with its Discount and
 * routes taps to the DiscountSelectionListener. updateView rebuilds ticketItemDiscountMap from the
 * discounts already on the model's ticket item, keyed by id, and then redraws.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountsListAdapter extends RecyclerView.Adapter<DiscountsListAdapter.MyViewHolder> {

    public void setDiscounts(List<Discount> discounts) {
        // Clearing first means a shorter new list leaves no stale positions behind. Index 0 holds
        // the first discount and 1 the second.
        itemMap.clear();
        if (discounts != null) {
            int index = 0;
            for (Discount discount : discounts) {
                itemMap.put(index, discount);
                index++;
            }
        }
        notifyDataSetChanged();
    }


    public void setListener(DiscountSelectionListener listener) {
        this.listener = listener;
    }

    public void updateView(ModifierSelectionModel modifierSelectionModel) {
        // Returns before reading the model when no discounts are loaded, leaving the previous
        // ticketItemDiscountMap untouched.
        if (itemMap.size() == 0) {
            return;
        }
        ticketItemDiscountMap.clear();
        List<TicketItemDiscount> discounts = modifierSelectionModel.getTicketItem().getDiscounts();
        if (discounts != null && discounts.size() > 0) {
            for (TicketItemDiscount ticketItemDiscount : discounts) {
                ticketItemDiscountMap.put(ticketItemDiscount.getId(), ticketItemDiscount);
            }
        }
        notifyDataSetChanged();
    }

    //Constructor
    public DiscountsListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_button, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A new listener replaces the old one on every bind. It reads the tag at tap time, so a
        // recycled button reports the discount it now shows.
        holder.btnDiscount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Discount discount = (Discount) v.getTag();
                if (discount != null) {
                    listener.discountSelected(discount);
                }
            }
        });
        holder.btnDiscount.setTag(itemMap.get(position));

        Discount discount = itemMap.get(position);
        // Qualification type 0 is labelled "[Item]", and any other value, such as 1, gets
        // "[Ticket]".
        String qualificationType = (discount.getQualificationType() == 0 ? "[Item]" : "[Ticket]");
        String text = discount.getName();

        // For a missing, empty or "null" name, the button text is cleared. The type label still
        // shows this discount's qualification type.
        if (text == null || text.isEmpty() || text.equals("null")) {
            holder.txtDiscountType.setText(qualificationType);
            holder.btnDiscount.setText("");
        } else {
            holder.txtDiscountType.setText(qualificationType);
            // The name is parsed as HTML and followed by a line break, so markup inside a name is
            // rendered rather than shown literally.
            holder.btnDiscount.setText(Html.fromHtml(discount.getName() + "<br/>"));
        }

    }

    @Override
    public int getItemCount() {
        return itemMap.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        Button btnDiscount;
        TextView txtDiscountType;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once per holder here and reused on every bind.
            btnDiscount = (Button) itemView.findViewById(R.id.grid_item_name);
            txtDiscountType = itemView.findViewById(R.id.lblDiscountType);
        }
    }

    private DiscountSelectionListener listener;
    private Context context;
    private Map<Integer, Discount> itemMap = new HashMap<>();
    private Map<String, TicketItemDiscount> ticketItemDiscountMap = new HashMap<>();
}
