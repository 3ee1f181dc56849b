/*
 * Turns one ticket into a flat list of rows: each shown ticket item followed by its listed
 * discounts, each with a signed amount. updateView recalculates prices, rebuilds items and clears
 * the set of selected items. Tapping an item row adds it to or removes it from addedTicketItems
 * and restyles that row in place without notifying the adapter. getSelectedTicketItems hands that
 * selection out. The remove button on a discount row detaches the discount from its parent item
 * and then rebuilds everything through updateView on the same ticket.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketItemListViewAdapter extends RecyclerView.Adapter<TicketItemListViewAdapter.MyViewHolder> {

    private View.OnClickListener listener;
    /**
     * Holds TicketItem and TicketItemDiscount rows mixed together in display order; it is cleared
     * and refilled by updateView.
     */
    private List<ITicketItem> items = new ArrayList<>();
    private Ticket ticket;
    /**
     * Items the user has tapped to select; updateView empties it.
     */
    private List<TicketItem> addedTicketItems = new ArrayList<>();

    public TicketItemListViewAdapter(Ticket ticket) {
        this.ticket = ticket;
        updateView(ticket);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void updateView(Ticket ticket) {
        this.items.clear();
        // Prices are recalculated before any row is read, so the amounts shown reflect current
        // discounts.
        ticket.calculatePrice();

        for (TicketItem ti : ticket.getTicketItems()) {
            // Returned items are hidden, and so are voided items that carry a voided item id; a
            // voided item whose id is null is still listed.
            if ((ti.isVoided() && ti.getVoidedItemId() != null) || ti.isItemReturned()) continue;
            items.add(ti);

            List<TicketItemDiscount> discounts = ti.getDiscounts();
            if (discounts != null) {
                int cnt = 0;
                for (TicketItemDiscount td : discounts) {
                    // Row numbers are given before the type filter, so a hidden discount still
                    // uses one; for discounts of types 1, 2, 1 the numbers are 0, 1, 2 and only 0
                    // and 2 are shown.
                    td.setTableRowNum(cnt++);

                    //discounts of type 2 are not listed
                    if (td.getType().intValue() == 2)
                        continue;

                    items.add(td);
                }
            }
        }

        // Rows may have changed, so the old selection is dropped.
        this.addedTicketItems.clear();
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item_list, parent, false);


        MyViewHolder myViewHolder = new MyViewHolder(v);


        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int listPosition) {

        ITicketItem ti = items.get(listPosition);
        holder.setTicketItem(ti);

        String name = ti.getNameDisplay();
        // The display subtotal must be numeric text for parseDouble. Only its absolute value is
        // shown here, and the sign is added back below; for example, "-3.5" becomes "- " + symbol
        // + " 3.5".
        String amount = CurrencyUtil.getCurrencySymbol() + " " + Math.abs(Double.parseDouble(ti.getSubTotalAmountDisplay()));
        boolean isDiscount = (ti instanceof TicketItemDiscount);
        if (isDiscount) {
            // Discounts are shown with a leading "  *" unless the name already has an asterisk.
            if (!name.contains("*"))
                name = "  *" + name;

            TicketItemDiscount discount = (TicketItemDiscount) ti;
            // For a discount the rounded discount amount replaces the subtotal, but the sign is
            // still taken from the subtotal.
            amount = CurrencyUtil.getCurrencySymbol() + " " + NumberUtil.round(discount.getAmount().doubleValue());
        }
        holder.itemName.setText(name);

        amount = Double.valueOf(ti.getSubTotalAmountDisplay()) >= 0.0 ? amount : "- " + amount;
        holder.amount.setText(amount);

        holder.btnRemove.setVisibility(isDiscount ? View.VISIBLE : View.GONE);

        int _color = isDiscount ? Color.DKGRAY : Color.BLACK;
        // Every branch resets the checkbox and background because holders are recycled between
        // item and discount rows.
        if (addedTicketItems.contains(ti)) {
            _color = Color.WHITE;
            holder.chkSelection.setChecked(true);
            holder.itemView.setBackgroundResource(R.drawable.table_background_selected);
        } else {
            holder.chkSelection.setChecked(false);
            holder.itemView.setBackgroundResource(R.drawable.table_bottom_border);
        }


        // Discount rows cannot be selected, so their checkbox is hidden.
        if (isDiscount) {
            holder.chkSelection.setVisibility(View.GONE);
        } else {
            holder.chkSelection.setVisibility(View.VISIBLE);
        }


        holder.itemName.setTextColor(_color);
        holder.itemName.setTextSize(isDiscount ? 13 : 14);

        holder.amount.setTextSize(isDiscount ? 13 : 14);
        holder.amount.setTextColor(_color);


    }

    /**
     * Returns the live selection list itself, or null when there are no rows or nothing is
     * selected.
     */
    public List<TicketItem> getSelectedTicketItems() {
        if (items.size() > 0 && !addedTicketItems.isEmpty()) {
            return addedTicketItems;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ITicketItem iTicketItem;
        private TextView itemName;
        private TextView amount;
        private ImageButton btnRemove;
        private CheckBox chkSelection;

        public MyViewHolder(View gridView) {
            super(gridView);
            this.itemName = (TextView) gridView.findViewById(R.id.grid_item_label);
            this.amount = (TextView) gridView.findViewById(R.id.lblAmount);
            this.btnRemove = (ImageButton) gridView.findViewById(R.id.btnRemove);
            this.btnRemove.setColorFilter(Color.rgb(239, 60, 38));

            chkSelection = (CheckBox) gridView.findViewById(R.id.chkSelection);
            // The checkbox only shows the state; taps reach the row listener, which does the
            // toggling.
            chkSelection.setClickable(false);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // The start margin switches between -30 when unselected and 20 when selected, but only
            // inside the row click listener.
            layoutParams.setMarginStart(-30);
            chkSelection.setLayoutParams(layoutParams);

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iTicketItem instanceof TicketItemDiscount) {
                        TicketItemDiscount sd = (TicketItemDiscount) iTicketItem;
                        TicketItem ticketItem = sd.getTicketItem();
                        // A discount with no parent item cannot be removed and is ignored.
                        if (ticketItem == null) return;

                        ticketItem.removeTicketItemDiscount(sd);
                        // Rebuilding recalculates the ticket and also clears all row selections.
                        updateView(ticket);
                    }

                }
            });

            gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps on discount rows do nothing; only ticket items can be selected.
                    if (iTicketItem instanceof TicketItem) {
                        TicketItem selectedItem = (TicketItem) iTicketItem;
                        if (addedTicketItems.contains(selectedItem)) {
                            addedTicketItems.remove(selectedItem);

                        } else {
                            addedTicketItems.add(selectedItem);

                        }

                        // Restyles this row directly to match onBindViewHolder's selected and
                        // unselected looks, because the adapter is not notified.
                        int _color = Color.BLACK;
                        if (addedTicketItems.contains(selectedItem)) {
                            _color = Color.WHITE;
                            chkSelection.setChecked(true);
                            layoutParams.setMarginStart(20);
                            chkSelection.setLayoutParams(layoutParams);
                            gridView.setBackgroundResource(R.drawable.table_background_selected);
                        } else {
                            chkSelection.setChecked(false);
                            layoutParams.setMarginStart(-30);
                            chkSelection.setLayoutParams(layoutParams);
                            gridView.setBackgroundResource(R.drawable.table_bottom_border);
                        }
                        itemName.setTextColor(_color);
                        amount.setTextColor(_color);
                    }


                }
            });
        }

        public void setTicketItem(ITicketItem iTicketItem) {
            this.iTicketItem = iTicketItem;
        }
    }
}
