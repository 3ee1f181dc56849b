/*
 * Shows one button per transaction in refund_transaction_item rows. Each button is labelled with
 * the payment type and, except for cash, the currency symbol and amount. Non-cash transactions
 * that are voided or are refunds get a translated Refunded line and red text. Tapping a button
 * checks the bound transaction: voided or already refunded ones raise a short toast, while others
 * are tagged on the button and passed to the listener set by setListener.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.List;

public class RefundTransactionViewAdapter extends RecyclerView.Adapter<RefundTransactionViewAdapter.MyViewHolder> {

    /**
     * Read by position during binding; getItemCount returns 0 while it is null.
     */
    private List<PosTransaction> transactionList;
    private View.OnClickListener listener;

    public void setItems(List<PosTransaction> items) {
        this.transactionList = items;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.refund_transaction_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        PosTransaction transaction = transactionList.get(position);
        // Recycled holders may carry red text from an earlier row, so the color captured at
        // creation is restored before each bind.
        holder.btnRefund.setTextColor(holder.defaultTextColors);

        // Cash rows parse the payment type string as HTML and show no amount; all other rows use
        // plain text with newline breaks.
        if(transaction.getClassType().equals("CASH")){

            holder.btnRefund.setText(Html.fromHtml(transaction.getPaymentTypeString()));
        }else{

            // For a payment of 20 with symbol $, the text is the payment type string, a newline,
            // then $ followed by the formatted 20.
            String text = transaction.getPaymentTypeString() + "\n" +  CurrencyUtil.getCurrencySymbol()+ NumberUtil.formatNumber(transaction.getAmount());
            // The display marks refund-type rows as refunded, while the click check below uses
            // isVoided and isRefunded instead.
            if(transaction.isVoided() || transaction instanceof RefundTransaction){
                text+= "\n "+ Messages.getString(OroApplication.getInstance().getCurrentContext(), R.string.Refunded);
                holder.btnRefund.setTextColor(Color.RED);
            }
            holder.btnRefund.setText(text);
        }
        // Kept on the holder so the click handler checks and forwards the transaction of the row
        // currently shown.
        holder.transaction = transaction;

    }

    @Override
    public int getItemCount() {

        if (transactionList == null) return 0;
        return transactionList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private Button btnRefund;
        private PosTransaction transaction;
        private ColorStateList defaultTextColors;


        public MyViewHolder(View view) {

            super(view);

            btnRefund = view.findViewById(R.id.btnRefundTransaction);
            // Captured once from the freshly inflated button, before any bind can change it, so
            // onBindViewHolder has a baseline color to restore.
            defaultTextColors = btnRefund.getTextColors();
            btnRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The early return means the listener never receives a voided or refunded
                    // transaction.
                    if(transaction.isVoided() || transaction.isRefunded()){
                        Toast.makeText(OroApplication.getInstance().getCurrentContext(),
                                Messages.getString(OroApplication.getInstance().getCurrentContext(), R.string.Transaction_Already_Refunded), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The tag carries the transaction to the listener. setListener must have been
                    // called before any tap, because listener is used without a null check.
                    v.setTag(transaction);
                    listener.onClick(v);
                }
            });
        }

    }
}
