/*
 * Flattens a ticket into an ordered map of display rows keyed "0", "1", ..., and stamps each row
 * object's tableRowNum with its key. Public overloads choose which rows appear (modifiers, item
 * discounts, cooking instructions, voided items, and a fourPrinter filter on modifiers), and every
 * one ends in the private seven-argument method. Each item is followed by its modifiers, then its
 * item discounts, then its cooking instructions, and ticket-level discounts come after the last
 * item. The map is cleared first, and a LinkedHashMap keeps the row order.
 */
package com.pelbeno.siiopa.ui.views.order;

import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketItemRowCreator {

    /**
     * Includes modifiers, cooking instructions and item discounts, and keeps voided items that
     * have no voidedItemId.
     */
    public static void calculateTicketRows(Ticket ticket, Map<String, ITicketItem> tableRows) {
        calculateTicketRows(ticket, tableRows, true, true, true);
    }

    /**
     * The flag is forwarded as insertVoidItems, with modifiers, cooking instructions and item
     * discounts all off. With false, as OrderController passes, rows hold only non-voided items
     * and ticket-level discounts.
     */
    public static void calculateTicketRows(Ticket ticket, Map<String, ITicketItem> tableRows, boolean reverseOrder) {
        calculateTicketRows(ticket, tableRows, false, false, false, reverseOrder);
    }

    /**
     * Turns on modifiers and item discounts, keeps voided items without a voidedItemId, and passes
     * fourPrinter through to filter modifiers.
     */
    public static void calculateTicketRows(Ticket ticket, Map<String, ITicketItem> tableRows, boolean fourPrinter, boolean includeCookingInstructions) {
        calculateTicketRows(ticket, tableRows, true, includeCookingInstructions, true, true, fourPrinter);
    }

    /**
     * Keeps voided items that have no voidedItemId.
     */
    public static void calculateTicketRows(Ticket ticket, Map<String, ITicketItem> tableRows, boolean includeModifiers,
                                           boolean includeCookingInstructions, boolean includeDiscounts) {
        calculateTicketRows(ticket, tableRows, includeModifiers, includeCookingInstructions, includeDiscounts, true);
    }


    public static void calculateTicketRows(Ticket ticket, Map<String, ITicketItem> tableRows, boolean includeModifiers,
                                           boolean includeCookingInstructions, boolean includeDiscounts, boolean insertVoidItems) {
        calculateTicketRows(ticket, tableRows, includeModifiers, includeCookingInstructions, includeDiscounts, insertVoidItems, false);
    }

    private static void calculateTicketRows(Ticket ticket, Map<String, ITicketItem> tableRows, boolean includeModifiers,
                                            boolean includeCookingInstructions, boolean includeDiscounts, boolean insertVoidItems,
                                            boolean fourPrinter) {

        // Cleared first, so even a null ticket or a null item list leaves an empty map rather than
        // stale rows.
        tableRows.clear();
        if (ticket == null || ticket.getTicketItems() == null)
            return;

        int index = 0;
        for (TicketItem ticketItem : ticket.getTicketItems()) {
            // A voided item is skipped when it has a voidedItemId, and always when insertVoidItems
            // is false.
            if (ticketItem.isVoided()) {
                if (ticketItem.getVoidedItemId() != null || !insertVoidItems) {
                    continue;
                }
            }
            // Row number and key hold the same value; OrderController.delete relies on this match.
            ticketItem.setTableRowNum(index);
            tableRows.put(String.valueOf(index), ticketItem);
            index++;
            // Child rows follow their item in this order: modifiers, item discounts, cooking
            // instructions.
            if (includeModifiers) {
                index = includeModifiers(ticketItem, tableRows, index, fourPrinter);
            }
            if (includeDiscounts) {
                index = includeDiscounts(ticketItem, tableRows, index);
            }

            if (includeCookingInstructions) {
                index = includeCookintInstructions(ticketItem, tableRows, index);
            }
            // Runs after every item with its return value ignored, so discount rows are rewritten
            // after each item and the next item overwrites the first of them. Example: items A and
            // B with one discount D give 0:A, 1:D, then 1:B, 2:D, ending 0:A, 1:B, 2:D. With no
            // items, no discount row is produced.
            includeTicketDiscount(ticket, tableRows, index);
        }
    }


    /**
     * Discounts of type 2 are skipped without using an index; each kept discount takes the next
     * row.
     */
    private static int includeTicketDiscount(Ticket ticket, Map<String, ITicketItem> tableRows, int index) {
        List<TicketDiscount> ticketDiscounts = ticket.getDiscounts();
        if (ticketDiscounts != null) {
            for (TicketDiscount ticketDiscount : ticketDiscounts) {
                if (ticketDiscount.getType().intValue() == 2) {
                    continue;
                }

                ticketDiscount.setTableRowNum(index);
                tableRows.put(String.valueOf(index), ticketDiscount);
                index++;
            }
        }
        return index;
    }

    /**
     * Every cooking instruction gets a row, in list order.
     */
    private static int includeCookintInstructions(TicketItem ticketItem, Map<String, ITicketItem> tableRows, int index) {
        List<TicketItemCookingInstruction> cookingInstructions = ticketItem.getCookingInstructions();
        if (cookingInstructions != null) {
            for (TicketItemCookingInstruction cookingInstruction : cookingInstructions) {
                cookingInstruction.setTableRowNum(index);
                tableRows.put(String.valueOf(index), cookingInstruction);
                index++;
            }
        }
        return index;
    }

    /**
     * Item discounts of type 2 are skipped, the same way as ticket discounts.
     */
    private static int includeDiscounts(TicketItem ticketItem, Map<String, ITicketItem> tableRows, int index) {
        List<TicketItemDiscount> itemDiscounts = ticketItem.getDiscounts();
        if (itemDiscounts != null) {
            for (TicketItemDiscount itemDiscount : itemDiscounts) {
                if (itemDiscount.getType().intValue() == 2) {
                    continue;
                }

                itemDiscount.setTableRowNum(index);
                tableRows.put(String.valueOf(index), itemDiscount);
                index++;
            }
        }
        return index;
    }

    private static int includeModifiers(TicketItem ticketItem, Map<String, ITicketItem> tableRows, int index, boolean fourPrinter) {
        List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
        if (ticketItemModifiers != null && ticketItemModifiers.size() > 0) {
            for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
                // With fourPrinter, modifiers already printed or not meant for the kitchen are
                // skipped; only the four-printer overload passes true.
                if (fourPrinter && (ticketItemModifier.isPrintedToKitchen() || !ticketItemModifier.isShouldPrintToKitchen())) {
                    continue;
                }
                ticketItemModifier.setTableRowNum(index);
                tableRows.put(String.valueOf(index), ticketItemModifier);
                index++;
            }
        }
        return index;
    }

    /**
     * Same as passing false: item and ticket discounts, but no modifiers, no cooking instructions
     * and no voided items.
     */
    public static List<ITicketItem> calculateTicketRows(Ticket ticket) {
        return calculateTicketRows(ticket, false);
    }

    //rows without modifiers or cooking instructions
    public static List<ITicketItem> calculateTicketRows(Ticket ticket, boolean displayModifiersOnSeparateRow) {
        // Built in a private map, so a caller's shared row map is left alone, but the tableRowNum
        // values on the row objects are still restamped.
        Map<String, ITicketItem> customerTableRows = new LinkedHashMap<>();
        calculateTicketRows(ticket, customerTableRows, false, false, true, false);
        return new ArrayList<>(customerTableRows.values());
    }

}
