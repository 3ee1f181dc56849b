/*
 * Renders ticket items as order_info_item rows, each showing a display name and an HTML-parsed
 * subtotal. setItems replaces the backing list and asks the RecyclerView to redraw, and
 * onBindViewHolder then reads items by position. Concrete TicketItem instances get extra handling:
 * their price is recalculated, and their cooking instructions and modifiers are appended as small
 * HTML lines beneath the name.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderInfoViewAdapter extends RecyclerView.Adapter<OrderInfoViewAdapter.MyViewHolder> {

    /**
     * Read by position during binding. setItems swaps a null argument for an empty list, and
     * getItemCount still guards against null before the first setItems call.
     */
    private List<ITicketItem> mITicketItemList;
    private View.OnClickListener listener;

    public void setItems(List<ITicketItem> items) {
        this.mITicketItemList = items;
        // Null becomes an empty list, so binding and counting never see a null reference after
        // this call.
        if (mITicketItemList == null) {
            mITicketItemList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_info_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ITicketItem mITicketItem = mITicketItemList.get(position);

        String text = mITicketItem.getNameDisplay();

        holder.productTitle.setText(text);
        if (mITicketItem instanceof TicketItem) {
            TicketItem ticketItem = (TicketItem) mITicketItem;
            if (ticketItem.isItemReturned()) {

                holder.productTitle.setText(mITicketItem.getNameDisplay());
            }

            // Recalculated here, before the subtotal display string is read at the end of this
            // method.
            ticketItem.calculatePrice();
            List<TicketItemCookingInstruction> cookingInstructions = ticketItem
                    .getCookingInstructions();
            String str2;
            // Descriptions are joined with a comma and a newline, with no separator after the
            // last, so instructions A and B give "A, \nB". Html.fromHtml treats that newline as
            // whitespace, so the only line break is the leading <br />.
            if (cookingInstructions != null && cookingInstructions.size() > 0) {
                str2 = "";
                for (Iterator<TicketItemCookingInstruction> i = cookingInstructions.iterator(); i
                        .hasNext(); ) {
                    TicketItemCookingInstruction c = i.next();

                    str2 += c.getDescription();
                    if (i.hasNext()) str2 += ", \n";
                }

                holder.productTitle.append(
                        Html.fromHtml("<br /><small>" + str2 + "</small>"));
            }

            // Reset so the modifier text does not repeat the cooking instructions already
            // appended.
            str2 = "";
            List<TicketItemModifier> modifierList = ticketItem.getTicketItemModifiers();
            boolean showQty = modifierList != null && modifierList.size() > 0;
            if (showQty) {
                for (Iterator<TicketItemModifier> i = modifierList.iterator(); i.hasNext(); ) {
                    TicketItemModifier im = i.next();

                    // intValue drops any fraction of the quantity, so a modifier named Cheese with
                    // quantity 2 gives "2x Cheese".
                    str2 += im.getItemQuantity().intValue() + "x " + im.getName();
                    if (i.hasNext()) str2 += ", \n";
                }
                holder.productTitle.append(Html.fromHtml("<br /><small>" + str2 + "</small>"));
            }
        }
        // The subtotal string is parsed as HTML, so any markup it holds is rendered rather than
        // shown literally.
        holder.productSubtotalPrice.setText(Html.fromHtml(mITicketItem.getSubTotalAmountDisplay()));

    }

    @Override
    public int getItemCount() {

        if (mITicketItemList == null) return 0;
        return mITicketItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView productTitle;
        private final TextView productSubtotalPrice;

        public MyViewHolder(View view) {

            super(view);

            productTitle = view.findViewById(R.id.grid_item_label);
            productSubtotalPrice = view.findViewById(R.id.subtotalAmount);
        }

    }
}
