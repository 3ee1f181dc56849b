/*
 * Builds receipt markup for the payment terminal's built-in printer and sends it in an HTTP GET
 * request, while also serving as a payment gateway plugin that hands out a card processor. The
 * public print methods choose a footer label and whether a tips block is wanted, then pass through
 * doPrintTicket or doPrintTicketToKitchen into sendRequestToPrint. That method reads protocol,
 * address, port, auth key and register ID from AppConfig. It has createRequestParam build and
 * URL-encode either the payment or the kitchen markup, and sends the result as the Printer query
 * parameter. Each print builds its markup from scratch; the only field is the cached processor,
 * which printing never touches.
 */
package com.pelbeno.siiopa.dejapay;

import android.content.Context;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.extension.PaymentGatewayConfigurationView;
import com.pelbeno.siiopa.extension.PaymentGatewayPlugin;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.order.TicketItemRowCreator;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

//Payment Gateway class
public class DejavooPayment extends PaymentGatewayPlugin {
    /**
     * Serves as the gateway ID and the product name, so getId, getProductName and toString all
     * return this same value.
     */
    public static final String ID = "Dejavoo";

    /**
     * Stays null until getProcessor first runs. After that, the same instance is returned for the
     * life of this plugin object.
     */
    private CardProcessor cardProcessor;

    public boolean requireLicense() {
        return false;
    }

    @Override
    public CardProcessor getProcessor() {
        // Created lazily on first request so that plugins never asked for a processor never build
        // one.
        if (cardProcessor == null) {
            cardProcessor = new DejavooProcessor();
        }
        return cardProcessor;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public PaymentGatewayConfigurationView getConfigurationView(Context context) {
        return null;
    }

    @Override
    public String getProductName() {
        return ID;
    }

    @Override
    public String getProductVersion() {
        return "1.0.0";
    }

    public String getSecurityCode() {
        return "1841610187";
    }

    @Override
    public boolean shouldShowCardInputProcessor() {
        return false;
    }


    @Override
    public String toString() {
        return this.getProductName();
    }

    /**
     * Reads this plugin's default-printer flag from AppConfig, and gives false when the key is
     * unset.
     */
    public boolean printUsingThisTerminal() {
        return AppConfig.getBoolean("Dejavoo.DEFAULT_PRINTER", false);
    }

    /**
     * Uses whatever transaction OrderController currently holds, with a blank footer and the tips
     * block requested. The tips block and card lines actually appear only when that transaction is
     * a CreditCardTransaction.
     */
    public void printTicket(Ticket ticket) throws Exception {
        PosTransaction currentTransaction = OrderController.getInstance().getCurrentTransaction();
        doPrintTicket(ticket, currentTransaction, "", true);
    }

    /**
     * Kitchen prints carry no transaction. printedItems is passed on so the ticket can decide
     * which items still belong on the kitchen slip.
     */
    public void printTicketToKitchen(Ticket ticket, List<TicketItem> printedItems) throws Exception {
        doPrintTicketToKitchen(ticket, printedItems, null, "");
    }

    /**
     * Each requested copy is a separate print request labeled in its footer and never has a tips
     * block. With both flags true, two requests go out. With both false, one unlabeled copy
     * prints, and isShowTipsBlock decides the tips block.
     */
    public void printTransaction(PosTransaction transaction, boolean printMerchantCopy, boolean printCustomerCopy) throws Exception {
        if (printMerchantCopy) {
            doPrintTicket(transaction.getTicket(), transaction, "MERCHANT COPY", false);
        }
        if (printCustomerCopy) {
            doPrintTicket(transaction.getTicket(), transaction, "CUSTOMER COPY", false);
        }

        if (!(printMerchantCopy || printCustomerCopy)) {
            doPrintTicket(transaction.getTicket(), transaction, "", isShowTipsBlock(transaction));
        }
    }

    /**
     * True only for a card payment whose order type allows tips to be added later and whose ticket
     * has no gratuity yet. For example, a gratuity of 0.00 gives true and 2.50 gives false.
     */
    private boolean isShowTipsBlock(PosTransaction transaction) {
        Ticket ticket = transaction.getTicket();
        boolean tipsAllowed = ticket.getOrderType().isAllowToAddTipsLater();
        double gratuityAmount = ticket.getGratuityAmount();
        return transaction.isCard() && tipsAllowed && gratuityAmount <= 0;
    }

    private void doPrintTicket(Ticket ticket, PosTransaction posTransaction, String prtMd, boolean printTipsBlock) throws Exception {
        sendRequestToPrint(ticket, null, posTransaction, prtMd, printTipsBlock, false);
    }

    private void doPrintTicketToKitchen(Ticket ticket, List<TicketItem> printedItems, PosTransaction posTransaction, String prtMd) throws Exception {
        sendRequestToPrint(ticket, printedItems, posTransaction, prtMd, false, true);
    }

    private void sendRequestToPrint(Ticket ticket, List<TicketItem> printedItems, PosTransaction posTransaction, String prtMd, boolean printTipsBlock, boolean kitchen) throws Exception {
        // Every connection setting is read at each print, so changes in AppConfig take effect on
        // the next request. The CGI port falls back to 80 when unset.
        String protocol = AppConfig.getString("Dejavoo.PROTOCOL");
        String terminalIpAddress = AppConfig.getString("Dejavoo.TERMINAL_IP_ADDRESS");
        String cgiPort = String.valueOf(AppConfig.getInt("Dejavoo.CGI_PORT", 80));
        String authKey = AppConfig.getString("Dejavoo.AUTH_KEY");
        String registerId = AppConfig.getString("Dejavoo.REGISTER_ID");

        InputStream stream = null;

        try {
            String url = protocol.toLowerCase() + "://" + terminalIpAddress + ":" + cgiPort+"/spin/cgi.html?Printer=";
            String requestParam = createRequestParam(ticket, printedItems, posTransaction, authKey, registerId, prtMd, printTipsBlock, kitchen);
            url = url + requestParam;

            URL address = new URL(url);
            URLConnection conn = address.openConnection();
            // Connect and read each get 30000 ms, so a terminal that does not answer fails the
            // print after about 30 seconds per phase instead of hanging.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();
            // Opening the input stream makes the request actually go out. The body is not read,
            // and finally closes the stream whether or not an exception was thrown.
            stream = conn.getInputStream();
        } catch (MalformedURLException e) {
            throw new PosException("Invalid URL: " + e.getMessage());

        } catch (SocketTimeoutException e) {
            throw new PosException("Print timeout");

        } catch (IOException e) {
            // Any other I/O failure is rethrown unchecked, not as PosException. Callers that catch
            // only PosException will not intercept it.
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    private String createRequestParam(Ticket ticket, List<TicketItem> printedItems, PosTransaction posTransaction, String authKey, String registerId, String footerMd, boolean printTipsBlock, boolean kitchen) throws UnsupportedEncodingException {

        // The kitchen flag picks the builder. The kitchen builder does not use posTransaction or
        // printTipsBlock, and the payment builder does not use printedItems.
        String printerXML = kitchen ?
                populateKitchenReceipt(ticket, printedItems, authKey, registerId, footerMd) :
                populatePaymentReceipt(ticket, posTransaction, authKey, registerId, footerMd, printTipsBlock);

        System.out.println("sending to print: " + (kitchen ? "kitchen receipt" : "payment receipt"));
        // Form encoding turns spaces into "+" and the angle brackets into %3C and %3E, so the
        // markup fits in a query string. UTF-8 is supported on every Java platform, so the
        // declared exception is not expected here.
        String s = URLEncoder.encode(printerXML, "utf-8");
        return s;

    }

    /**
     * Lays out header, order info, item rows, totals, settlements, then the optional tips block
     * and card lines, and finally the end marker. Each line is a "t" element, with "l", "r" and
     * "c" marking left, right and centered text.
     */
    private String populatePaymentReceipt(Ticket ticket, PosTransaction posTransaction, String authKey, String registerId, String footerMd, boolean printTipsBlock) {

        // Every money amount printed here has exactly two decimals; 3.5 prints as "3.50" and 12 as
        // "12.00".
        NumberFormat decimalFormat = new DecimalFormat("0.00");
        // Month and day without leading zeros, a two-digit year, then 12-hour time with an AM/PM
        // marker.
        DateFormat dataFormat = new SimpleDateFormat("M/d/yy,hh:mm a");
        Date date = new Date();

        StringBuilder printerXML = new StringBuilder();
        {
            printerXML.append("<request>");
            printerXML.append("<AuthKey>" + authKey + "</AuthKey>");
            printerXML.append("<RegisterId>" + registerId + "</RegisterId>");

            // The width attribute is sent to the printer as 48. The dashed separators are sized to
            // sit inside that line.
            printerXML.append("<printer width=\"48\">");

            populateHeader(printerXML);

            printerXML.append("<t><c>------*** ORDER ***-------</c></t>");
            // A token number of zero is treated as no token, so the token line is left out.
            if (ticket.getTokenNo() != 0) {
                printerXML.append("<t><c>TOKEN # " + ticket.getTokenNo() + "</c></t>");
            }
            printerXML.append("<t>---------------------------------</t>");

            printerXML.append("<lf/>");
            printerXML.append("<t>*" + ticket.getOrderType().getName() + "*</t>");
            printerXML.append("<lf/>");
            // Falls back to the application's own terminal when the ticket has none recorded.
            Terminal terminal = ticket.getTerminal();
            if (terminal == null) {
                terminal = OroApplication.getInstance().getTerminal();
            }
            printerXML.append("<t>Terminal: " + terminal.getId() + "</t>");
            printerXML.append("<lf/>");
            printerXML.append(String.format("<t>CHK: %s</t>", ticket.getId()));
            printerXML.append("<lf/>");
            printerXML.append("<t>Server: " + ticket.getOwner().getFullName() + "</t>");
            printerXML.append("<lf/>");
            if (ticket.getCustomer() != null) {
                printerXML.append("<t>Customer: " + ticket.getCustomer().getName() + "</t>");
                printerXML.append("<lf/>");
            }
            printerXML.append("<t>Printed:" + dataFormat.format(date) + "</t>");
            printerXML.append("<lf/>");
            printerXML.append("<lf/>");
            printerXML.append("<t>---------------------------------</t>");
            printerXML.append("<lf/>");
            printerXML.append("<t><l>ITEM</l><r>SUB</r></t>");
            printerXML.append("<t>---------------------------------</t>");
            // Only rows that are TicketItem instances are printed and summed. Any other
            // ITicketItem row from TicketItemRowCreator is skipped.
            List<ITicketItem> ticketRows = TicketItemRowCreator.calculateTicketRows(ticket);
            double subtotal = 0d;
            for (int i = 0; i < ticketRows.size(); i++) {
                ITicketItem ticketItem = ticketRows.get(i);
                if (ticketItem instanceof TicketItem) {
                    TicketItem item = (TicketItem) ticketItem;
                    String unitDisplay = item.getItemQuantityDisplay();
                    // A quantity of 1 or -1 is hidden, so a single item shows just its name. A
                    // quantity such as "2" stays as a prefix before the name.
                    if (unitDisplay.equals("1") || unitDisplay.equals("-1")) {
                        unitDisplay = "";
                    }

                    // The printed subtotal is summed here from the item rows rather than read from
                    // the ticket. Items of 4.00 and 6.50 give 10.50.
                    subtotal += item.getSubtotalAmount();
                    double totalAmont = item.getTotalAmount();
                    doSplitName(decimalFormat, printerXML, item, unitDisplay);

                    if (item.isHasModifiers()) {
                        List<TicketItemModifier> itemModifiers = item.getTicketItemModifiers();
                        for (int j = 0; j < itemModifiers.size(); j++) {
                            TicketItemModifier itemModifier = itemModifiers.get(j);

                            // Modifiers print their trimmed name and unit price after an asterisk,
                            // all on the left, with no amount column.
                            printerXML.append("<t><l>*" + itemModifier.getName().trim() + "-@" + decimalFormat.format(itemModifier.getUnitPrice()) + "</l></t>");
                        }
                    }

                    List<TicketItemDiscount> disc = item.getDiscounts();
                    if (disc != null && disc.size() > 0) {
                        for (TicketItemDiscount d : disc) {
                            Double amount = d.getAmount();
                            String discountName = d.getNameDisplay();
                            // A zero discount prints its name alone. Otherwise the amount is
                            // negated and formatted by NumberUtil.formatNumber, not by
                            // decimalFormat, so 1.5 is shown as a negative value.
                            if (amount == 0d) {
                                printerXML.append("<t><l>" + discountName + "</l></t>");
                            } else {
                                printerXML.append("<t><l>" + discountName + "</l><r>" + NumberUtil.formatNumber(-amount) + "</r></t>");
                            }
                        }
                    }
                }
            }

            printerXML.append("<lf/>");
            printerXML.append("<t>---------------------------------</t>");
            printerXML.append("<lf/>");
            printerXML.append("<t><l>Subtotal $</l><r>" + decimalFormat.format(subtotal) + "</r></t>");
            printerXML.append("<lf/>");
            // The discount, tips, fee and void lines each appear only when their amount applies.
            // Subtotal, tax, total, paid and due always print.
            if (ticket.getDiscountAmount() > 0d) {
                printerXML.append("<t><l>Discount $</l><r>" + decimalFormat.format(ticket.getDiscountAmount()) + "</r></t>");
                printerXML.append("<lf/>");
            }
            printerXML.append("<t><l>Tax $</l><r>" + decimalFormat.format(ticket.getTaxAmount()) + "</r></t>");
            printerXML.append("<lf/>");
            if (ticket.hasGratuity()) {
                printerXML.append("<t><l>Tips $</l><r>" + decimalFormat.format(ticket.getGratuityAmount()) + "</r></t>");
                printerXML.append("<lf/>");
            }
            if (ticket.getFeeAmount() > 0) {
                printerXML.append("<t><l>Fee  $</l><r>" + decimalFormat.format(ticket.getFeeAmount()) + "</r></t>");
                printerXML.append("<lf/>");
            }
            printerXML.append("<t>---------------------------------</t>");
            printerXML.append("<t><l>Total $</l><r>" + decimalFormat.format(ticket.getTotalAmount()) + "</r></t>");
            printerXML.append("<lf/>");
            printerXML.append("<t><l>Paid $</l><r>" + decimalFormat.format(ticket.getPaidAmount()) + "</r></t>");
            printerXML.append("<lf/>");
            if (ticket.getRefundAmount() > 0d) {
                printerXML.append("<t><l>Void Amount  $</l><r>" + decimalFormat.format(ticket.getRefundAmount()) + "</r></t>");
                printerXML.append("<lf/>");
            }
            printerXML.append("<t><l>Due $</l><r>" + decimalFormat.format(ticket.getDueAmount()) + "</r></t>");
            printerXML.append("<lf/>");
            printerXML.append("<lf/>");
            printerXML.append("<lf/>");

            Set<PosTransaction> transactions = ticket.getTransactions();
            if (transactions != null && !transactions.isEmpty()) {
                String currencySymbol = CurrencyUtil.getCurrencySymbol();
                // Settlements list each transaction on the ticket with its payment type and an
                // amount prefixed by the currency symbol.
                printerXML.append("<t><l></l><r>Settlements</r></t>");
                printerXML.append("<lf/>");
                double sum = 0;
                for (PosTransaction transaction : transactions) {
                    // The sum collects refunds and voided transactions. A voided 20.00 payment
                    // plus a 5.00 refund gives 25.00.
                    boolean refund = transaction instanceof RefundTransaction;
                    if (refund || transaction.isVoided()) {
                        sum += transaction.getAmount();
                    }
                    // Refund amounts are printed negated. A voided payment keeps its positive
                    // amount in its own row.
                    printerXML.append("<t><l>" + transaction.getPaymentType() + "</l><r>" + currencySymbol + decimalFormat.format(refund ? -transaction.getAmount() : transaction.getAmount()) + "</r></t>");
                    printerXML.append("<lf/>");
                }
                // Whether the total line prints depends on the ticket's refund amount, not on the
                // sum. If transactions are voided but the refund amount is zero, no total line is
                // printed.
                if (ticket.getRefundAmount() > 0) {
                    printerXML.append("<lf/>");
                    printerXML.append("<lf/>");
                    printerXML.append("<t><l>Total Void/Refund</l><r>" + currencySymbol + decimalFormat.format(sum) + "</r></t>");
                    printerXML.append("<lf/>");
                    printerXML.append("<lf/>");
                    printerXML.append("<lf/>");
                }
            }
            // Only a CreditCardTransaction gets the Tips/Total/Sign lines, when printTipsBlock is
            // set, and the card response properties. A null transaction or any other type gets
            // neither.
            boolean creditdebit = posTransaction instanceof CreditCardTransaction;
            if (printTipsBlock && creditdebit) {
                getTipsBlock(printerXML);
            }
            if (creditdebit) {
                getTransactionProperties(posTransaction, printerXML, footerMd);
            }

            // The end marker goes inside the printer element. The request element is closed after
            // the scoped block so the document is well-formed.
            endReport(printerXML);
            printerXML.append("</printer>");
        }
        printerXML.append("</request>");
        return printerXML.toString();
    }

    /**
     * Splits the item name into 17-character chunks. A 40-character name gives chunks of 17, 17
     * and 6. The first chunk carries the quantity prefix with no amount, and the second and third
     * each carry the subtotal. A name of 17 or fewer characters, including an empty one, skips
     * splitting and prints one row with prefix and subtotal.
     */
    private void doSplitName(NumberFormat decimalFormat, StringBuilder printerXML, TicketItem item, String unitDisplay) {
        String nameSubitem = item.getNameDisplay();

        int nameLen = nameSubitem.length();
        int splitLen = 17;
        String sub = "";
        boolean printed = false;
        for (int i = 0; i < nameLen; i += splitLen) {
            if (nameLen > splitLen) {
                sub = nameSubitem.substring(i, Math.min(i + splitLen, nameSubitem.length()));
                printerXML.append(getDisplaySubItem(item, unitDisplay, sub, printed));
                printed = true;
            } else {
                sub = nameSubitem;
            }
        }
        // Comes after the split rows but before the single-line row, so a short name sits below a
        // blank line.
        printerXML.append("<lf/>");

        if (!printed) {
            printerXML.append("<t><l>" + unitDisplay + " " + sub + "</l><r>" + decimalFormat.format(item.getSubtotalAmount()) + "</r></t>");
        }
    }


    /**
     * The kitchen slip has no store header, prices or totals. Each item shows its quantity,
     * followed by cooking instructions and then modifiers with their quantities.
     */
    private String populateKitchenReceipt(Ticket ticket, List<TicketItem> printedItems, String authKey, String registerId, String footerMd) {

        NumberFormat decimalFormat = new DecimalFormat("0.00");
        DateFormat dataFormat = new SimpleDateFormat("M/d/yy,hh:mm a");
        Date date = new Date();

        StringBuilder printerXML = new StringBuilder();
        printerXML.append("<request>");
        printerXML.append("<AuthKey>" + authKey + "</AuthKey>");
        printerXML.append("<RegisterId>" + registerId + "</RegisterId>");

        printerXML.append("<printer width=\"48\">");

        printerXML.append("<t><c>------*** ORDER ***-------</c></t>");
        if (ticket.getTokenNo() != 0) {
            printerXML.append("<t><c>TOKEN # " + ticket.getTokenNo() + "</c></t>");
        }
        printerXML.append("<t>---------------------------------</t>");
        printerXML.append("<lf/>");
        printerXML.append("<t>*" + ticket.getOrderType().getName() + "*</t>");
        printerXML.append("<lf/>");
        Terminal terminal = ticket.getTerminal();
        if (terminal == null) {
            terminal = OroApplication.getInstance().getTerminal();
        }
        printerXML.append("<t>Terminal: " + terminal.getId() + "</t>");
        printerXML.append("<lf/>");
        printerXML.append(String.format("<t>CHK: %s</t>", ticket.getId()));
        printerXML.append("<lf/>");
        // Shows the owner's ID and first name, where the payment receipt shows the full name.
        printerXML.append("<t>Server: " + ticket.getOwner().getId() + "/" + ticket.getOwner().getFirstName() + "</t>");
        printerXML.append("<lf/>");
        printerXML.append("<t>Printed:" + dataFormat.format(date) + "</t>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<t>---------------------------------</t>");
        printerXML.append("<lf/>");
        printerXML.append("<t><l>ITEM</l><r>QTY</r></t>");
        printerXML.append("<t>---------------------------------</t>");
        // The ticket picks the printable items using the already-printed list it is given.
        List<TicketItem> printItems = ticket.getKitchenPrintableItems(printedItems);
        for (int i = 0; i < printItems.size(); i++) {
            TicketItem item = printItems.get(i);
            String unitDisplay = item.getItemQuantityDisplay();
            // Only "1" is hidden here, so a quantity of -1 still prints as a prefix, unlike on the
            // payment receipt.
            if (unitDisplay.equals("1")) {
                unitDisplay = "";
            }
            double subtotal = item.getSubtotalAmount();
            double totalAmont = item.getTotalAmount();
            String nameSubitem = item.getNameDisplay(false);
            int nameLen = nameSubitem.length();
            int splitLen = 17;
            String sub = "";
            boolean printed = false;
            // Splits names the same way as doSplitName, but the right column holds quantity. Split
            // rows format it with two decimals, so 2 shows as "2.00", while the single-line row
            // uses NumberUtil.trimDecilamIfNotNeeded.
            for (int j = 0; j < nameLen; j += splitLen) {
                if (nameLen > splitLen) {
                    sub = nameSubitem.substring(j, Math.min(j + splitLen, nameSubitem.length()));
                    printerXML.append(getDisplaySubItemQuantity(item, unitDisplay, sub, printed));
                    printed = true;
                } else {
                    sub = nameSubitem;
                }
            }
            printerXML.append("<lf/>");
            if (!printed) {
                printerXML.append("<t><l>" + unitDisplay + " " + sub + "</l><r>" + NumberUtil.trimDecilamIfNotNeeded(item.getQuantity()) + "</r></t>");
            }
            // Cooking instructions print before modifiers. Both are listed under the item row they
            // belong to.
            List<TicketItemCookingInstruction> instructions = item.getCookingInstructions();
            if (instructions != null && instructions.size() > 0) {
                for (int j = 0; j < instructions.size(); j++) {
                    TicketItemCookingInstruction d = instructions.get(j);

                    printerXML.append("<t><l>" + d.getNameDisplay() + "</l><r></r></t>");
                }
            }
            if (item.isHasModifiers()) {
                List<TicketItemModifier> itemModifiers = item.getTicketItemModifiers();
                for (int j = 0; j < itemModifiers.size(); j++) {
                    TicketItemModifier itemModifier = itemModifiers.get(j);

                    printerXML.append("<t><l>" + itemModifier.getNameDisplay(true) + "</l><r>" + NumberUtil.trimDecilamIfNotNeeded(itemModifier.getItemQuantity()) + "</r></t>");
                }
            }
        }

        printerXML.append("<lf/>");
        printerXML.append("<t>---------------------------------</t>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");

        endReport(printerXML);

        printerXML.append("</printer>");
        printerXML.append("</request>");

        return printerXML.toString();
    }

    /**
     * Adds the card response fields in a fixed order, leaving out any the transaction lacks. Then
     * it centers the footer label, such as "MERCHANT COPY", or prints an empty centered line when
     * the label is blank.
     */
    private void getTransactionProperties(PosTransaction transaction, StringBuilder printerXML, String footerMd) {

        if (transaction instanceof CreditCardTransaction || transaction instanceof DebitCardTransaction) {

            printerXML.append("<lf/>");

            printProperty(printerXML, transaction, "ResponseMessage", "Resp");
            printProperty(printerXML, transaction, "AuthenticationCode", "Code");
            printProperty(printerXML, transaction, "PNRef", "Ref");
            printProperty(printerXML, transaction, "AppName", "App Name");
            printProperty(printerXML, transaction, "AID", "AID");
            printProperty(printerXML, transaction, "TVR", "TVR");
            printProperty(printerXML, transaction, "InvNum", "Inv");
            printProperty(printerXML, transaction, "BatchNum", "Batch");


            printerXML.append("<lf/>");
            printerXML.append("<lf/>");

            printerXML.append("<lf/>");

            printerXML.append("<t><c>" + footerMd + "</c></t>");

            printerXML.append("<lf/>");
        }
    }

    private void printProperty(StringBuilder printerXML, PosTransaction transaction, String propertyName, String title) {
        // A missing property produces no line at all, rather than an empty "Resp:" style row.
        String property = transaction.getProperty(propertyName);
        if (property == null) {
            return;
        }
        printerXML.append("<t><l>" + title + ":</l><r>" + property + "</r></t>");
        printerXML.append("<lf/>");
    }

    /**
     * Both receipt builders close with this helper: a centered "---" marker followed by nine line
     * feeds.
     */
    private void endReport(StringBuilder printerXML) {
        printerXML.append("<t><c>---</c></t>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
    }

    /**
     * Prints nothing when the store name is empty, even if address fields are filled. Each address
     * part, zip code and telephone line is added only when non-empty, and the telephone is set
     * apart by a blank line.
     */
    private void populateHeader(StringBuilder printerXML) {
        Store store = OroApplication.getInstance().getStore();
        if (StringUtils.isNotEmpty(store.getName())) {
            printerXML.append(String.format("<t><c>%s</c></t>", store.getName()));
            if (StringUtils.isNotEmpty(store.getAddressLine1())) {
                printerXML.append(String.format("<t><c>%s</c></t>", store.getAddressLine1()));
            }
            if (StringUtils.isNotEmpty(store.getAddressLine2())) {
                printerXML.append(String.format("<t><c>%s</c></t>", store.getAddressLine2()));
            }
            if (StringUtils.isNotEmpty(store.getAddressLine3())) {
                printerXML.append(String.format("<t><c>%s</c></t>", store.getAddressLine3()));
            }
            if (StringUtils.isNotEmpty(store.getZipCode())) {
                printerXML.append(String.format("<t><c>%s</c></t>", store.getZipCode()));
            }
            if (StringUtils.isNotEmpty(store.getTelephone())) {
                printerXML.append("<lf/>");
                printerXML.append(String.format("<t><c>%s</c></t>", store.getTelephone()));
            }
            printerXML.append("<lf/>");
            printerXML.append("<lf/>");
        }
    }

    /**
     * On the first chunk, printed is false, so the row gets the quantity prefix and an empty right
     * column. Later chunks drop the prefix and repeat the subtotal.
     */
    private String getDisplaySubItem(TicketItem item, String title, String sub, boolean printed) {
        NumberFormat decimalFormat = new DecimalFormat("0.00");
        return "<t><l>" + (printed ? "" : title) + " " + sub + "</l><r>" + (printed ? decimalFormat.format(item.getSubtotalAmount()) : "") + "</r></t>";
    }

    /**
     * Same rule as getDisplaySubItem, but later chunks show the item quantity with two decimals
     * instead of the subtotal.
     */
    private String getDisplaySubItemQuantity(TicketItem item, String title, String sub, boolean printed) {
        NumberFormat decimalFormat = new DecimalFormat("0.00");
        return "<t><l>" + (printed ? "" : title) + " " + sub + "</l><r>" + (printed ? decimalFormat.format(item.getQuantity()) : "") + "</r></t>";
    }

    /**
     * Prints labeled Tips, Total and Sign rules with blank lines between them, leaving room for
     * amounts and a signature to be written on the printed slip.
     */
    private void getTipsBlock(StringBuilder printerXML) {
        printerXML.append("<t>Tips: </t>");
        printerXML.append("<lf/>");
        printerXML.append("<t>---------------------------------</t>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<t>Total: </t>");
        printerXML.append("<lf/>");
        printerXML.append("<t>---------------------------------</t>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<lf/>");
        printerXML.append("<t>Sign: </t>");
        printerXML.append("<lf/>");
        printerXML.append("<t>---------------------------------</t>");
        printerXML.append("<lf/>");
    }

    /**
     * Passes a null transaction, so under the rule in populatePaymentReceipt no tips block or card
     * lines are added. Any exception from the print is caught and discarded, so callers get no
     * failure signal.
     */
    public void printTicketWithTipsBlock(Ticket ticket) {
        try {
            doPrintTicket(ticket, null, "", true);
        } catch (Exception ignore) {
        }
    }
}
