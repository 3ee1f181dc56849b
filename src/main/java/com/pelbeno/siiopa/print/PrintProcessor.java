/*
 * Operations each printer backend implements: print a customer ticket with its transaction, a
 * kitchen ticket for chosen items, the drawer status or a prebuilt report string, and open or
 * close its connection.
 */
package com.pelbeno.siiopa.print;

import android.content.Context;

import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;

import java.util.List;

public interface PrintProcessor {

    void doPrint(Ticket ticket, PosTransaction posTransaction);

    void doSentToKitchen(Ticket ticket, List<TicketItem> items);

    void doPrintDrawerStatus(CashDrawer cashDrawer);

    void doPrint(String report);

    void initConnection(Context context);

    void closeConnection(Context context);
}
