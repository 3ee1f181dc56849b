/*
 * Shows menu categories as toggle buttons and keeps the chosen category's id in the OroApplication
 * instance, not in the adapter. A tap stores the category id there, tells the
 * CategorySelectionListener, then redraws every row. updateView in each holder compares its
 * category's id with the stored one to set the checked state. A selection changed elsewhere is
 * therefore picked up on the next redraw. setCategories swaps the list and redraws.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.ui.views.order.CategorySelectionListener;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionViewAdapter extends RecyclerView.Adapter<CategorySelectionViewAdapter.MyViewHolder> {


    public void setCategorySelectionListener(final CategorySelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
    }

    private CategorySelectionListener categorySelectionListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ToggleButton btnCategory;
        /**
         * Filled by onBindViewHolder just before updateView, and read again by the click handler
         * for whichever category the recycled holder now shows.
         */
        private MenuCategory menuCategory;

        public MyViewHolder(View view) {
            super(view);
            btnCategory = (ToggleButton) view.findViewById(R.id.lblCategoryName);
            btnCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Without a listener the stored selection does not change, so the redraw below
                    // sets the button back to its earlier checked state and undoes the toggle the
                    // button applied to itself.
                    if (categorySelectionListener != null) {
                        OroApplication.getInstance().setSelectedCategoryId(menuCategory.getId());
                        categorySelectionListener.categorySelected(menuCategory);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public void updateView() {
            btnCategory.setText(menuCategory.getName());
            // The on and off texts both equal the name, so toggling never changes the label.
            btnCategory.setTextOff(menuCategory.getName());
            btnCategory.setTextOn(menuCategory.getName());
            String selectedCategoryId = OroApplication.getInstance().getSelectedCategoryId();
            // When nothing is stored, the id is compared against "-1" instead, which leaves every
            // button unchecked unless some category has that id.
            if (StringUtils.isEmpty(selectedCategoryId)) {
                selectedCategoryId = "-1";
            }
            btnCategory.setChecked(menuCategory.getId().equals(selectedCategoryId));
        }
    }

    private List<MenuCategory> categoryList;

    public CategorySelectionViewAdapter(List<MenuCategory> categoryList) {
        // Null becomes an empty list; unlike setCategories, the constructor requests no redraw.
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }
        this.categoryList = categoryList;
    }

    public void setCategories(List<MenuCategory> categoryList) {
        this.categoryList = categoryList;
        if (this.categoryList == null) {
            this.categoryList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public CategorySelectionViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_button, parent, false);

        return new CategorySelectionViewAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategorySelectionViewAdapter.MyViewHolder holder, int position) {
        MenuCategory category = categoryList.get(position);
        holder.menuCategory = category;
        holder.updateView();

    }

    @Override
    public int getItemCount() {
        if (categoryList == null) {
            return 0;
        }
        return categoryList.size();
    }
}
