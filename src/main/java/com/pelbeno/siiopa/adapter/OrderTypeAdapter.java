/*
 * Grid adapter that shows each OrderType as a button inflated from the order-type button layout.
 * setOrderTypes stores the types under positions 0 to n-1 and refreshes the grid. getView inflates
 * a fresh cell on every call and tags its button with the OrderType, so the one shared click
 * listener can tell which type was pressed. When the count is odd, the last cell is stretched to
 * the display width. setOddButtonWidth also widens that cell's button to the parent's width. The
 * button label is the display name from DataProvider, rendered as HTML.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.util.DataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTypeAdapter extends BaseAdapter {
    private View.OnClickListener listener;
    /**
     * Keys follow list order and are rebuilt from 0 on every setOrderTypes call, so adapter
     * positions map straight to types.
     */
    private Map<Integer, OrderType> itemMap = new HashMap<Integer, OrderType>();
    private Context context;
    private boolean hasWidth = false;

    public OrderTypeAdapter(Context context) {
        this.context = context;
    }

    public void setOrderTypes(List<OrderType> items) {
        itemMap.clear();
        // A null list leaves the map empty, and the grid then shows no buttons.
        if (items != null) {
            int count = 0;
            for (OrderType item : items) {
                itemMap.put(count++, item);
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * When true, the widened last cell on an odd count also stretches its button to the parent's
     * width.
     */
    public void setOddButtonWidth(boolean width) {
        this.hasWidth = width;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call; convertView is read only for its layout params
        // below.
        View v = vi.inflate(R.layout.order_type_button_view, null);

        Button btn = (Button) v.findViewById(R.id.grid_item_name);
        btn.setOnClickListener(listener);
        btn.setTag(itemMap.get(position));

        TextView tv = (TextView) v.findViewById(R.id.pid);

        // With an odd item count the last cell spans the whole display width
        if (position == getCount() - 1) {
            // A recycled view's params are reused when one is passed in, otherwise new ones are
            // made. For example, with 3 types position 2 is widened.
            if (getCount() % 2 != 0) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                ViewGroup.LayoutParams params = convertView != null && convertView.getLayoutParams() != null
                        ? convertView.getLayoutParams()
                        : new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = wm.getDefaultDisplay().getWidth();
                v.setLayoutParams(params);
                if (hasWidth) {
                    ViewGroup.LayoutParams params2 = btn.getLayoutParams();
                    params2.width = parent.getWidth();
                    btn.setLayoutParams(params2);
                }
            }
        }
        OrderType orderType = itemMap.get(position);
        // The hidden id label carries the order type id next to the button.
        tv.setText(orderType.getId());
        String name = orderType.getName();
        // Only the raw name is checked for null, empty or the text "null"; a usable name is
        // replaced by the DataProvider display name before it is rendered.
        if (name == null || name.isEmpty() || name.equals("null")) {
            btn.setText("");
        } else
            btn.setText(Html.fromHtml(DataProvider.get().getOrderTypeNameDisplay(context, orderType)));
        return v;
    }
}
