/*
 * Shows shop tables from a PaginatedListModel as shoptable buttons. Free tables show only a large
 * table number on white, and occupied ones show the number with server and token details on red.
 * Binding reads each table by position and logs any failure rather than throwing it. A click
 * records the row as the selected index, refreshes the table's status from DataProvider when the
 * row's progress bar is visible, and then calls the listener. getSelectedShopTable later reads the
 * model at that index.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.StringUtils;

public class ShopTableListViewAdapter extends RecyclerView.Adapter<ShopTableListViewAdapter.MyViewHolder> {

    private PaginatedListModel<ShopTable> dataModel;
    private View.OnClickListener listener;
    /**
     * -1 means nothing is selected. It is set only from a clicked holder's adapter position and is
     * never cleared in this class.
     */
    private int selectedIndex = -1;

    public ShopTableListViewAdapter(PaginatedListModel dataModel) {
        this.dataModel = dataModel;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shoptable, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

      // Any exception from the model or from updateView is logged, leaving the holder's views as
      // they were up to the failing step.
      try {
          ShopTable table = dataModel.getElementAt(position);
          holder.updateView(table);

      }catch (Exception e){
          PosLog.error(getClass(), e);
      }
    }

    public ShopTable getSelectedShopTable(){

        // Returns null when the model is empty or nothing has been selected. Otherwise the index
        // recorded at click time is read back from the model as it is now.
        return dataModel.getSize() > 0 && selectedIndex != -1? dataModel.getElementAt(selectedIndex) : null;
    }

    @Override
    public int getItemCount() {

        if (dataModel == null) return 0;
        return dataModel.getSize();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        Button btnTableStatus;
        ProgressBar pbRefreshingTable;
        ShopTable shopTable;

        public MyViewHolder(View view) {

            super(view);

            btnTableStatus = view.findViewById(R.id.btnTableStatus);
            pbRefreshingTable = view.findViewById(R.id.pbRefreshingTable);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, for a row
                    // in mid-update, and getSelectedShopTable then treats that as no selection.
                    selectedIndex = MyViewHolder.this.getAdapterPosition();
                    // Only while the progress bar is visible is the status fetched now and the row
                    // rebound through notifyItemChanged, whose call to updateView hides the bar
                    // again.
                    if(pbRefreshingTable.getVisibility() == View.VISIBLE && shopTable != null){
                        ShopTableStatus status = DataProvider.getInstance().getShopTableStatus(shopTable.getId());
                        shopTable.setShopTableStatus(status);
                        notifyItemChanged(selectedIndex);
                    }
                    // Called whether or not the status was refreshed. The listener must be set
                    // beforehand, because it is used without a null check.
                    listener.onClick(v);
                }
            };

            btnTableStatus.setOnClickListener(clickListener);

        }

        public void updateView(ShopTable table){

            this.shopTable = table;

            ShopTableStatus tableStatus = table.getShopTableStatus();
            // A table counts as free when it has no status, an Available status, or empty ticket
            // information. For example, a status that is not Available but has empty ticket
            // information still shows as free.
            boolean free = tableStatus == null ? true : tableStatus.getTableStatus() == TableStatus.Available || StringUtils.isEmpty(tableStatus.getTicketInformations());

            if(!free){

                btnTableStatus.setTextSize(14.0f);
                String str = String.valueOf( "<h1 style='text-align:bottom'>" +table.getTableNumber()+"</h1>");
                String userName = tableStatus.getUserName();
                if (StringUtils.isNotEmpty(userName)) {
                    // Only the part before the first @ is shown, so "server1@host" becomes
                    // "server1".
                    if(userName.contains("@")){
                        int endIndex = userName.indexOf("@");
                        userName = userName.substring(0, endIndex);
                    }
                    str += "<small>Server: " + userName + "</small>";
                }
                if (StringUtils.isNotEmpty(tableStatus.getTokenNo()))
                    str += "<br><small>Token#"  + tableStatus.getTokenNo()+"</small>";

                btnTableStatus.setText(Html.fromHtml(str));
            }else{
                btnTableStatus.setTextSize(26.0f);
                    btnTableStatus.setText(String.valueOf(table.getTableNumber()));
            }
            // Hidden on every bind, so a click refreshes the status only if other code has shown
            // the bar since.
            pbRefreshingTable.setVisibility(View.GONE);
            btnTableStatus.setTextColor( !free? Color.WHITE : Color.BLACK );
            btnTableStatus.setBackgroundResource(!free? R.drawable.red_button : R.drawable.white_button);
        }

    }
}
