/*
 * Supplies a grid of discount buttons through the BaseAdapter interface. setDiscounts copies the
 * list into itemMap keyed by position, and getCount and getView read only that map. getView builds
 * a button for each position, tags it with its Discount and sends taps to the
 * DiscountSelectionListener. updateView refills ticketItemDiscountMap from the ticket item of a
 * ModifierSelectionModel, keyed by TicketItemDiscount id.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountListAdapter extends BaseAdapter {

    public void setDiscounts(List<Discount> discounts) {
        // Keys run 0, 1, 2 in list order, so position 1 in getView is the second discount. A null
        // list leaves the grid empty.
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

    public void updateView(ModifierSelectionModel modifierSelectionModel) {
        // With no discounts loaded the model is not read at all, and the earlier
        // ticketItemDiscountMap stays as it was.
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

    private DiscountSelectionListener listener;
    private Context context;
    private Map<Integer, Discount> itemMap = new HashMap<>();
    private Map<String, TicketItemDiscount> ticketItemDiscountMap = new HashMap<>();

    //Constructor
    public DiscountListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(DiscountSelectionListener listener) {
        this.listener = listener;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new button layout is inflated on every call; the passed-in view is not reused.
        View gridView = inflater.inflate(R.layout.discount_button, null);


        Button btnDiscount = (Button) gridView.findViewById(R.id.grid_item_name);
        btnDiscount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is read at tap time, so this is the Discount set on this button below.
                // The listener is called directly, so it has to be set before the first tap.
                Discount discount = (Discount) v.getTag();
                if (discount != null) {
                    listener.discountSelected(discount);
                }
            }
        });
        btnDiscount.setTag(itemMap.get(position));

        String text = itemMap.get(position).getName();

        // Names that are null, empty or the literal text "null" show as a blank button.
        if (text == null || text.isEmpty() || text.equals("null")) {
            btnDiscount.setText("");
        } else {
            btnDiscount.setText(text);
        }

        return gridView;
    }

    @Override
    public int getCount() {
        return itemMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
