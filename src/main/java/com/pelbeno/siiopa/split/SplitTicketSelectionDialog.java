/*
 * Activity that splits the current order's ticket into equal parts, lists them in a grid and lets
 * each one be held or settled. onCreate starts a progress dialog whose processing step fills the
 * shared tickets field from SplitTicketService and whose completion hands the list to the adapter.
 * Hold and settle both go through confirmSpliting, which asks for confirmation only while some
 * ticket has no id, saves through TicketDAO, uploads in the background and may open
 * PaymentViewActivity. Returning from payment drops paid or zero-due tickets. close returns home
 * with the order reset only when every remaining ticket has an id.
 */
package com.pelbeno.siiopa.split;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.activity.PaymentViewActivity;
import com.pelbeno.siiopa.activity.SimpleViewActivity;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.dialog.CustomProgressDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CopyUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplitTicketSelectionDialog extends SimpleViewActivity {
    private Button btnCancel;
    private Button btnHold;
    private RecyclerView itemRecyclerView;

    private SplitTicketListViewAdapter itemAdapter;
    private GridLayoutManager itemLayoutManager;
    /**
     * This list is shared by the background split, the save and upload tasks and the UI.
     * populateSplitTickets replaces it, and the adapter sees the new list only once
     * processComplete calls setTickets.
     */
    private List<Ticket> tickets;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The list starts empty so the grid can be built before the split finishes.
        tickets = new ArrayList<>();

        initializeAdapter();

        btnHold = (Button) findViewById(R.id.btnOk);
        btnHold.setText("Hold");
        btnHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hold saves the tickets without settling any of them.
                confirmSpliting(true, false, null);
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        //set button original ticket to static string
        TextView btnOriginalTicket = (TextView) findViewById(R.id.btnOriginalTicket);
        btnOriginalTicket.setText("Split Tickets");

        // A missing extra gives 0; the same value is also the progress dialog's maximum.
        final int splitQuantity = getIntent().getIntExtra("splitQuantity", 0);
        CustomProgressDialog dialog = new CustomProgressDialog(this, "Splitting. Please wait...", "", splitQuantity) {
            @Override
            public Object processing(ProgressObserver observer) {
                populateSplitTickets(splitQuantity, observer);
                return null;
            }

            @Override
            public void processComplete(ProgressObserver observer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        itemAdapter.setTickets(tickets);
                    }
                });
            }
        };

        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateSplitTickets(int splitQuantity, ProgressObserver observer) {
        try {
            // The split runs on the copy returned by CopyUtil.deepCopy, not on the controller's
            // ticket object.
            Ticket dup = (Ticket) CopyUtil.deepCopy(OrderController.getTicket());
            tickets = SplitTicketService.doEquallySplit(dup, splitQuantity, observer);
            dup.addProperty("SPLIT_TYPE", String.valueOf(SplitTicketService.SPLIT_EQUALLY));
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SplitTicketSelectionDialog.this, "Failed to split ticket.", Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
    }

    /**
     * When every ticket already has an id, settle opens payment directly and hold saves and closes
     * without asking. Otherwise a Yes answer saves and closes for hold, or saves without closing
     * and then settles for settle; e.g. three tickets with one lacking an id trigger the prompt.
     */
    private void confirmSpliting(final boolean save, final boolean settle, final Ticket toSettle) {
        boolean required = isSaveRequired();
        if (!required && settle) {
            doSettleTicket(toSettle);
            return;
        }

        if (!required && save) {
            saveSplitTickets(true, null);
            return;
        }
        PosMessageDialog.showSiiopaYesNoDialog(this,
                getString(R.string.OPERATION_CANNOT_UNDONE),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the button whose text equals the Yes string proceeds; any other
                        // button does nothing.
                        if (((Button) v).getText().equals(getString(R.string.Yes))) {
                            try {
                                if (save) {
                                    saveSplitTickets(true, null);
                                } else if (settle && isSaveRequired()) {
                                    saveSplitTickets(false, toSettle);
                                }
                            } catch (StoreSubscriptionException se) {
                                PosMessageDialog.showError(getApplicationContext(), se.getMessage());
                            } catch (Exception e) {
                                PosMessageDialog.showError(getApplicationContext(), e.getMessage());
                            }
                        }
                    }
                });
    }

    private void doSettleTicket(Ticket toSettle) {
        // Payment works on the controller's current ticket set here. onActivityResult handles the
        // return without checking the 601 request code.
        OrderController.getInstance().setTicket(toSettle);
        Intent i = new Intent(getContext(), PaymentViewActivity.class);
        startActivityForResult(i, 601);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // drop tickets that have been settled
        Iterator<Ticket> it = tickets.iterator();
        // This runs after any activity returns. A ticket counts as settled when it is paid or its
        // due is exactly 0. A list emptied this way closes the screen; otherwise the grid
        // refreshes.
        while (it.hasNext()) {
            Ticket ticket = it.next();
            if (ticket.isPaid() || ticket.getDueAmount().doubleValue() == 0.0) {
                it.remove();
            }
        }

        if (tickets.size() == 0) {
            close();
        } else {
            itemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A ticket with an empty id has not been saved yet.
     */
    private boolean isSaveRequired() {
        for (Ticket t : tickets) {
            if (StringUtils.isEmpty(t.getId())) {
                return true;
            }
        }

        return false;
    }

    private void saveSplitTickets(final boolean closeAfterSave, final Ticket toSettle) {
        // The progress maximum is the ticket count.
        CustomProgressDialog dialog = new CustomProgressDialog(this, "Saving. Please wait...", "", tickets.size()) {
            // The flag is written in processing and read in processComplete's UI runnable, so it
            // is volatile to make the write visible across threads.
            private volatile boolean saveFailed;

            @Override
            public Object processing(ProgressObserver observer) {
                try {
                    // The first ticket's table numbers are saved for the whole list. An empty list
                    // throws here and is reported as a failed save.
                    List<Integer> tableNumbers = tickets.get(0).getTableNumbers();

                    TicketDAO ticketDAO = TicketDAO.getInstance();
                    ticketDAO.saveOrUpdateSplitTickets(tickets, tableNumbers, observer);
                } catch (final Exception ex) {
                    saveFailed = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both branches show the message the same way.
                            if (ex instanceof StoreSubscriptionException) {
                                showError(ex.getMessage());
                            } else {
                                showError(ex.getMessage());
                            }
                        }
                    });
                }
                return null;
            }

            @Override
            public void processComplete(ProgressObserver observer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        itemAdapter.notifyDataSetChanged();
                        // A failed save stops here, so nothing is settled, uploaded or closed.
                        if (saveFailed) {
                            return;
                        }
                        // Payment opens before the upload starts and before the optional close.
                        if (toSettle != null) {
                            doSettleTicket(toSettle);
                        }

                        //uploading the split tickets in background
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // The upload of the whole list is not awaited, so close may run
                                // while it is still in progress.
                                DataUploader dataUploader = DataUploader.get(getContext());
                                dataUploader.doUploadTicket(tickets, null);
                                return null;
                            }
                        }.execute();

                        if (closeAfterSave) {
                            close();
                        }
                    }
                });
            }
        };

        dialog.show();
    }

    private void showError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Throws PosException when no card is selected; otherwise loads the full ticket through
     * DataProvider.
     */
    private Ticket getTicket(boolean fullLoad) {
        if (itemAdapter.getSelectedTicket() == null) {
            throw new PosException("Please select ticket");
        }

        return DataProvider.getInstance().loadFullTicket(itemAdapter.getSelectedTicket());
    }

    /**
     * Opens the order view on the given tab, then closes this screen.
     */
    public void goToOrderView(int tabNo) {
        Intent intent = new Intent(getContext(), OrderView.class);
        intent.putExtra("tabNo", tabNo);
        getContext().startActivity(intent);
        close();
    }

    private void initializeAdapter() {
        if (tickets == null) {
            tickets = new ArrayList<Ticket>();
        }

        itemRecyclerView = findViewById(R.id.ticket_list_table);
        itemAdapter = new SplitTicketListViewAdapter(getContext(), tickets);

        // The column count comes from the screen width; see calculateNoOfColumns.
        itemLayoutManager = new GridLayoutManager(getContext(), calculateNoOfColumns(getContext()), RecyclerView.VERTICAL, false);

        itemAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settle taps carry their ticket as the view tag, and a view without a tag is
                // ignored.
                Ticket tag = (Ticket) v.getTag();
                if (tag != null) {
                    confirmSpliting(false, true, tag);
                }
            }
        });

        itemRecyclerView.setLayoutManager(itemLayoutManager);
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        itemRecyclerView.setAdapter(itemAdapter);
    }

    /**
     * Divides the width in dp by 220 and truncates, e.g. 1280 px at density 2 is 640 dp, giving 2
     * columns.
     */
    private int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float columnWidth = 220f;
        return (int) (dpWidth / columnWidth);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * If every ticket has an id, the order is reset and the home view is brought forward;
     * otherwise RESULT_CANCELED is set. An empty list counts as all saved, and finish runs in both
     * cases.
     */
    public void close() {

        Iterator<Ticket> orderRowIt = tickets.iterator();
        boolean isAllSettled = true;
        while (orderRowIt.hasNext()) {
            Ticket ticket = orderRowIt.next();
            if (StringUtils.isEmpty(ticket.getId())) {
                isAllSettled = false;
                break;
            }
        }

        if (isAllSettled) {
            OrderController.getInstance().resetOrder();
            backToHome(OroApplication.getInstance().getHomeView());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void backToHome(Class homeView) {
        Intent intent = new Intent(getApplicationContext(),
                homeView);
        // Brings an existing home activity instance forward rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.split_ticket_selection_view;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public String getHeaderTitle() {
        return "Split Ticket";
    }
}
