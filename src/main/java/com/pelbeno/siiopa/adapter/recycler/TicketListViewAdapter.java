/*
 * Shows tickets from a PaginatedListModel as rows with title, table and date line, token badge,
 * kitchen status icon, and due and total amounts. While loading is true, the list is replaced by a
 * single progress row. Tapping a row sets selectedIndex and rebinds all rows, because the
 * background, the date colour and the icon tint depend on the selection; getSelectedTicket reads
 * the same index. activity must be set before any holder is created or bound, since the strings,
 * the loader layout and the token badge use it.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.ui.badge.Badge;
import com.pelbeno.siiopa.ui.badge.QBadgeView;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

public class TicketListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as passed in; a null model makes the list empty.
     */
    private PaginatedListModel<Ticket> dataModel = null;
    private Activity activity;
    private int selectedIndex = -1;
    private View.OnClickListener listener;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * When true, getItemViewType and getItemCount turn the whole list into one loader row.
     */
    private boolean loading;

    public TicketListViewAdapter(PaginatedListModel dataModel) {
        this.dataModel = dataModel;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Every row's view type changes, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        // No refresh is triggered; the caller must notify the adapter for the highlight to move.
        this.selectedIndex = selectedIndex;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the loading flag and never on the position.
        return !isLoading() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_list, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(v);
            return myViewHolder;
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_loader, parent, false);
            return new LoadingViewHolder(v);
        }

        // Reached only for a view type other than the two handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int listPosition) {

        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        } else {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            final Ticket t = dataModel.getElementAt(listPosition);
            String title = activity.getString(R.string.Ticket_);
            // The id is appended only when both the id and the order type are set; otherwise the
            // title prefix is shown alone.
            title += (t.getId() != null && t.getOrderType() != null) ? t.getId() : "";
            holder.itemName.setText(title);

            String tableDisplay = t.getTableNumbersDisplay();
            String tdate = "";
            // The table prefix is built only when there are table numbers, and it ends with ", "
            // so the date follows it.
            if (!StringUtils.isEmpty(tableDisplay))
                tdate = activity.getString(R.string.Tbl_) + tableDisplay + ", ";
            if (StringUtils.isNotEmpty(t.getCreateDateFormatted())) {
                // The table and date line is added only when the date text is non-empty, so
                // without a date the tables are not shown either; the line is white on the
                // selected row and grey elsewhere.
                holder.itemName.append(Html.fromHtml("<br /><small><font color='" + (listPosition == selectedIndex ? "white" : "grey") + "'>" + tdate + t.getCreateDateFormatted() + "</font></small>"));
            }

            // Runs before the token and the PROP_STATUS property are read.
            t.buildExtraProperties();
            int tokenNo = t.getTokenNo();
            holder.lblToken.setBadgeNumber(tokenNo);

            String kitchenStatusStr = t.getProperty(Ticket.PROP_STATUS);

            boolean kitchenStatusAvailable = StringUtils.isNotEmpty(kitchenStatusStr);

            boolean bumped = false;
            boolean prepared = false;
            if (kitchenStatusAvailable) {
                // WAITING marks the ticket prepared; BUMP or DISPATCHED mark it bumped, which also
                // counts as prepared.
                KitchenStatus kitchenStatus = KitchenStatus.fromString(kitchenStatusStr);
                prepared = kitchenStatus == KitchenStatus.WAITING;
                bumped = kitchenStatus == KitchenStatus.BUMP || kitchenStatus == KitchenStatus.DISPATCHED;

                if (bumped) {
                    prepared = true;
                }

                if (prepared) {
                    holder.kitchenStatusIcon.setImageResource(R.drawable.ic_bump_waiting);
                }


                // Bumped tickets get a dark green tint; others get yellow on the selected row and
                // no tint elsewhere.
                if (bumped) {
                    holder.kitchenStatusIcon.setColorFilter(Color.rgb(0, 100, 0));
                } else {
                    holder.kitchenStatusIcon.setColorFilter(selectedIndex == listPosition ? Color.YELLOW : Color.TRANSPARENT);
                }
            }

            // Set outside the status block so a recycled holder hides the icon when a ticket has
            // no kitchen status.
            holder.kitchenStatusIcon.setVisibility(prepared ? View.VISIBLE : View.GONE);


            holder.ticketDue.setText(activity.getString(R.string.Due) + " " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(t.getDueAmount()));
            holder.ticketTotal.setText(activity.getString(R.string.Total) + " " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(t.getTotalAmountWithTips()));

            if (listPosition == selectedIndex) {
                holder.itemView.setBackgroundResource(R.drawable.table_background_selected);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.table_bottom_border);
            }

            // The main texts stay black even on the selected row; only the date line changes
            // colour.
            holder.itemName.setTextColor(Color.BLACK);
            holder.ticketDue.setTextColor(Color.BLACK);
            holder.ticketTotal.setTextColor(Color.BLACK);
        }


    }

    /**
     * Returns null when the model is empty or no row is selected.
     */
    public Ticket getSelectedTicket() {
        if (dataModel.getSize() > 0) {
            return selectedIndex != -1 ? dataModel.getElementAt(selectedIndex) : null;
        }
        return null;
    }


    @Override
    public int getItemCount() {
        // A null model gives 0 rows, loading gives exactly 1 loader row, and otherwise the row
        // count is the model size.
        return dataModel == null ? 0 : isLoading() ? 1 : dataModel.getSize();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        TextView ticketDue;
        TextView ticketTotal;
        Badge lblToken;
        ImageButton syncStatusButton;
        ImageButton kitchenStatusIcon;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemName = (TextView) itemView.findViewById(R.id.grid_item_label);
            this.ticketDue = (TextView) itemView.findViewById(R.id.lblDueAmount);
            this.ticketTotal = (TextView) itemView.findViewById(R.id.lblTotalAmount);
            syncStatusButton = (ImageButton) itemView.findViewById(R.id.token);
            kitchenStatusIcon = (ImageButton) itemView.findViewById(R.id.kitchenStatusIcon);

            View.OnClickListener o = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All rows are rebound, not just two, because the highlight, date colour and
                    // icon tint all depend on selectedIndex; the listener field is not called
                    // here.
                    selectedIndex = getAdapterPosition();
                    notifyDataSetChanged();
                }
            };
            // The badge shows the ticket's token number centred on the token button, in black text
            // on white, and is updated on every bind through setBadgeNumber.
            lblToken = new QBadgeView(activity).setExactMode(true).setBadgeTextSize(16, true).setBadgeNumber(0).setBadgeGravity(Gravity.CENTER).bindTarget(syncStatusButton);
            lblToken.setBadgeBackgroundColor(Color.WHITE);
            lblToken.setBadgeTextColor(Color.BLACK);

            itemView.setOnClickListener(o);


        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The loader shows an indeterminate progress bar, which onBindViewHolder turns on.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
