/*
 * Binds a list of split tickets to RecyclerView cards that show a 1-based position badge, a token
 * label, the check id with the server name, and the total and due amounts. setTickets wraps the
 * list in a PaginatedListModel and clears the selection, and onBindViewHolder asks each holder to
 * redraw its row from that model. Tapping a card marks it selected, rebinds the old and new rows
 * and opens OrderInfoActivity for its ticket. The settle button passes the ticket as the view's
 * tag to the listener given to setListener.
 */
package com.pelbeno.siiopa.split;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.OrderInfoActivity;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.ui.badge.Badge;
import com.pelbeno.siiopa.ui.badge.QBadgeView;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SplitTicketListViewAdapter extends RecyclerView.Adapter<SplitTicketListViewAdapter.MyViewHolder> {

    private Context activity;
    private View.OnClickListener listener;
    /**
     * Adapter position of the last tapped card, or -1 when none is selected; setTickets resets it.
     */
    private int selectedIndex = -1;
    private PaginatedListModel<Ticket> dataModel;

    public SplitTicketListViewAdapter(Context cxt, List<Ticket> tickets) {
        activity = cxt;
        setTickets(tickets);
    }

    /**
     * OrderInfoActivity receives the ticket through a static setter, so the ticket must be set
     * before the activity starts.
     */
    private void doShowOrderInfo(final Ticket ticket) {
        OrderInfoActivity.setTicket(ticket);
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        intent.putExtra("hidePrintButton", true);
        activity.startActivity(intent);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is replaced by an empty one, so the model exists after every call. The page size
     * equals the list length, e.g. 5 tickets give a page size of 5.
     */
    public void setTickets(List<Ticket> tickets) {
        if (tickets == null) {
            tickets = new ArrayList<Ticket>();
        }
        dataModel = new PaginatedListModel<>();
        dataModel.setPageSize(tickets.size());
        dataModel.setData(tickets);
        // Old indices refer to the previous list, so the selection is cleared before the full
        // refresh.
        selectedIndex = -1;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.split_ticket_button_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.updateView(position);
    }

    /**
     * Returns null when the list is empty or no card has been tapped.
     */
    public Ticket getSelectedTicket() {
        return (dataModel.getSize() > 0 && selectedIndex != -1) ? dataModel
                .getElementAt(selectedIndex) : null;
    }

    @Override
    public int getItemCount() {
        if (dataModel == null)
            return 0;
        return dataModel.getSize();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView lblToken;
        private TextView lblAmount;
        private TextView lblOrderInfo;
        private Button btnSettle;
        private Button btnOrderInfo;
        private Ticket curTicket;
        private Badge lblTokenNumber;

        public MyViewHolder(@NonNull View view) {
            super(view);
            lblToken = (TextView) view.findViewById(R.id.lblToken);
            lblOrderInfo = (TextView) view.findViewById(R.id.lblOrderInfo);
            lblAmount = (TextView) view.findViewById(R.id.lblAmount);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous selection is kept so that both the old and the new row are
                    // rebound; on a first tap lastIndex is -1 and only the new row refreshes.
                    int lastIndex = selectedIndex;
                    selectedIndex = getAdapterPosition();
                    if (lastIndex >= 0) {
                        SplitTicketListViewAdapter.this
                                .notifyItemChanged(lastIndex);
                    }
                    SplitTicketListViewAdapter.this
                            .notifyItemChanged(selectedIndex);
                    doShowOrderInfo(curTicket);
                }
            });

            btnOrderInfo = (Button) view
                    .findViewById(R.id.btnShowSplitOrderInfo);
            // The separate order-info button is hidden, and tapping the card opens the same screen
            // instead.
            btnOrderInfo.setVisibility(View.GONE);
            btnOrderInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShowOrderInfo(curTicket);
                }
            });

            btnSettle = (Button) view.findViewById(R.id.btnSettleSplitTicket);
            btnSettle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ticket travels as the view's tag. A listener must already be set through
                    // setListener before a settle tap, and the dialog reads the tag back.
                    v.setTag(curTicket);
                    listener.onClick(v);
                }
            });

            // The badge is drawn on the token label, and updateView overwrites its initial 0 on
            // every bind.
            lblTokenNumber = new QBadgeView(activity)
                    .setExactMode(true)
                    .setBadgeTextSize(20, true)
                    .setBadgeNumber(0)
                    .setBadgeGravity(Gravity.START | Gravity.TOP)
                    .bindTarget(lblToken);

            lblTokenNumber.setBadgeBackgroundColor(Color.WHITE);
            lblTokenNumber.setBadgeTextColor(Color.RED);
        }

        public void updateView(int position) {
            curTicket = dataModel.getElementAt(position);

            String tokenText;
            // A token number above 0, e.g. 12, shows as "TOKEN# 12"; a token number of 0 or below
            // shows the new-ticket label.
            if (curTicket.getTokenNo() > 0) {
                tokenText = "TOKEN# " + curTicket.getTokenNo();
            } else
                tokenText = "[New Ticket]";

            lblToken.setText(tokenText);

            // The badge shows the 1-based position, so row 0 shows 1.
            lblTokenNumber.setBadgeNumber(position + 1);

            String checkText = StringUtils.isEmpty(curTicket.getId()) ? "" : "CHK#" + curTicket.getId();
            String ownerText = curTicket.getOwner() != null ? curTicket.getOwner().getFirstName() : "";

            // An owner first name containing @ is cut before it, e.g. "cashier@shop" becomes
            // "Server: cashier"; an empty name adds no server line.
            if (StringUtils.isNotEmpty(ownerText)) {
                if (ownerText.contains("@")) {
                    int index = ownerText.indexOf("@");
                    ownerText = ownerText.substring(0, index);
                }
                ownerText = "Server: " + ownerText;
            }

            // The two parts are joined with an HTML line break that Html.fromHtml renders. With no
            // owner only the check text remains, and that text is empty for a ticket without an
            // id.
            String orderInfoText = StringUtils.isNotEmpty(ownerText) ? checkText + "<br>" + ownerText : checkText;

            lblOrderInfo.setText(Html.fromHtml(orderInfoText));

            // The total is shown above the due amount, each prefixed with the currency symbol and
            // formatted by NumberUtil.
            String dueAmount = "Due " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(curTicket.getDueAmount());
            String totalAmount = "Total " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(curTicket.getTotalAmountWithTips());

            lblAmount.setText(Html.fromHtml(totalAmount + "<br>" + dueAmount));
        }
    }
}
