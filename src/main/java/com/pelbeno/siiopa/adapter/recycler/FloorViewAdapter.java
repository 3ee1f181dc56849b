/*
 * Shows shop floors as toggle buttons and keeps the chosen floor's id in the adapter's own
 * selectedFloorId. setFloors picks the first floor whenever no floor is chosen yet. A tap records
 * the tapped floor and notifies the FloorSelectionListener. Each rebind checks only the buttons
 * whose floor id equals selectedFloorId, and setSelectedFloorId changes the choice from outside
 * without redrawing.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FloorViewAdapter extends RecyclerView.Adapter<FloorViewAdapter.MyViewHolder> {

    private String selectedFloorId;

    public void setSelectedFloorId(String selectedFloorId) {
        this.selectedFloorId = selectedFloorId;
    }

    public void setFloorSelectionListener(final FloorSelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
    }
    
    private FloorSelectionListener categorySelectionListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ToggleButton btnFloor;
        private ShopFloor shopFloor;

        public MyViewHolder(View view) {
            super(view);
            btnFloor = (ToggleButton) view.findViewById(R.id.lblCategoryName);
            btnFloor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The id is stored only when a listener is set; without one, the redraw
                    // returns the button to its earlier checked state. With one, the redraw
                    // unchecks the previously chosen floor.
                    if (categorySelectionListener != null) {
                        categorySelectionListener.floorSelected(shopFloor);
                        selectedFloorId = shopFloor.getId();
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public void updateView() {
            btnFloor.setText(shopFloor.getName());
            btnFloor.setTextOff(shopFloor.getName());
            btnFloor.setTextOn(shopFloor.getName());

            // A null or empty id becomes "", so the comparison below never receives null.
            if (StringUtils.isEmpty(selectedFloorId)) {
                selectedFloorId = "";
            }
            btnFloor.setChecked(shopFloor.getId().equals(selectedFloorId));
        }
    }

    private List<ShopFloor> floorList;

    public FloorViewAdapter(List<ShopFloor> floorList) {
        // Going through setFloors applies the null check and the first-floor default to the
        // initial list as well.
        setFloors(floorList);
    }

    public void setFloors(List<ShopFloor> floorList) {
        this.floorList = floorList;
        if (this.floorList == null) {
            this.floorList = new ArrayList<>();
        }
        // The default applies only while nothing is chosen. With selectedFloorId null and floors A
        // and B, A's id is chosen. A later list that lacks the chosen id keeps that id, and then
        // no button is checked.
        if (StringUtils.isEmpty(selectedFloorId) && this.floorList.size() > 0) {
            selectedFloorId = this.floorList.get(0).getId();
        }
        notifyDataSetChanged();
    }

    @Override
    public FloorViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_button, parent, false);

        return new FloorViewAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FloorViewAdapter.MyViewHolder holder, int position) {
        holder.shopFloor = floorList.get(position);
        holder.updateView();
    }

    @Override
    public int getItemCount() {
        if (floorList == null) {
            return 0;
        }
        return floorList.size();
    }
}
