/*
 * Shows one table's tickets as selectable rows with token, check number, optional server name,
 * total and due amount. setTickets wraps the list in a new PaginatedListModel and clears
 * selectedIndex. Tapping a row in MyViewHolder moves selectedIndex, rebinds the old and new rows,
 * and then calls listener, which can read the choice through getSelectedTicket. onBindViewHolder
 * reads shopTable, so setShopTable must be called before rows are bound, and the listener must be
 * set before the first tap.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TableTicketListViewAdapter extends RecyclerView.Adapter<TableTicketListViewAdapter.MyViewHolder> {

    private View.OnClickListener listener;
    private PaginatedListModel<Ticket> dataModel;
    private ShopTable shopTable;
    /**
     * Adapter position of the selected row in dataModel, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;

    public TableTicketListViewAdapter(List<Ticket> tickets) {
        // Going through setTickets means dataModel is never null once the adapter exists.
        setTickets(tickets);
    }

    public void setShopTable(ShopTable shopTable) {
        this.shopTable = shopTable;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is shown as an empty one. The model is rebuilt on every call, and the selection
     * is cleared.
     */
    public void setTickets(List<Ticket> tickets) {
        if (tickets == null) {
            tickets = new ArrayList<>();
        }
        this.dataModel = new PaginatedListModel<>();
        // The page size is the ticket count, so the one model holds the whole list; for example, 4
        // tickets give a page size of 4.
        this.dataModel.setPageSize(tickets.size());
        this.dataModel.setData(tickets);
        // The old index could point past the new list, so the selection is dropped.
        this.selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_ticket, parent, false);


        MyViewHolder myViewHolder = new MyViewHolder(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int listPosition) {

        final Ticket t = dataModel.getElementAt(listPosition);
        holder.lblToken.setText("TOKEN# " + t.getTokenNo());
        String orderInfo = "CHK#" + t.getId();
        // shopTable is dereferenced here without a check, so it must already be set.
        String userName = shopTable.getUserName();
        if (StringUtils.isNotEmpty(userName)) {
            // Only the part before the first "@" is shown; for example, "cashier@host" becomes
            // "cashier".
            if (userName.contains("@")) userName = userName.substring(0, userName.indexOf("@"));
            orderInfo += "<br>Server: " + userName;
        }
        // fromHtml turns the <br> into a line break, which puts the server name under the check
        // number.
        holder.lblOrderInfo.setText(Html.fromHtml(orderInfo));
        String due = "Due " +  CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(t.getDueAmount());
        String total = ("Total " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(t.getTotalAmountWithTips()));
        holder.lblAmount.setText(Html.fromHtml(total + "<br>" + due));

        // _color applies only to the amount text; the token colour stays black in both states.
        int _color = Color.BLACK;
        // Holders are recycled, so both branches must set the background and the order-info
        // colour, or a reused row would keep an old highlight.
        if (listPosition == selectedIndex) {
            _color = Color.WHITE;
            holder.lblOrderInfo.setTextColor(Color.WHITE);
            holder.itemView.setBackgroundResource(R.drawable.table_background_selected);

        } else {
            holder.itemView.setBackgroundResource(R.drawable.pos_button_normal);
            holder.lblOrderInfo.setTextColor(holder.lblOrderInfo.getResources().getColor(R.color.black));
        }

        int _color2 = Color.BLACK;

        holder.lblToken.setTextColor(_color2);
        holder.lblAmount.setTextColor(_color);

    }

    /**
     * Returns null when the list is empty or no row is selected.
     */
    public Ticket getSelectedTicket() {
        if (dataModel.getSize() > 0) {
            return selectedIndex != -1 ? dataModel.getElementAt(selectedIndex) : null;
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return dataModel == null ? 0 : dataModel.getSize();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView lblToken;
        TextView lblOrderInfo;
        TextView lblAmount;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.lblToken = (TextView) itemView.findViewById(R.id.lblToken);
            this.lblOrderInfo = (TextView) itemView.findViewById(R.id.lblOrderInfo);
            this.lblAmount = (TextView) itemView.findViewById(R.id.lblAmount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previous position is kept so both rows redraw; for example, moving from
                    // 2 to 5 rebinds 2 and 5.
                    int prevSelectedPosition = selectedIndex;
                    selectedIndex = getAdapterPosition();

                    if (prevSelectedPosition >= 0)
                        notifyItemChanged(prevSelectedPosition);
                    notifyItemChanged(selectedIndex);

                    // The listener runs after selectedIndex is updated, so getSelectedTicket
                    // already returns the tapped ticket.
                    listener.onClick(view);
                }
            });

        }
    }
}
