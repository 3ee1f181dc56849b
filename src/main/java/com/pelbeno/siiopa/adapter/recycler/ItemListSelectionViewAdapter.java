/*
 * Lists menu items as a fixed-width grid or as a list, and turns taps into order actions. A null
 * entry in menuItems is drawn as a loading row, and every other entry gets a MyViewHolder that
 * onBindViewHolder fills. onBindViewHolder also stores the position as a tag on the row and on the
 * add button. The click handlers read that tag back to find the MenuItem. A row tap always hands
 * the item to itemSelectionListener, while the add button either does the same when the item needs
 * choices first, or adds one unit straight to OrderController and reports the drop image to
 * dataChangeListener.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.DataChangeListener;
import com.pelbeno.siiopa.model.ComboItem;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.ui.views.order.ItemSelectionListener;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.AppUtil;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemListSelectionViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private List<MenuItem> menuItems;
    private boolean isLoading;
    private Activity activity;
    private DataChangeListener dataChangeListener;
    private ItemSelectionListener itemSelectionListener;
    private PaginationListener onLoadMoreListener;
    /**
     * 0 means list mode. Any positive value makes onCreateViewHolder use the grid layout and sets
     * each new item view to this width.
     */
    private int gridWidth = 0;

    /**
     * The RecyclerView argument is not kept, and menuItems is stored as given, so it may be null
     * here; getItemCount treats null as zero items.
     */
    public ItemListSelectionViewAdapter(RecyclerView paginatedRecyclerView,
                                        List<MenuItem> menuItems, Activity activity) {
        this.menuItems = menuItems;
        this.activity = activity;
    }

    /**
     * A null list becomes an empty one, so later reads of menuItems find a list.
     */
    public ItemListSelectionViewAdapter(List<MenuItem> menuItems) {
        this.menuItems = menuItems == null ? new ArrayList<MenuItem>()
                : menuItems;
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Posts the list swap together with notifyDataSetChanged to the RecyclerView, so both run after
     * the current pass instead of inside it. The loading flag is cleared at once, not when the
     * refresh runs.
     */
    public void setMenuItems(final List<MenuItem> menuItems, RecyclerView paginatedRecyclerView) {
        paginatedRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ItemListSelectionViewAdapter.this.menuItems = menuItems == null
                        ? new ArrayList<MenuItem>() : menuItems;
                notifyDataSetChanged();
            }
        });
        setLoaded();
    }

    public void setPaginationListener(PaginationListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders for the loading row; any non-null item uses the normal
        // item layout.
        return menuItems.get(position) == null ? VIEW_TYPE_LOADING
                : VIEW_TYPE_ITEM;
    }

    public void setItemSelectionListener(
            ItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(isGridView() ? R.layout.item_grid_view : R.layout.item_view, parent, false);
            ;

            if (isGridView()) {
                itemView.getLayoutParams().width = gridWidth;
            }

            return new MyViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loader, parent,
                    false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    private boolean isGridView() {
        return gridWidth > 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            MyViewHolder myHolder = (MyViewHolder) holder;
            // Both click handlers look the item up again through this position tag, so it has to
            // be reset on every bind.
            myHolder.itemView.setTag(position);
            MenuItem menuItem = menuItems.get(position);
            myHolder.btnAddToCheck.setTag(position);
            myHolder.menuItemId.setText(menuItem.getId());
            String itemName = menuItem.getDisplayName();
            String description = menuItem.getDescription();
            // In list mode the description is added under the name as small gray HTML. For
            // example, "Pizza" with description "Large" becomes "Pizza<font
            // color='gray'><br/><small>Large</small></font>". Grid cells show the name alone.
            if (!isGridView() && StringUtils.isNotEmpty(description)) {
                itemName += ("<font color='gray'><br/><small>" + description + "</small></font>");
            }
            // An empty, null or literal "null" name clears the label instead of being parsed as
            // HTML.
            if (itemName == null || itemName.isEmpty() || itemName.equals("null")) {
                myHolder.itemName.setText("");
            } else {
                myHolder.itemName.setText(Html.fromHtml(itemName), TextView.BufferType.SPANNABLE);
            }
            Double price = menuItem.getPrice();
            // A variant shows its own price plus its parent's price. For example, a variant at
            // 2.00 under a parent at 10.00 shows 12.00 after the currency symbol.
            if (menuItem.isVariant()) {
                MenuItem parentMenuItem = menuItem.getParentMenuItem();
                if (parentMenuItem != null) {
                    price += parentMenuItem.getPrice();
                }
            }
            myHolder.itemPrice.setText(CurrencyUtil.getCurrencySymbol() +
                    NumberUtil.formatNumber(price));
            // Both image views get the same bitmap, and dropImage is the view passed to
            // dataChangeListener after an add. Items without image data show the no_image drawable
            // in both.
            if (menuItem.getImageData() != null) {
                Bitmap image = AppUtil.getImage(menuItem.getImageData());
                myHolder.itemImage.setImageBitmap(image);
                myHolder.dropImage.setImageBitmap(image);
            } else {
                myHolder.itemImage.setImageResource(R.drawable.no_image);
                myHolder.dropImage.setImageResource(R.drawable.no_image);
            }
        }
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        if (menuItems == null) {
            return 0;
        }
        return menuItems.size();
    }

    /**
     * True as soon as any combo entry's menu item has modifiers; false when there are no combo
     * items.
     */
    private boolean isComboChildItemHasModifier(MenuItem menuItem) {
        if (menuItem.getComboItems() == null) return false;
        for (ComboItem comboItem : menuItem.getComboItems()) {
            if (comboItem.getMenuItem().hasModifiers()) {
                return true;
            }
        }
        return false;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView itemName, menuItemId;
        ImageView itemImage, dropImage;
        TextView itemPrice;
        ImageButton btnAddToCheck;

        public MyViewHolder(View view) {
            super(view);
            itemName = (TextView) view.findViewById(R.id.grid_item_label);
            menuItemId = (TextView) view.findViewById(R.id.pid);
            itemPrice = (TextView) view.findViewById(R.id.grid_item_price_label);
            itemImage = (ImageView) view.findViewById(R.id.grid_item_image);
            dropImage = (ImageView) view.findViewById(R.id.grid_item_image2);
            btnAddToCheck = (ImageButton) view.findViewById(R.id.btnAddToCheck);
            btnAddToCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set in onBindViewHolder. A null entry, which
                    // is a loading placeholder, makes the tap do nothing.
                    int position = (Integer) v.getTag();
                    MenuItem menuItem = menuItems.get(position);
                    if (menuItem == null) return;

                    // Items that need the user to choose something go to itemSelectionListener
                    // instead of being added. These are a parent item with variants, a variant
                    // whose parent has mandatory modifiers, a combo with groups or with modifiers
                    // on itself or on a child item, and a plain item with mandatory modifiers.
                    if (menuItem.isHasVariant() && !menuItem.isVariant()) {
                        itemSelectionListener.itemSelected(menuItem);
                        return;
                    } else if (menuItem.isVariant() && ((menuItem.getParentMenuItem() != null) && menuItem.getParentMenuItem().hasMandatoryModifiers())) {
                        itemSelectionListener.itemSelected(menuItem);
                        return;
                    } else if (menuItem.isComboItem()) {
                        // The combo's items and groups are loaded first, because the group test
                        // and isComboChildItemHasModifier both read them.
                        MenuItemDAO.getInstance().initializeComboItemsAndGroups(menuItem);
                        if ((menuItem.getComboGroups() != null && menuItem.getComboGroups().size() > 0) || isComboChildItemHasModifier(menuItem)) {
                            itemSelectionListener.itemSelected(menuItem);
                            return;
                        } else if (menuItem.hasModifiers()) {
                            itemSelectionListener.itemSelected(menuItem);
                            return;
                        }
                    } else {
                        if (menuItem.hasModifiers() && menuItem.hasMandatoryModifiers()) {
                            itemSelectionListener.itemSelected(menuItem);
                            return;
                        }
                    }
                    // This point is reached only when no branch above returned. The item is then
                    // added with quantity 1, itemImage is tagged with the position, and dropImage
                    // is passed to dataChangeListener.
                    OrderController.getInstance().itemSelected(menuItem, 1d);
                    itemImage.setTag(position);
                    dataChangeListener.dataAdded(dropImage);

                }
            });

            itemPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A row tap always opens the selection flow, and combo data is loaded
                        // first for combo items. Any exception here, such as unboxing a missing
                        // tag, is logged instead of thrown.
                        int position = (Integer) view.getTag();
                        if (menuItems.get(position).isComboItem()) {
                            MenuItemDAO.getInstance().initializeComboItemsAndGroups(menuItems.get(position));
                            itemSelectionListener.itemSelected(menuItems.get(position));
                        } else {
                            itemSelectionListener.itemSelected(menuItems.get(position));
                        }
                    } catch (Exception e) {
                        Log.e("error", "Item selection failed", e);
                    }
                }
            });
        }
    }

}
