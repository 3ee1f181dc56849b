/*
 * Grid adapter for a keypad: each PosKey becomes a plain Button created in code for every getView
 * call. Each button's text, colour and size come from its key, and the button is tagged with that
 * key. All buttons share one click listener, which can read the pressed key from the tag. The keys
 * are fixed in the constructor under positions 0 to n-1.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.PosKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeypadAdapter extends BaseAdapter {

    private View.OnClickListener listener;
    private Map<Integer, PosKey> itemMap = new HashMap<Integer, PosKey>();
    private Context context;

    public KeypadAdapter(Context context, List<PosKey> items) {
        this.context = context;
        itemMap.clear();

        if (items != null) {
            int count = 0;
            for (PosKey item : items) {
                itemMap.put(count++, item);
            }
        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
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

        Button btn = new Button(this.context);
        // Sizes are in pixels: each button is 140 tall and 30 wide.
        btn.setHeight(140);
        btn.setWidth(30);
        PosKey posKey = itemMap.get(position);
        // The text "CLEAR" or a type of -2 marks a function key, which keeps the default text
        // size; every other key gets 30sp text.
        boolean isFunctionKey = "CLEAR".equals(posKey.text) || posKey.type == -2;
        if (!isFunctionKey)
            btn.setTextSize(30.0f);
        // A positive colorResourceId is resolved to a colour; zero or a negative value falls back
        // to black.
        if (posKey.colorResourceId > 0)
            btn.setTextColor(context.getResources().getColor(posKey.colorResourceId));
        else btn.setTextColor(Color.BLACK);
        btn.setBackgroundResource(R.drawable.payment_keypad_button);
        btn.setTag(posKey);
        // A null key text shows as an empty label.
        btn.setText(posKey.text == null ? "" : posKey.text);
        btn.setOnClickListener(listener);
        return btn;
    }
}
