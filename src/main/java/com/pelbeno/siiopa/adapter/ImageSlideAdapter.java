/*
 * ViewPager adapter that shows one slide per menu item, with name, price, image and an add button.
 * The constructor fixes the items under positions 0 to n-1, and no later method changes them.
 * instantiateItem builds and attaches each page and returns the page view as its key object, and
 * destroyItem detaches it again. Pressing a page's add button passes that item to OrderController
 * with 1.0 as its second argument, then calls the data change listener with the slide's image
 * view.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.DataChangeListener;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.AppUtil;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSlideAdapter extends PagerAdapter {

    private Map<Integer, MenuItem> itemMap = new HashMap<Integer, MenuItem>();
    private Context context;
    private LayoutInflater inflater;
    private DataChangeListener dataChangelistneer;
    private boolean hideAddItemButton;

    public ImageSlideAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        itemMap.clear();

        if (items != null) {
            int count = 0;
            for (MenuItem item : items) {
                itemMap.put(count++, item);
            }
        }
        inflater = LayoutInflater.from(context);
    }

    public void setDataChangelistneer(DataChangeListener dataChangelistneer) {
        this.dataChangelistneer = dataChangelistneer;
    }

    public DataChangeListener getDataChangelistneer() {
        return dataChangelistneer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){

        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return itemMap.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The key object from instantiateItem is the page view itself, so equality is enough to
        // match a page to its view.
        return view.equals(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slide, null);

        TextView lbl = (TextView) view.findViewById(R.id.grid_item_label);
        TextView tv = (TextView) view.findViewById(R.id.pid);
        TextView tv2 = (TextView) view.findViewById(R.id.grid_item_price_label);
        ImageView iv = (ImageView) view.findViewById(R.id.image);

        MenuItem menuItem = itemMap.get(position);
        tv.setText(menuItem.getId());
        String name = menuItem.getName();
        if (name == null || name.isEmpty() || name.equals("null")) {
            lbl.setText("");
        } else {
            lbl.setText(name);
        }

        // The price label is the currency symbol followed by the price from
        // NumberUtil.trimDecilamIfNotNeeded.
        tv2.setText(CurrencyUtil.getCurrencySymbol() + NumberUtil.trimDecilamIfNotNeeded(menuItem.getPrice()));

        // Stored image bytes take priority over imageId; imageId must hold a numeric resource id,
        // because Integer.valueOf throws on any other text.
        if (menuItem.getImageData() != null) {
            iv.setImageBitmap(AppUtil.getImage(menuItem.getImageData()));
        } else {
            String imageName = menuItem.getImageId();
            if (!(imageName == null || imageName.isEmpty() || imageName.equals("null"))) {
                iv.setImageResource(Integer.valueOf(imageName));
            }
        }

        Button btnAddToCheck = (Button) view.findViewById(R.id.btnAddToCheck);
        // The flag is read only when a page is built, so changing it affects pages created
        // afterwards.
        btnAddToCheck.setVisibility(hideAddItemButton ? View.GONE : View.VISIBLE);
        btnAddToCheck.setTag(position);
        btnAddToCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no listener set, a press neither adds the item nor notifies.
                if (dataChangelistneer == null)
                    return;
                // The position comes back from the button's tag and selects the item from the map.
                int position = (Integer) btnAddToCheck.getTag();
                MenuItem item = itemMap.get(position);
                OrderController.getInstance().itemSelected(item, 1.0);
                dataChangelistneer.dataAdded(iv);
            }
        });
        // Index 0 places the new page first among the container's children.
        container.addView(view, 0);
        return view;
    }

    public boolean isHideAddItemButton() {
        return hideAddItemButton;
    }

    public void setHideAddItemButton(boolean hideAddItemButton) {
        this.hideAddItemButton = hideAddItemButton;
    }
}
