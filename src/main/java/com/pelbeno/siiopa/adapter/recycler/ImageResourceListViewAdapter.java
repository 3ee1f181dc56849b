/*
 * Shows each ImageResource of a PaginatedListModel as an image button and remembers which one was
 * tapped last. onBindViewHolder hands the element at a position to MyViewHolder.updateView, which
 * hides the progress bar and decodes the stored bytes into a Bitmap through AppUtil. A tap stores
 * the holder's adapter position in selectedIndex before it passes the click to the listener set by
 * setListener. That listener can then call getSelectedImageResource to read the tapped element.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.AppUtil;

public class ImageResourceListViewAdapter extends
        RecyclerView.Adapter<ImageResourceListViewAdapter.MyViewHolder> {

    private View.OnClickListener listener;
    private PaginatedListModel<ImageResource> dataModel;
    /**
     * -1 means no button has been tapped yet, and getSelectedImageResource returns null in that
     * state.
     */
    private int selectedIndex = -1;

    public ImageResourceListViewAdapter(PaginatedListModel dataModel) {
        this.dataModel = dataModel;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_resource, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.updateView(dataModel.getElementAt(position));
    }

    /**
     * Returns the element at the last tapped position, or null when the model is empty or no tap
     * has happened yet.
     */
    public ImageResource getSelectedImageResource() {
        if (dataModel.getSize() > 0 && selectedIndex != -1) {
            return dataModel.getElementAt(selectedIndex);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        if (dataModel == null) {
            return 0;
        }
        return dataModel.getSize();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageButton btnImageResource;
        ImageResource imageResource;
        ProgressBar pbRefreshingTable;

        public MyViewHolder(View view) {
            super(view);
            btnImageResource = (ImageButton) view.findViewById(R.id.btnImageResource);
            pbRefreshingTable = (ProgressBar) view.findViewById(R.id.pbRefreshingTable);
            View.OnClickListener tableClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The index is stored before the outer listener runs, so the listener already
                    // sees the new selection. The position is read from the adapter at tap time,
                    // not at bind time.
                    selectedIndex = MyViewHolder.this.getAdapterPosition();
                    listener.onClick(v);
                }
            };

            btnImageResource.setOnClickListener(tableClickListener);

        }

        public void updateView(ImageResource imageResource) {
            this.imageResource = imageResource;
            // The bar is hidden on every bind, so a recycled holder never keeps showing it.
            pbRefreshingTable.setVisibility(View.GONE);
            Bitmap image = AppUtil.getImage(imageResource.getImageDataAsByteArray());
            btnImageResource.setImageBitmap(image);
        }

    }
}
