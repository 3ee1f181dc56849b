/*
 * Static entry points save a ticket through TicketDAO and pass it to PrintServiceManager.
 * getTicketAsPrintableString renders a ticket as a string built from layout tags such as <t>, <c>,
 * <l>, <r> and <lf/>. It appends parts in a fixed order: store header, order details, item lines
 * with modifiers, totals, an optional tips block, card transaction details with the footer, and
 * trailing feeds. The helper methods only append to the StringBuilder they are given.
 */
package com.pelbeno.siiopa.print;

import android.content.Context;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PrintService {

    public static void doPrintDrawerStatus(Context context, CashDrawer cashDrawer) throws Exception {
        PrintServiceManager.doPrintDrawerStatus(context, cashDrawer);
    }

    /**
     * Saves the ticket from the order screen with the second argument false; doPrintTicket then
     * saves it again with true after flagging it to update stock.
     */
    public static void doPrintCurrentTicket(Context context) throws Exception {
        Ticket ticket = OrderController.getTicket();
        new DataProvider(context);
        TicketDAO.getInstance().saveOrUpdateTicket(ticket, false);
        doPrintTicket(context, ticket);
    }

    /**
     * Any failure in saving or printing is rethrown as an unchecked RuntimeException, so callers
     * need no throws clause.
     */
    public static void doPrintTicket(final Context context, Ticket sourceTicket) {
        try {
            // The flag is set before the save so the stored ticket carries it.
            sourceTicket.setShouldUpdateStock(true);
            TicketDAO.getInstance().saveOrUpdateTicket(sourceTicket, true);
            PrintServiceManager.doPrintTicket(context, sourceTicket);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void doSentToKitchen(final Context context, final Ticket newTicket) {
        PrintServiceManager.doSentTicketToKitchen(context, newTicket);

    }

    public String getTicketAsPrintableString(Ticket ticket, PosTransaction transaction, String merchantCopy, String customerCopy, String footer, boolean showTipsBlock) {
        // Amounts print with exactly two decimals, e.g. 3.5 as "3.50" and 12 as "12.00".
        NumberFormat formatter = new DecimalFormat("0.00");
        // Month/day/two-digit year, a comma, then 12-hour time with AM or PM.
        DateFormat dateFormat = new SimpleDateFormat("M/d/yy,hh:mm a");
        StringBuilder stringBuilder = new StringBuilder();
        Date date = new Date();

        populateHeader(stringBuilder);
        stringBuilder.append("<t><c>*** ORDER " + ticket.getId() + "  ***</c></t>");
        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "*" + ticket.getOrderType().getName() + "*" + "</t>");
        stringBuilder.append("<lf/>");
        Terminal terminal = ticket.getTerminal();
        // A ticket without its own terminal shows the application's current terminal id instead.
        stringBuilder.append("<t>" + "Terminal: " + (terminal == null ? OroApplication.getInstance().getTerminal() : terminal).getId() + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append(String.format("<t>" + "CHK: %s" + "</t>", ticket.getId()));
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "Server: " + ticket.getOwner().getId() + "/" + ticket.getOwner().getFirstName() + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "Printed:" + dateFormat.format(date) + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "<l>" + "ITEM" + "</l>" + "<r>SUB</r>" + "</t>");

        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        List<TicketItem> ticketItems = ticket.getTicketItems();
        // The printed subtotal sums getSubtotalAmount of each item, while each item line shows
        // getSubTotalAmountDisplay.
        double subtotal = 0;
        for (int i = 0; i < ticketItems.size(); i++) {
            TicketItem ticketItem = ticketItems.get(i);
            String itemQuantityDisplay = ticketItem.getItemQuantityDisplay();
            // A quantity of "1" prints blank, so only larger quantities appear before the name.
            if (itemQuantityDisplay.equals("1")) itemQuantityDisplay = "";
            subtotal += ticketItem.getSubtotalAmount();
            String displayName = ticketItem.getNameDisplay();

            int chunkLength = 17;
            int length = displayName.length();

            String namePart = "";

            // long names are printed in chunks of 17 characters
            boolean isContinuation = false;
            // A name of up to 17 characters is kept whole and printed once below, with quantity
            // and price. A longer name is split: for 40 characters, j takes 0, 17 and 34, giving
            // pieces of 17, 17 and 6. The first piece carries the quantity and an empty right
            // column, and each later piece carries the price. An empty name skips the loop and
            // prints the quantity and price alone.
            for (int j = 0; j < length; j += chunkLength) {
                if (length > chunkLength) {
                    namePart = displayName.substring(j, Math.min(j + chunkLength, displayName.length()));
                    stringBuilder.append(getDisplaySubItem(ticketItem, itemQuantityDisplay, namePart, isContinuation));
                    isContinuation = true;
                } else {
                    namePart = displayName;
                }
            }
            stringBuilder.append("<lf/>");
            // Only the unsplit case reaches this line, since any split sets isContinuation.
            if (!isContinuation) {
                stringBuilder.append("<t>" + "<l>" + itemQuantityDisplay + " " + namePart + "</l>" + "<r>" + formatter.format(ticketItem.getSubTotalAmountDisplay()) + "</r>" + "</t>");
            }

            // Each modifier prints as "*name-@unit price" in the left column only.
            if (ticketItem.isHasModifiers()) {
                List<TicketItemModifier> ticketItemModifierList = ticketItem.getTicketItemModifiers();
                for (int j = 0; j < ticketItemModifierList.size(); j++) {
                    TicketItemModifier ticketItemModifier = ticketItemModifierList.get(j);
                    stringBuilder.append("<t>" + "<l>" + "*" + ticketItemModifier.getName().trim() + "-" + "@" + formatter.format(ticketItemModifier.getUnitPrice()) + "</l>" + "</t>");
                }
            }
        }
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "<l>" + "Subtotal $" + "</l>" + "<r>" + formatter.format(subtotal) + "</r>" + "</t>");
        stringBuilder.append("<lf/>");
        // Discount and fee lines appear only when above zero, and tips only when the ticket has
        // gratuity. Tax, total, paid and due always print.
        if (ticket.getDiscountAmount() > 0) {
            stringBuilder.append("<t>" + "<l>" + "Discount $" + "</l>" + "<r>" + formatter.format(ticket.getDiscountAmount()) + "</r>" + "</t>");
            stringBuilder.append("<lf/>");
        }
        stringBuilder.append("<t>" + "<l>" + "Tax $" + "</l>" + "<r>" + formatter.format(ticket.getTaxAmount()) + "</r>" + "</t>");
        stringBuilder.append("<lf/>");
        if (ticket.hasGratuity()) {
            stringBuilder.append("<t>" + "<l>" + "Tips $" + "</l>" + "<r>" + formatter.format(ticket.getGratuityAmount()) + "</r>" + "</t>");
            stringBuilder.append("<lf/>");
        }
        if (ticket.getFeeAmount() > 0) {
            stringBuilder.append("<t>" + "<l>" + "Fee  $" + "</l>" + "<r>" + formatter.format(ticket.getFeeAmount()) + "</r>" + "</t>");
            stringBuilder.append("<lf/>");
        }

        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<t>" + "<l>" + "Total $" + "</l>" + "<r>" + formatter.format(ticket.getTotalAmount()) + "</r>" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "<l>" + "Paid $" + "</l>" + "<r>" + formatter.format(ticket.getPaidAmount()) + "</r>" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "<l>" + "Due $" + "</l>" + "<r>" + formatter.format(ticket.getDueAmount()) + "</r>" + "</t>");
        stringBuilder.append("<lf/>");

        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        if (showTipsBlock) {
            getTipsBlock(stringBuilder);
        }
        // Without a transaction, no payment details or footer are printed.
        if (transaction != null) {
            getTransactionProperties(transaction, stringBuilder, footer);
        }

        endReport(stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * Everything depends on a non-empty store name; without it, no address, zip or phone prints
     * either. Each present line is centered, the phone follows a blank line, and two feeds end the
     * header.
     */
    private void populateHeader(StringBuilder stringBuilder) {
        Store store = OroApplication.getInstance().getStore();
        if (StringUtils.isNotEmpty(store.getName())) {
            stringBuilder.append(String.format("<t><c>" + "%s" + "</c></t>", store.getName()));
            if (StringUtils.isNotEmpty(store.getAddressLine1())) {
                stringBuilder.append(String.format("<t><c>" + "%s" + "</c></t>", store.getAddressLine1()));
            }
            if (StringUtils.isNotEmpty(store.getAddressLine2())) {
                stringBuilder.append(String.format("<t><c>" + "%s" + "</c></t>", store.getAddressLine2()));
            }
            if (StringUtils.isNotEmpty(store.getAddressLine3())) {
                stringBuilder.append(String.format("<t><c>" + "%s" + "</c></t>", store.getAddressLine3()));
            }
            if (StringUtils.isNotEmpty(store.getZipCode())) {
                stringBuilder.append(String.format("<t><c>" + "%s" + "</c></t>", store.getZipCode()));
            }
            if (StringUtils.isNotEmpty(store.getTelephone())) {
                stringBuilder.append("<lf/>");
                stringBuilder.append(String.format("<t><c>" + "%s" + "</c></t>", store.getTelephone()));
            }

            stringBuilder.append("<lf/>");
            stringBuilder.append("<lf/>");
        }
    }

    private void getTransactionProperties(PosTransaction transaction, StringBuilder stringBuilder, String footer) {
        Map<String, String> properties = transaction.getProperties();
        // Only credit and debit card transactions print details, and a null property map leaves
        // out the footer as well.
        if (transaction instanceof CreditCardTransaction
                || transaction instanceof DebitCardTransaction) {
            if (properties == null) return;
            stringBuilder.append("<lf/>");
            // Labels print in this fixed order, each only when its key is present.
            printProperty(stringBuilder, properties, "ResponseMessage","Resp");
            printProperty(stringBuilder, properties, "AuthenticationCode","Code");
            printProperty(stringBuilder, properties, "PNRef","Ref");
            printProperty(stringBuilder, properties, "AppName","App Name");
            printProperty(stringBuilder, properties, "AID","AID");
            printProperty(stringBuilder, properties, "TVR","TVR");
            printProperty(stringBuilder, properties, "InvNum","Inv");
            printProperty(stringBuilder, properties, "BatchNum","Batch");
            stringBuilder.append("<lf/>");
            stringBuilder.append("<lf/>");
            stringBuilder.append("<lf/>");
            stringBuilder.append("<t><c>" + footer + "</c></t>");
            stringBuilder.append("<lf/>");


        }
    }

    private void printProperty(StringBuilder stringBuilder, Map<String, String> properties, String propertyName,String displayName) {
        // A missing key or null value skips the line entirely, so absent fields leave no empty
        // label.
        if(properties.get(propertyName) == null) return;
        stringBuilder.append("<t>" + "<l>" + displayName + ":" + "</l>" + "<r>" + properties.get(propertyName) + "</r>" + "</t>");
        stringBuilder.append("<lf/>");
    }

    private void endReport(StringBuilder stringBuilder) {
        // A centered "---" marks the end, and nine feeds follow.
        stringBuilder.append("<t><c>---</c></t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
    }


    /**
     * With isContinuation false the line shows the quantity, the name piece and an empty right
     * column. With true it shows only the name piece and the item's formatted display subtotal.
     */
    private String getDisplaySubItem(TicketItem item, String itemQuantityDisplay, String displayName, boolean isContinuation) {
        NumberFormat formatter = new DecimalFormat("0.00");
        String itemDisplay =
                "<t>" + "<l>" + (isContinuation ? "" : itemQuantityDisplay) + " " + displayName + "</l>" +
                        "<r>" + (isContinuation ? formatter.format(item.getSubTotalAmountDisplay()) : "") + "</r>" + "</t>";
        return itemDisplay;
    }

    /**
     * Prints three labelled blanks, Tips, Total and Sign, each followed by a rule, with extra
     * feeds leaving room to write.
     */
    private void getTipsBlock(StringBuilder stringBuilder) {
        stringBuilder.append("<t>" + "Tips: " + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "Total: " + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "Sign: " + "</t>");
        stringBuilder.append("<lf/>");
        stringBuilder.append("<t>" + "---------------------------------" + "</t>");
        stringBuilder.append("<lf/>");
    }
}
