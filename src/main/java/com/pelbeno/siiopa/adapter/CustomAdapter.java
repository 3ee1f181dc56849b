/*
 * Base class for RecyclerView adapters whose rows are header, item or footer cells, all held in
 * one items list. Subclasses create and bind the holder for each kind, and this class routes both
 * steps by view type. The items list supplies the count and the position lookups, and every insert
 * and removal notification comes from it. Changes should therefore go through add, addAll, clear
 * and removeFooter so the view stays in step. The isFooterAdded flag is reset by clear and
 * removeFooter, and updateFooter switches the footer between its load-more and error displays.
 */
package com.pelbeno.siiopa.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes matched in both onCreateViewHolder and onBindViewHolder; they must stay
     * distinct for each switch to pick the right factory or binder.
     */
    protected static final int HEADER = 0;
    protected static final int ITEM = 1;
    protected static final int FOOTER = 2;
    protected boolean isFooterAdded = false;
    protected List<T> items = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;
    protected OnReloadClickListener onReloadClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the three codes map to a holder factory; any other value reaches the null return.
        switch (viewType) {
            case HEADER:
                return createHeaderViewHolder(parent);
            case ITEM:
                return createItemViewHolder(parent);
            case FOOTER:
                return createFooterViewHolder(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is asked for again by position, so binding follows the same choice that created
        // the holder; only item cells receive the position.
        switch (getItemViewType(position)) {
            case HEADER:
                bindHeaderViewHolder(viewHolder);
                break;
            case ITEM:
                bindItemViewHolder(viewHolder, position);
                break;
            case FOOTER:
                bindFooterViewHolder(viewHolder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent);

    protected abstract void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder);

    public T getItem(int position) {
        return items.get(position);
    }

    public void add(T item) {
        items.add(item);
        // Reports the index just appended: with two items, add makes the size 3 and notifies
        // position 2.
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(List<T> newItems) {
        // Each element goes through add, so a list of n elements produces n single-insert
        // notifications rather than one range notification.
        for (T item : newItems) {
            add(item);
        }
    }

    private void remove(T item) {
        // indexOf finds the first equal element; an item not in the list leaves both the list and
        // the view untouched.
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isFooterAdded = false;
        // Removes from the front one entry at a time, so three items give three removals, each
        // reported at position 0.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public abstract void addFooter();

    public boolean isLastPosition(int position) {
        // On an empty list, size minus one is -1, so no valid position matches.
        return position == items.size() - 1;
    }

    public void removeFooter() {
        isFooterAdded = false;
        // Precondition: the list must not be empty, because the last index is read without a size
        // check. The last entry is removed only when it is non-null.
        int position = items.size() - 1;
        T item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    protected abstract void displayLoadMoreFooter();

    protected abstract void displayErrorFooter();

    /**
     * Any other FooterType value leaves the footer as it is.
     */
    public void updateFooter(FooterType type) {
        switch (type) {
            case LOAD_MORE:
                displayLoadMoreFooter();
                break;
            case ERROR:
                displayErrorFooter();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnReloadClickListener(OnReloadClickListener onReloadClickListener) {
        this.onReloadClickListener = onReloadClickListener;
    }

    public enum FooterType {
        LOAD_MORE, ERROR
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnReloadClickListener {
        void onReloadClick();
    }
}
