/*
 * Builds an HTML order-confirmation email for a ticket and sends it to the ticket's customer.
 * `doMailOrderTicket` asks `getOrderMailText` for the body, which fills a parameter map from the
 * ticket, the store, the line items and the payment transactions. It then merges that map into a
 * Velocity template. Card details go through `getCardInformation`, which builds a small HTML
 * block. A failed merge yields null, and no mail is sent.
 */
package com.pelbeno.siiopa.service;

import android.content.Context;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.velocity.VelocityUtil;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;

public class OrderEmailService extends MailService {

    /**
     * Uses the application's current context for the subject resource, and the customer's email as
     * recipient. Returns false when the body could not be rendered, otherwise whatever
     * `MailService.sendMail` reports.
     */
    public boolean doMailOrderTicket(Ticket ticket) {
        Context context = OroApplication.getInstance().getCurrentContext();
        String subject = context.getString(R.string.transactionCmp_mail_title);
        String text = getOrderMailText(ticket, context);
        if (text == null) {
            return false;
        }

        return MailService.sendMail(ticket.getCustomer().getEmail(), subject, text);
    }

    /**
     * Every value the template reads comes from the `params` map built here. Display amounts are
     * the currency symbol joined to the raw amount's string form, while the `...Number` keys hold
     * `NumberUtil.round` results for the same amounts.
     */
    private String getOrderMailText(Ticket ticket, Context context) {
        String currencySymbol = CurrencyUtil.getCurrencySymbol();
        StringWriter writer = new StringWriter();

        Map<String, Object> params = new HashMap();
        VelocityEngine velocityEngine = VelocityUtil.getVelocityEngine();

        // Pattern yields text like "Mon, 3 Jun 2024 14:05 PM"; HH is 24-hour, so the AM/PM marker
        // repeats what the hour already shows.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm a");
        String orderSubmissionDate = dateFormatter.format(ticket.getCreateDate());
        params.put("emailId", ticket.getCustomer().getName());
        params.put("storName", OroApplication.getInstance().getStore().getName());
        params.put("subTotalAmount",currencySymbol +ticket.getSubtotalAmount());
        params.put("totalTax", currencySymbol + ticket.getTaxAmount());
        params.put("totalTaxNumber", NumberUtil.round(ticket.getTaxAmount()));
        params.put("deliveryCharge", currencySymbol +ticket.getDeliveryCharge());
        params.put("deliveryChargeNumber", NumberUtil.round(ticket.getDeliveryCharge()));
        params.put("totalAmount",currencySymbol +ticket.getTotalAmountWithTips());
        params.put("dueAmount",currencySymbol +ticket.getDueAmount());
        params.put("totalTips","" + currencySymbol +ticket.getGratuityAmount());
        params.put("totalTipsNumber", NumberUtil.round(ticket.getGratuityAmount()));
        params.put("ticketId", ticket.getId());
        params.put("discountAmountNumber", NumberUtil.round(ticket.getDiscountAmount()));
        params.put("discountAmount", currencySymbol +ticket.getDiscountAmount());
        params.put("orderSubmissionDate", orderSubmissionDate);


        // Item rows are pre-rendered as HTML table rows and passed to the template as one string
        // under "itemsFromTemlate". A null or empty item list gives an empty string.
        List<TicketItem> itemList = ticket.getTicketItems();
        StringBuilder builder=new StringBuilder("");
        if(itemList!=null && itemList.size()>0){
            for(TicketItem item:itemList){
                StringBuilder buildItem=new StringBuilder("<tr>");
                String itemName = item.getNameDisplay();
                // Multi-line display names keep their line breaks in HTML by turning each newline
                // into a br tag.
                itemName = itemName.replaceAll("\n", "<br/>");
                buildItem.append("<td>");
                buildItem.append(itemName);
                buildItem.append("</td>");
                buildItem.append("<td style='text-align: right; vertical-align: top;'>");
                buildItem.append(currencySymbol + item.getSubTotalAmountDisplay());
                buildItem.append("</td>");
                buildItem.append("</tr>"); 
              
                // Modifiers and cooking instructions follow their item as extra rows with an empty
                // price cell, so they line up under the item name.
                List<TicketItemModifier> itemmodiferList = item.getTicketItemModifiers();
                
                 if(itemmodiferList!=null && itemmodiferList.size()>0){
    				 for(TicketItemModifier imodifier:itemmodiferList){
    				
                      buildItem.append("<tr><td>"+imodifier.getNameDisplay()+"</td><td></td></tr>");
                  } 
                 }
                  
                 List<TicketItemCookingInstruction> instructionList = item.getCookingInstructions();

                 if(instructionList!=null && instructionList.size()>0){
                	 for(TicketItemCookingInstruction instruction:instructionList){
                		 buildItem.append("<tr><td>"+instruction.getNameDisplay()+"</td><td></td></tr>");
                     }
                 }
             
                 builder.append(buildItem.toString());
            
            }
        }
        
        params.put("itemsFromTemlate",builder.toString());


        // The payment keys are overwritten on each pass, so with several transactions the last one
        // in the set's iteration order decides paymentStatus and paymentType. `cardPayment` and
        // the card fields are set only when a credit or debit transaction is present. A cash
        // transaction after a card one still leaves those card fields in the map.
        Set<PosTransaction> transactions = ticket.getTransactions();
        for(PosTransaction transaction : transactions) {
            if(transaction != null) {
                if(transaction instanceof CreditCardTransaction ||
                        transaction instanceof DebitCardTransaction) {
                    params.put("cardPayment", true);
                    params.put("cardAmountNumber", NumberUtil.round(transaction.getAmount()));
                    params.put("cardAmount", currencySymbol +NumberUtil.formatNumber(transaction.getAmount()));
                    params.put("cardInformation", getCardInformation(transaction));
                    params.put("paymentStatus", "paid");
                    params.put("paymentType", "credit card");
                } else {
                    params.put("paymentStatus", "paid");
                    params.put("paymentType", "Cash");
                }
            }
        }

        // With no transactions at all, the order is presented as cash on delivery for both status
        // and type.
        if(transactions.size()==0){
            params.put("paymentStatus", "Cash on delivery");
            params.put("paymentType", "Cash on delivery");
        }

        // On any rendering error the exception is logged and null is returned, which
        // `doMailOrderTicket` turns into false.
        try {
            Template template = velocityEngine.getTemplate("customer-order-details-email-template.vm");
            VelocityContext velocityContext = new VelocityContext(params);
            template.merge(velocityContext, writer);
        } catch (Exception e) {
            Velocity.getLog();
            PosLog.error(OrderEmailService.class, e);
            return null;
        }

        return writer.toString();
    }

    /**
     * Starts with just the heading, then appends one br-separated line per non-null card field.
     * The type line appears only when a card type is set. For a card number ending in 5678 the
     * account line reads "Acct: *** *** ***5678". Any exception is logged, and the text built up
     * to that point is returned.
     */
    private static String getCardInformation(PosTransaction transaction) {
        String paymentCardInfo = "<b>Payment card information:</b>";
        try {
            if (transaction.getCardType() != null) {
                paymentCardInfo = "<b>Payment card information:</b><br>" +
                        "Type: " + transaction.getCardType();
            }
            String cardNumber = transaction.getCardNumber();
            if (cardNumber != null) {
                String last4 = cardNumber.substring(cardNumber.length()-4, cardNumber.length());
                paymentCardInfo += "<br>Acct: *** *** ***" + last4;
            }
            if (transaction.getCardHolderName() != null) {
                paymentCardInfo += "<br>Card holder: " + transaction.getCardHolderName();
            }
            if (transaction.getCardTransactionId() != null) {
                paymentCardInfo += "<br>Trans id: " + transaction.getCardTransactionId();
            }
            if (transaction.getCardAuthCode()!= null) {
                paymentCardInfo += "<br>Approval: " + transaction.getCardAuthCode();
            }
        } catch (Exception ex) {
            PosLog.error(MailService.class, ex);
        }
        return paymentCardInfo;
    }

}
