/*
 * Marks a ticket's pending kitchen items as sent, and can save the result. onReceive ignores
 * intents that carry a true "updateData" extra and otherwise calls sentToKitchen with saving on.
 * sentToKitchen loads the ticket named by the "ticketId" extra and flags the chosen items, their
 * modifiers and their cooking instructions as printed to kitchen. It then prices and saves the
 * ticket, and copies the saved version onto OrderController's current ticket.
 */
package com.pelbeno.siiopa.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KitchenSentMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.pelbeno.android.kds.UPDATE_VIEW";

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent != null && intent.getBooleanExtra("updateData", false)) {
			return;
		}
		else {
			sentToKitchen(context, intent, true);
		}
	}

	/**
	 * Returns null when the id is empty, when no ticket loads, or when saving throws; otherwise it
	 * returns the updated ticket.
	 */
	public Ticket sentToKitchen(Context context, Intent intent, boolean save) {
		String ticketId = intent.getStringExtra("ticketId");
		Ticket ticket = null;
		if (StringUtils.isNotEmpty(ticketId)) {
			TicketDAO ticketDAO = TicketDAO.getInstance();
			ticket = ticketDAO.loadFullTicketById(ticketId);
		}

		if (ticket == null) {
			return null;
		}
		// An absent or empty "ticketItemIds" list sends every eligible item. A non-empty list
		// limits sending to the listed ids: with ["a"] and eligible items a and b, only a is
		// flagged.
		ArrayList<String> arrayList = intent.getStringArrayListExtra("ticketItemIds");
		if (arrayList == null) {
			arrayList = new ArrayList<>();
		}
		for (TicketItem ticketItem : ticket.getTicketItems()) {
			// Only items meant for the kitchen and not yet printed are touched, so items already
			// sent keep their state.
			if (ticketItem.isShouldPrintToKitchen() && !ticketItem.isPrintedToKitchen()) {
				if (arrayList.size() <= 0 || arrayList.contains(ticketItem.getId())) {

					ticketItem.setPrintedToKitchen(true);
					// An existing kitchen status is kept; only an empty status becomes WAITING.
					if (StringUtils.isEmpty(ticketItem.getKitchenStatus())) {
						ticketItem.setKitchenStatusValue(KitchenStatus.WAITING);
					}

					List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();
					if (ticketItemModifiers != null) {
						for (TicketItemModifier modifier : ticketItemModifiers) {
							modifier.setPrintedToKitchen(true);
						}
					}

					List<TicketItemCookingInstruction> cookingInstructions = ticketItem.getCookingInstructions();
					if (cookingInstructions != null) {
						for (TicketItemCookingInstruction instruction : cookingInstructions) {
							instruction.setPrintedToKitchen(true);
						}
						ticketItem.buildCoookingInstructions();
					}
				}
			}
		}

		// With save false, the ticket comes back changed in memory only and nothing is priced or
		// stored.
		if (!save) {
			return ticket;
		}

		try {
			ticket.calculatePrice();
			TicketDAO.getInstance().saveOrUpdateTicket(ticket);
			// Keeps the version held by OrderController's current ticket equal to the just-saved
			// ticket's version.
			OrderController.getTicket().setVersion(ticket.getVersion());
			Toast.makeText(context, "Done.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// A failure while pricing, saving or syncing the version is logged and returns null,
			// but the item flags already set on the loaded ticket stay set.
			PosLog.error(getClass(), e);
			return null;
		}
		return ticket;
	}
}
