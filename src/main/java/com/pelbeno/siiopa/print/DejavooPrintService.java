/*
 * Prints customer and kitchen tickets on the Dejavoo payment terminal through DejavooPayment,
 * running each job in an AsyncTask off the UI thread. Both jobs are skipped unless
 * useThisTerminalAsPrinter allows them. Connection setup and teardown, drawer status and report
 * printing do nothing here.
 */
package com.pelbeno.siiopa.print;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dejapay.DejavooPayment;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;

import java.util.List;

public class DejavooPrintService implements PrintProcessor {
    public static final int TYPE_DEJAVOO_PRINTER = 102;

    @Override
    public void initConnection(Context context) {

    }

    @Override
    public void closeConnection(Context context) {

    }

    @Override
    public void doPrint(final Ticket ticket, PosTransaction posTransaction) {
        if (!useThisTerminalAsPrinter()) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                DejavooPayment dejavooPayment = new DejavooPayment();
                try {
                    dejavooPayment.printTicket(ticket);
                    return true;
                } catch (Exception e) {
                    // Any exception from the terminal call becomes false; the customer-ticket task
                    // does nothing with the result.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }
        }.execute();
    }

    /**
     * Both settings default toward printing. With neither stored, the gateway id "Dejavoo" equals
     * "Dejavoo" and DEFAULT_PRINTER is true, so the terminal prints.
     */
    private boolean useThisTerminalAsPrinter() {
        return AppConfig.getString("payment-gateway-id", "Dejavoo").equals("Dejavoo") &&
                AppConfig.getBoolean("Dejavoo.DEFAULT_PRINTER", true);
    }


    @Override
    public void doSentToKitchen(final Ticket ticket, final List<TicketItem> items) {
        if(!useThisTerminalAsPrinter()){
            return;
        }
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                DejavooPayment dejavooPayment = new DejavooPayment();
                try {
                    dejavooPayment.printTicketToKitchen(ticket,items);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // When KDS is enabled nothing happens either way. Otherwise, success tells the app
                // the kitchen ticket printed and failure shows a "No printer found." toast.
                if(success){
                    if(!OroApplication.getInstance().getOutlet().isKdsEnable())
                    OroApplication.getInstance().notifyKitchenPrinted(ticket, items);
                }else {
                    if(OroApplication.getInstance().getOutlet().isKdsEnable()){
                        return;
                    }
                    Toast.makeText(OroApplication.getInstance().getCurrentContext(),"No printer found.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    @Override
    public void doPrintDrawerStatus(CashDrawer cashDrawer) {

    }

    @Override
    public void doPrint(String report) {

    }
}
