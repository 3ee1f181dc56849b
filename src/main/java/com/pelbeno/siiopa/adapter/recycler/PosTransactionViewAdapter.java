/*
 * Lists POS transactions in pos_transaction_item rows showing payment type, amount and a void
 * button. Refund transactions get a minus-prefixed amount, their class type appended to the label,
 * and a hidden void button. Each holder remembers the transaction it was last bound to. A void tap
 * tags the button with that transaction before passing it to the listener set through setListener.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.List;

public class PosTransactionViewAdapter extends RecyclerView.Adapter<PosTransactionViewAdapter.MyViewHolder>{

    /**
     * Read by position in onBindViewHolder; getItemCount returns 0 while it is null.
     */
    private List<PosTransaction> mPosTransactionList;
    private View.OnClickListener listener;

    public void setItems(List<PosTransaction> items) {
        this.mPosTransactionList = items;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pos_transaction_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        PosTransaction mPosTransaction = mPosTransactionList.get(position);

        String str = mPosTransaction.getPaymentType();

        // Stored on the holder so the void button's click handler can tag the button with the
        // row's current transaction.
        holder.transaction = mPosTransaction;
        holder.productTitle.append(Html.fromHtml("<br />" + "<small>" + mPosTransaction.getId() + "</small>"));
        if(mPosTransaction instanceof RefundTransaction){
            str += " (" + mPosTransaction.getClassType() + ")";
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            holder.btnVoid.setVisibility(View.INVISIBLE);
            // The minus sign is prepended to the formatted text, not applied to the number itself.
            holder.productSubtotalPrice.setText(Html.fromHtml("-" + NumberUtil.formatNumber(mPosTransaction.getAmount())));
        }else{
            holder.btnVoid.setVisibility(View.VISIBLE);
            holder.productSubtotalPrice.setText(Html.fromHtml(NumberUtil.formatNumber(mPosTransaction.getAmount())));
        }
        // For a refund whose class type is X, the label reads as the payment type followed by "
        // (X)".
        holder.productTitle.setText(str);

    }

    @Override
    public int getItemCount() {

        if(mPosTransactionList == null) return 0;
        return mPosTransactionList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView productTitle;
        private final TextView productSubtotalPrice;
        private ImageButton btnVoid;
        private PosTransaction transaction;

        public MyViewHolder(View view) {

            super(view);

            productTitle = view.findViewById(R.id.grid_item_label);
            productSubtotalPrice = view.findViewById(R.id.subtotalAmount);
            btnVoid = view.findViewById(R.id.btnRemove);
            btnVoid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag carries the bound transaction to the shared listener, which receives
                    // the button view rather than the row. setListener must have been called
                    // before any tap, because listener is used without a null check.
                    v.setTag(transaction);
                    listener.onClick(v);
                }
            });

        }

    }
}
