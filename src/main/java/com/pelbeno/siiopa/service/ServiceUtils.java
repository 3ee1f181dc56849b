/*
 * Serializes point-of-sale data into JSON envelopes for other devices, and applies incoming JSON
 * notifications to the local database. Outgoing messages are built as PosResponse objects tagged
 * with a request name. Links back to parent objects are nulled first on the caller's own objects,
 * so Gson walks a flatter graph. Several of the same request names are what
 * convertRequestToObjectAndSave dispatches on when a message arrives. Incoming tickets have their
 * top-level modifier list regrouped by ticket item id, are merged with any stored copy, repriced
 * and saved, and open screens are then told through a broadcast or the application. The remaining
 * helpers rebuild concrete transaction, shift and ticket item subclasses from generic parsed
 * objects by copying instance fields through reflection.
 */
package com.pelbeno.siiopa.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.SwitchboardViewActivity;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.CashDropTransaction;
import com.pelbeno.siiopa.model.CashTransaction;
import com.pelbeno.siiopa.model.ComboTicketItem;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.CustomPaymentTransaction;
import com.pelbeno.siiopa.model.CustomerAccountTransaction;
import com.pelbeno.siiopa.model.DayPart;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.Department;
import com.pelbeno.siiopa.model.GiftCertificateTransaction;
import com.pelbeno.siiopa.model.InventoryTransaction;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.KitchenTicketItem;
import com.pelbeno.siiopa.model.MenuShift;
import com.pelbeno.siiopa.model.ModifiableTicketItem;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.PayOutTransaction;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.PriceShift;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.ReversalTransaction;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.VoidTransaction;
import com.pelbeno.siiopa.model.dao.CashDrawerDAO;
import com.pelbeno.siiopa.model.dao.KitchenTicketDAO;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.model.util.JsonBeanFieldExcluder;
import com.pelbeno.siiopa.model.util.TerminalUtil;
import com.pelbeno.siiopa.sync.DataDownloader;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtils {

	/**
	 * Pattern handed to Gson's setDateFormat in getGsonBuilder; java.util.Date values go through
	 * the UtcDateAdapter registered there, which Gson consults ahead of its built-in date
	 * handling.
	 */
	public static final String GSON_PARSING_DATE_FORMAT = "MMM dd, yyyy HH:mm:ss.SSSZ";

	/**
	 * Serializes a whole response envelope, passing MenuShift, TicketItemCookingInstruction and
	 * Department to JsonBeanFieldExcluder. Null input and any serialization failure both give an
	 * empty string. The failure is only logged, so the declared exception never leaves here and
	 * callers must treat "" as nothing to send.
	 */
	public static String getAsJsonString(PosResponse response) throws Exception {
		if (response == null) {
			return "";
		}
		try {
			Class[] excludeTypes= new Class[] { MenuShift.class, TicketItemCookingInstruction.class, Department.class };
			Gson gson = getGsonBuilder().setExclusionStrategies(new JsonBeanFieldExcluder(excludeTypes) ).create();
			return gson.toJson(response);
		} catch (Exception e) {
			PosLog.error(ServiceUtils.class, e);
		}
		return "";
	}

	/**
	 * No-argument form, which always passes false for date conversion.
	 */
	public static GsonBuilder getGsonBuilder() {
		return getGsonBuilder(false);
	}

	/**
	 * needConvertDate is passed only to UtcDateAdapter. A new builder is made on each call, so
	 * callers can add their own exclusion strategies without affecting each other.
	 */
	public static GsonBuilder getGsonBuilder(boolean needConvertDate) {
		GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(GSON_PARSING_DATE_FORMAT);
		gsonBuilder.registerTypeAdapter(Date.class, new UtcDateAdapter(needConvertDate));
		return gsonBuilder;
	}

	/**
	 * Same as getAsJsonString but also excludes StoreSession and accepts any object;
	 * createPosResponse sends its envelope through here.
	 */
	public static String convertTicketsToJson(Object tickets) throws Exception {
		if (tickets == null) {
			return "";
		}
		try {
			Class[] excludeTypes= new Class[] { StoreSession.class, MenuShift.class, TicketItemCookingInstruction.class, Department.class };
			Gson gson = getGsonBuilder().setExclusionStrategies(new JsonBeanFieldExcluder(excludeTypes) ).create();
			return gson.toJson(tickets);
		} catch (Exception e) {
			PosLog.error(ServiceUtils.class, e);
		}
		return "";
	}

	/**
	 * Same body as convertTicketsToJson, taking any object.
	 */
	public static String convertObjectToJson(Object object) throws Exception {
		if (object == null) {
			return "";
		}
		try {
			Class[] excludeTypes= new Class[] { StoreSession.class, MenuShift.class, TicketItemCookingInstruction.class, Department.class };
			Gson gson = getGsonBuilder().setExclusionStrategies(new JsonBeanFieldExcluder(excludeTypes) ).create();
			return gson.toJson(object);
		} catch (Exception e) {
			PosLog.error(ServiceUtils.class, e);
		}
		return "";
	}

	/**
	 * Routes an incoming notification by its "request" string. It returns false for null input and
	 * for the modifier, modifierGroup and Menu Item cases, and the downloader's result for
	 * Terminal Deactivated. Everything else returns true, including an absent request (treated as
	 * "", falling to default), an unknown one, and any exception, which is logged rather than
	 * thrown.
	 */
	public static boolean convertRequestToObjectAndSave(Context context, JSONObject jsonObject) {
		if (jsonObject == null) {
			return false;
		}
		try {
			String request = "";
			if (jsonObject.has("request")) {
				request = jsonObject.getString("request");
			}
			DataDownloader downloader = DataDownloader.build(context);
			// Date conversion is switched off for every downloader branch; the ticket branch below
			// likewise passes false on its own.
			downloader.setConvertDate(false);
			switch (request) {

				// All three ticket notification kinds share one handler.
				case "Ticket Notification":
				case "Receipt Print Notification":
				case "Receipt & Kitchen Print Notification":
					convertAndSaveTickets(context, jsonObject, false);
					break;

				case "Cash Drawer Notification":
					convertAndSaveCashDrawers(context, jsonObject);
					break;

				case "modifier":
					downloader.downloadModifiers(jsonObject, DataProvider.get(context), false);
					return false;

				case "modifierGroup":
					downloader.downloadModifierGroups(jsonObject, DataProvider.get(context), false);
					return false;

				case "Menu Item":
					downloader.downloadMenuItems(jsonObject, DataProvider.get(context), false, true);
					return false;

				case "Shop Floor":
					downloader.saveOrUpdateSharedShopFloor(jsonObject, DataProvider.get(context));
					break;

				case "Table Notification":
					downloader.downloadShopTables(jsonObject, DataProvider.get(context));
					break;

				case "Kitchen Ticket Notification":
					downloader.updateKitchenStatusOnTicketItem(jsonObject, DataProvider.get(context));
					break;

				case "Terminal Deactivated":
					return downloader.deactiveTerminal(jsonObject, DataProvider.get(context));

				default:
					break;
			}
		} catch (Exception e) {
			PosLog.error(ServiceUtils.class, e);
		}
		return true;
	}

	/**
	 * For each drawer in "data" whose terminal id matches this device's terminal: the terminal's
	 * current drawer is cleared if it had one and the incoming drawer is closed. In every other
	 * case it is set to the incoming drawer, including a closed drawer arriving when none was
	 * current. The drawer row itself is saved whether or not it belongs to this terminal. A
	 * missing "data" key throws JSONException, which the dispatcher logs.
	 */
	private static void convertAndSaveCashDrawers(Context context, JSONObject jsonObject) throws Exception {
		DataProvider dataProvider = new DataProvider(context);
		JSONArray data = jsonObject.getJSONArray("data");
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonTicket = data.getJSONObject(i);
				Gson gson = getGsonBuilder().create();
				CashDrawer cashDrawer = gson.fromJson(jsonTicket.toString(), CashDrawer.class);
				if (cashDrawer != null) {
					Integer terminalId = cashDrawer.getTerminalId();
					Terminal terminal = OroApplication.getInstance().getTerminal();
					if (terminal.getId().intValue() == terminalId.intValue()) {
						if (StringUtils.isNotEmpty(terminal.getCurrentCashDrawerId()) && cashDrawer.isClosed()) {
							terminal.setCurrentCashDrawer(null);
							TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);
						}
						else {
							terminal.setCurrentCashDrawer(cashDrawer);
							TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);
						}
					}
					CashDrawerDAO.getInstance().saveOrUpdateCashDrawer(cashDrawer);
				}
			}
		}
	}

	/**
	 * Reads the ticket array from "tickets" when present, otherwise from "data"; if neither
	 * exists, getJSONArray throws before anything is saved. Screens are notified once after the
	 * whole batch. The returned count is the number of array entries, so an entry that Gson parses
	 * to null is counted but not saved.
	 */
	public static int convertAndSaveTickets(Context context, JSONObject jsonObject, boolean needConvertDate) throws Exception {
		DataProvider dataProvider = new DataProvider(context);
		JSONArray data;
		if (jsonObject.has("tickets"))
			data = jsonObject.getJSONArray("tickets");
		else
			data = jsonObject.getJSONArray("data");

		saveOrUpdateTickets(dataProvider, data, needConvertDate);
		notifyDataUpdated(context, null);
		if (data == null)
			return 0;

		return data.length();
	}

	/**
	 * Broadcasts the update action only while the switchboard or the floor view is in front; from
	 * any other screen nothing is sent. With a ticket, the broadcast carries its id as
	 * "updatedData"; for a batch, convertAndSaveTickets passes null and receivers get no id.
	 */
	public static void notifyDataUpdated(Context context, Ticket ticket) {
		Class currentView = OroApplication.getInstance().getCurrentView();
		if (currentView != null && (currentView == SwitchboardViewActivity.class || currentView == OroApplication.getFloorView())) {
			Intent i = new Intent();
			i.setAction("com.pelbeno.siiopa.update");
			if (ticket != null)
				i.putExtra("updatedData", ticket.getId());
			context.sendBroadcast(i);
		}
	}

	/**
	 * For each ticket, modifiers sent at ticket level are grouped first, then the ticket is parsed
	 * and those groups are attached to its items. A ticket already stored is merged with its fully
	 * loaded copy and keeps that copy's cloud-synced flag. A new ticket is marked synced, and its
	 * items' modifiers and discounts get their link back to the item. Price recalculation errors
	 * are logged and the ticket is still saved.
	 */
	private static void saveOrUpdateTickets(DataProvider dataProvider, JSONArray data, boolean needConvertDate) throws Exception {
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonTicket = data.getJSONObject(i);
				// A fresh map for each ticket, so modifiers of one ticket never attach to items of
				// the next.
				Map<String, List<TicketItemModifier>> ticketItemModifiers = new HashMap<String, List<TicketItemModifier>>();
				ServiceUtils.populateTicketItemModifiersFromJson(jsonTicket, ticketItemModifiers);
				Gson gson = getGsonBuilder(needConvertDate).create();
				Ticket ticket = gson.fromJson(jsonTicket.toString(), Ticket.class);
				if (ticket != null) {
					populateModifiersToTicketItems(ticketItemModifiers, ticket);
					boolean isCloudSynced = true;
					Ticket ticketInDb = dataProvider.getTicket(ticket.getId());
					if (ticketInDb != null) {
						Ticket fullTicketInDb = dataProvider.loadFullTicket(ticketInDb);
						ticket.mergeTicket(fullTicketInDb);
						isCloudSynced = fullTicketInDb.isCloudSynced();
					} else {
						isCloudSynced = true;
						List<TicketItem> ticketItems = ticket.getTicketItems();
						if (ticketItems != null && ticketItems.size() > 0) {
							for (TicketItem ti : ticketItems) {
								if (ti.isHasModifiers() && ti.getTicketItemModifiers() != null && ti.getTicketItemModifiers().size() > 0) {
									for (TicketItemModifier tim : ti.getTicketItemModifiers()) {
										tim.setTicketItem(ti);
									}
								}
								List<TicketItemDiscount> discounts = ti.getDiscounts();
								if (discounts != null && discounts.size() > 0) {
									for (TicketItemDiscount tid : discounts) {
										tid.setTicketItem(ti);
									}
								}
							}
						}
					}
					try {
						ticket.calculatePrice();
					} catch (Exception e) {
						PosLog.error(ServiceUtils.class, e);
					}
					ticket.setCloudSynced(isCloudSynced);
					TicketDAO.getInstance().saveOrUpdateTicket(ticket, false, false, isCloudSynced);
					// A second, direct notification goes out only for the ticket currently open in
					// OrderController; other tickets rely on the broadcast from
					// convertAndSaveTickets.
					String ticketId = OrderController.getTicket().getId();
					if (StringUtils.isNotEmpty(ticketId) && ticket.getId().equals(ticketId))
						OroApplication.getInstance().notifyDataUpdated();
				}
			}
		}
	}

	/**
	 * Groups the ticket-level "ticketItemModifiers" array by the id of each modifier's ticket
	 * item. For example, entries m1 and m2 pointing to item A and m3 pointing to item B give
	 * {A=[m1, m2], B=[m3]}. Entries without a ticket item are dropped, and a missing array leaves
	 * the map untouched. A failure part-way is logged and stops the loop, keeping the groups built
	 * so far.
	 */
	public static void populateTicketItemModifiersFromJson(JSONObject jsonTicket, Map<String, List<TicketItemModifier>> ticketItemModifiers) {
		try {
			if (!jsonTicket.has("ticketItemModifiers"))
				return;

			JSONArray jsonTim = jsonTicket.getJSONArray("ticketItemModifiers");
			for (int j = 0; j < jsonTim.length(); j++) {
				JSONObject jsonObj = jsonTim.getJSONObject(j);
				Gson gson = ServiceUtils.getGsonBuilder().setExclusionStrategies(new JsonBeanFieldExcluder(new Class[] { MenuShift.class, null }) ).create();
				TicketItemModifier ticketItemModifier = gson.fromJson(jsonObj.toString(), TicketItemModifier.class);
				if (ticketItemModifier.getTicketItem() != null) {
					List<TicketItemModifier> list = ticketItemModifiers.get(ticketItemModifier.getTicketItem().getId());
					if (list == null) {
						list = new ArrayList<TicketItemModifier>();
						ticketItemModifiers.put(ticketItemModifier.getTicketItem().getId(), list);
					}
					list.add(ticketItemModifier);
				}
			}
		} catch (Exception e) {
			PosLog.error(ServiceUtils.class, e);
		}
	}

	/**
	 * Replaces an item's modifier list only where the map holds a non-empty group for its id;
	 * items with no group keep whatever Gson parsed for them. An empty map returns before the item
	 * list is read.
	 */
	private static void populateModifiersToTicketItems(Map<String, List<TicketItemModifier>> ticketItemModifiers, Ticket ticket) {
		if (ticketItemModifiers.size() == 0)
			return;

		for (TicketItem ti : ticket.getTicketItems()) {
			List<TicketItemModifier> modifiers = ticketItemModifiers.get(ti.getId());
			if (modifiers != null && modifiers.size() > 0) {
				ti.setTicketItemModifiers(modifiers);
			}
		}
	}

	/**
	 * Single-ticket variant of saveOrUpdateTickets, relying on modifiers nested in each item
	 * rather than a ticket-level list. It links modifiers back to their items but not discounts,
	 * merges with any stored copy, and ignores pricing errors without logging. It always saves
	 * with the last flag true. It returns the parsed ticket, or null when Gson yields none, in
	 * which case nothing is saved.
	 */
	public static Ticket saveOrUpdateTicket(DataProvider dataProvider, JSONObject jsonTicket, boolean needConvertDate) throws Exception {
		Gson gson = getGsonBuilder(needConvertDate).create();
		Ticket ticket = gson.fromJson(jsonTicket.toString(), Ticket.class);
		if (ticket != null) {
			for (TicketItem ti : ticket.getTicketItems()) {
				List<TicketItemModifier> ticketItemModifiers = ti.getTicketItemModifiers();
				if (ticketItemModifiers != null && ticketItemModifiers.size() > 0) {
					for (TicketItemModifier tim : ticketItemModifiers) {
						tim.setTicketItem(ti);
					}
				}
			}
			Ticket ticketInDb = dataProvider.getTicket(ticket.getId());
			if (ticketInDb != null) {
				Ticket fullTicketInDb = dataProvider.loadFullTicket(ticketInDb);
				ticket.mergeTicket(fullTicketInDb);
			}
			try {
				ticket.calculatePrice();
			} catch (Exception e) {
			}
			TicketDAO.getInstance().saveOrUpdateTicket(ticket, false, false, true);
		}
		return ticket;
	}

	/**
	 * Parses every entry first and saves afterwards. A DISPATCHED ticket has its stored copy
	 * deleted at once, or is skipped if none exists. All others get their items linked back to
	 * them and are saved after the loop. If a later entry fails to parse, deletions already made
	 * stand, but no non-dispatched ticket from the batch is saved.
	 */
	public static void saveOrUpdateKitchenTickets(DataProvider dataProvider, JSONArray data, boolean needConvertDate) throws Exception {
		List<KitchenTicket> kitchenTickets = new ArrayList<KitchenTicket>();
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonKitchenTicket = data.getJSONObject(i);

				Gson gson = getGsonBuilder(needConvertDate).create();
				KitchenTicket kitchenTicket = gson.fromJson(jsonKitchenTicket.toString(), KitchenTicket.class);
				if (kitchenTicket != null) {
					KitchenStatus kitchenStatus = kitchenTicket.getKitchenStatusValue();
					if (kitchenStatus != null && kitchenStatus.equals(KitchenStatus.DISPATCHED)) {
						KitchenTicket kitchenTicketInDb = KitchenTicketDAO.getInstance().getKitchenTicket(kitchenTicket.getId());
						if (kitchenTicketInDb == null)
							continue;

						KitchenTicketDAO.getInstance().deleteKitchenTicket(kitchenTicketInDb);
					}
					else {
						for (KitchenTicketItem kitchenTicketItem : kitchenTicket.getTicketItems()) {
							kitchenTicketItem.setKitchenTicket(kitchenTicket);
							kitchenTicketItem.setKitchenTicketId(kitchenTicket.getId());
						}
						kitchenTickets.add(kitchenTicket);
					}
				}
			}
		}
		if (!kitchenTickets.isEmpty()) {
			for (KitchenTicket kitchenTicket : kitchenTickets) {
				KitchenTicketDAO.getInstance().saveOrUpdateKitchenTicket(kitchenTicket);
			}
		}
	}

	/**
	 * Wraps the drawers under request "Cash Drawer Notification", which
	 * convertRequestToObjectAndSave routes to convertAndSaveCashDrawers on the receiving side; the
	 * freshly refreshed terminal rides along as linked data.
	 */
	public static String convertCashDrawersToJson(List<CashDrawer> cashDrawers) throws Exception {
		PosResponse posResponse = new PosResponse();
		posResponse.setResponseCode(1);
		posResponse.setRequest("Cash Drawer Notification");
		posResponse.setMsg(getString(R.string.Cash_Drawer_Update_Notification));
		posResponse.setDeviceId(TerminalUtil.getSystemUID(OroApplication.getInstance().getCurrentContext()));
		posResponse.setData(cashDrawers);
		posResponse.setLinkedData(OroApplication.getInstance().refreshAndGetTerminal());
		return getAsJsonString(posResponse);
	}

	/**
	 * Resolves the message against the application's current context rather than a caller-supplied
	 * one.
	 */
	private static String getString(int resId) {
		return Messages.getString(OroApplication.getInstance().getCurrentContext(), resId);
	}

	public static String convertKitchenTicketsToJson(List<KitchenTicket> kitchenTickets) throws Exception {
		return convertKitchenTicketsToJson(kitchenTickets, false);
	}

	/**
	 * Clears each kitchen ticket's parent ticket and each item's link back to its kitchen ticket
	 * before serializing, so Gson does not meet an item-to-ticket cycle. The caller's objects stay
	 * changed afterwards; saveOrUpdateKitchenTickets restores the item links on receipt. The flag
	 * picks the device id: the KDS id when true, the system UID otherwise.
	 */
	public static String convertKitchenTicketsToJson(List<KitchenTicket> kitchenTickets, boolean needConvertDate) throws Exception {
		for (KitchenTicket kitchenTicket : kitchenTickets) {
			kitchenTicket.setParentTicket(null);
			if (kitchenTicket.getTicketItems() != null) {
				for (KitchenTicketItem ti : kitchenTicket.getTicketItems()) {
					ti.setKitchenTicket(null);
				}
			}
		}
		PosResponse posResponse = new PosResponse();
		posResponse.setResponseCode(1);
		posResponse.setRequest("Kitchen Ticket Notification");
		posResponse.setMsg(getString(R.string.Kitchen_Ticket_Update_Notification));
		posResponse.setData(kitchenTickets);
		posResponse.setOutletId(OroApplication.getOutlet().getId());
		Context context = OroApplication.getInstance().getCurrentContext();
		posResponse.setDeviceId(needConvertDate ? TerminalUtil.getKDSDeviceId(context) : TerminalUtil.getSystemUID(context));
		return getAsJsonString(posResponse);
	}

	/**
	 * Sends one floor in a single-element list under request "Shop Floor", which the receiver's
	 * dispatcher hands to saveOrUpdateSharedShopFloor.
	 */
	public static String convertShopFloorToJson(ShopFloor shopFloor) throws Exception {
		List<ShopFloor> shopFloors = new ArrayList<>();
		shopFloors.add(shopFloor);
		PosResponse posResponse = new PosResponse();
		posResponse.setResponseCode(1);
		posResponse.setRequest("Shop Floor");
		posResponse.setMsg(getString(R.string.Shop_Floor));
		posResponse.setDeviceId(TerminalUtil.getSystemUID(OroApplication.getInstance().getCurrentContext()));
		posResponse.setData(shopFloors);
		posResponse.setOutletId(OroApplication.getOutlet().getId());
		return getAsJsonString(posResponse);
	}

	/**
	 * Builds the ticket envelope after stripping each ticket in place: order type lists, owner
	 * permissions, transaction back-links, item taxes, item discounts and ticket discounts are all
	 * nulled. Every modifier, including those on combo children, moves into one ticket-level list
	 * and points to a new TicketItem built from just its item's id. That is the layout
	 * populateTicketItemModifiersFromJson regroups on receipt. Callers get the tickets back
	 * altered, and each ticket needs a non-null order type.
	 */
	public static String createPosResponse(List<Ticket> tickets, List<InventoryTransaction> inventoryLogs,
										   Context context, String request) throws Exception {
		PosResponse posResponse = new PosResponse();
		posResponse.setResponseCode(1);
		posResponse.setRequest(request);
		posResponse.setMsg(getString(R.string.Ticket_Update_Notification));
		posResponse.setData(tickets);
		posResponse.setLinkedData(inventoryLogs);
		posResponse.setOutletId(OroApplication.getOutlet().getId());

		posResponse.setDeviceId(TerminalUtil.getSystemUID(context));

		for (Ticket ticket : tickets) {
			OrderType orderType = ticket.getOrderType();
			orderType.setDepartments(null);
			orderType.setCategories(null);
			orderType.setTerminalTypes(null);

			User owner = ticket.getOwner();
			if (owner != null) {
				owner.setPermissions(null);
			}

			Set<PosTransaction> transactions = ticket.getTransactions();
			if (transactions != null && transactions.size() > 0) {
				for (PosTransaction pt : transactions) {
					pt.setTicket(null);
				}
			}

			List<TicketItemModifier> ticketItemModifiers = new ArrayList<>();
			for (TicketItem ti : ticket.getTicketItems()) {
				ti.setTaxes(null);
				ti.setDiscounts(null);
				if (ti.isHasModifier() && ti.getTicketItemModifiers() != null) {
					for (TicketItemModifier ticketItemModifier : ti.getTicketItemModifiers()) {
						ticketItemModifier.setTicketItem(new TicketItem(ti.getId()));
						ticketItemModifiers.add(ticketItemModifier);
					}
				}
				ti.setTicketItemModifiers(null);
				ti.setTicket(null);

				if (ti.isComboItem()) {
					List<TicketItem> comboItems = ti.getComboItems();
					if (comboItems != null && comboItems.size() > 0) {
						for (TicketItem tti : comboItems) {
							if (tti.isHasModifier() && tti.getTicketItemModifiers() != null) {
								for (TicketItemModifier ticketItemModifier : tti.getTicketItemModifiers()) {
									ticketItemModifier.setTicketItem(new TicketItem(tti.getId()));
									ticketItemModifiers.add(ticketItemModifier);
								}
							}
							// The parent id is read before the parent object is cleared and
							// written back afterwards, so the child keeps its parent reference by
							// id whatever setParentTicketItem(null) does to it.
							String tempParentTicketItemId = tti.getParentTicketItemId();
							tti.setTicket(null);
							tti.setParentTicketItem(null);
							tti.setParentTicketItemId(tempParentTicketItemId);

						}
					}
				}
			}
			ticket.setTicketItemModifiers(ticketItemModifiers);
			ticket.setDiscounts(null);
		}
		// Goes through convertTicketsToJson so StoreSession is excluded as well.
		return convertTicketsToJson(posResponse);
	}

	/**
	 * Writes the type tag that convertPosTransactionUsingClassType reads back. The first matching
	 * instanceof wins, so if one listed type extends another listed later, the earlier test
	 * decides. A transaction of any other type keeps its existing tag.
	 */
	public static void updatePosTransactionUsingClassType(PosTransaction posTransaction) {
		if (posTransaction instanceof CashTransaction) {
			posTransaction.setClassType("CASH");
		} else if (posTransaction instanceof CustomPaymentTransaction) {
			posTransaction.setClassType("CUSTOM_PAYMENT");
		} else if (posTransaction instanceof GiftCertificateTransaction) {
			posTransaction.setClassType("GIFT_CERT");
		} else if (posTransaction instanceof CreditCardTransaction) {
			posTransaction.setClassType("CREDIT_CARD");
		} else if (posTransaction instanceof DebitCardTransaction) {
			posTransaction.setClassType("DEBIT_CARD");
		} else if (posTransaction instanceof CashDropTransaction) {
			posTransaction.setClassType("CASH_DROP");
		} else if (posTransaction instanceof RefundTransaction) {
			posTransaction.setClassType("REFUND");
		} else if (posTransaction instanceof PayOutTransaction) {
			posTransaction.setClassType("PAY_OUT");
		} else if (posTransaction instanceof VoidTransaction) {
			posTransaction.setClassType("VOID_TRANS");
		} else if (posTransaction instanceof CustomerAccountTransaction) {
			posTransaction.setClassType("CUSTOMER_ACCOUNT");
		} else if (posTransaction instanceof ReversalTransaction) {
			posTransaction.setClassType("REVERSAL");
		}
	}

	/**
	 * Rebuilds the concrete subclass named by the tag; for example, a generic transaction tagged
	 * "CASH" becomes a CashTransaction holding copies of its instance fields. An empty tag returns
	 * the same object unchanged.
	 */
	public static PosTransaction convertPosTransactionUsingClassType(PosTransaction posTransaction) throws Exception {
		String classType = posTransaction.getClassType();

		if (StringUtils.isEmpty(classType))
			return posTransaction;

		PosTransaction newPosTransaction = null;

		switch (classType) {
			case "CASH":
				newPosTransaction = new CashTransaction();
				break;

			case "CUSTOM_PAYMENT":
				newPosTransaction = new CustomPaymentTransaction();
				break;

			case "GIFT_CERT":
				newPosTransaction = new GiftCertificateTransaction();
				break;

			case "CREDIT_CARD":
				newPosTransaction = new CreditCardTransaction();
				break;

			case "DEBIT_CARD":
				newPosTransaction = new DebitCardTransaction();
				break;

			case "CASH_DROP":
				newPosTransaction = new CashDropTransaction();
				break;

			case "REFUND":
				newPosTransaction = new RefundTransaction();
				break;

			case "PAY_OUT":
				newPosTransaction = new PayOutTransaction();
				break;

			case "VOID_TRANS":
				newPosTransaction = new VoidTransaction();
				break;

			case "CUSTOMER_ACCOUNT":
				newPosTransaction = new CustomerAccountTransaction();
				break;

			case "REVERSAL":
				newPosTransaction = new ReversalTransaction();
				break;
		}

		// Passing the source's own class as stop class makes collectFields walk its whole
		// hierarchy, because a superclass never equals the class the walk started from. The copy
		// is shallow: the new object shares lists and other referenced objects with the old one.
		cloneObject(newPosTransaction, posTransaction, posTransaction.getClass());
		// These four flags are applied again through their setters after the raw field copy.
		newPosTransaction.setVoided(posTransaction.isVoided());
		newPosTransaction.setAuthorizable(posTransaction.isAuthorizable());
		newPosTransaction.setCaptured(posTransaction.isCaptured());
		newPosTransaction.setMarkedCaptured(posTransaction.isMarkedCaptured());
		return newPosTransaction;
	}

	/**
	 * Same scheme for shifts, except that an unrecognized tag falls back to a plain Shift, so a
	 * non-empty tag always yields a new object; deleted and enable are re-applied through setters.
	 */
	public static Shift convertShiftUsingClassType(Shift shift) throws Exception {
		String classType = shift.getClassType();

		if (StringUtils.isEmpty(classType))
			return shift;

		Shift newShift = null;
		switch (classType) {
			case "MenuShift":
				newShift = new MenuShift();
				break;

			case "PriceShift":
				newShift = new PriceShift();
				break;

			case "DayPart":
				newShift = new DayPart();
				break;

			default:
				newShift = new Shift();
				break;
		}

		cloneShift(newShift, shift, shift.getClass());
		newShift.setDeleted(shift.isDeleted());
		newShift.setEnable(shift.isEnable());
		return newShift;
	}

	public static void cloneShift(Shift newShift, Shift oldShift, Class stopClass) {
		List<Field> fields = collectFields(oldShift.getClass(), stopClass);
		if (fields == null)
			return;

		for (Field field : fields) {
			try {
				if (Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				field.set(newShift, field.get(oldShift));
			} catch (IllegalAccessException e) {
				PosLog.error(ServiceUtils.class, e);
			}
		}
	}

	/**
	 * Picks the subclass from the item's flags rather than a tag, with combo winning over
	 * modifiable; an item flagged as both becomes a ComboTicketItem. Only deleted is re-applied
	 * after the copy.
	 */
	public static TicketItem convertTicketItemUsingClassType(TicketItem ticketItem) throws Exception {
		TicketItem newTicketItem = null;
		if (ticketItem.isComboItem()) {
			newTicketItem = new ComboTicketItem();
		}
		else if (ticketItem.isHasModifier()) {
			newTicketItem = new ModifiableTicketItem();
		}
		else {
			newTicketItem = new TicketItem();
		}
		// Here the stop class is the new subclass, which a plain TicketItem source never reaches
		// going up, so its full hierarchy is copied.
		cloneTicketItem(newTicketItem, ticketItem, newTicketItem.getClass());
		newTicketItem.setDeleted(ticketItem.isDeleted());
		return newTicketItem;
	}

	/**
	 * Copies every non-static, non-transient field collected from the old item's class upward into
	 * the new one. Access errors are only logged. A field whose declaring class the new object
	 * does not extend makes Field.set throw IllegalArgumentException, which is not caught here.
	 */
	public static void cloneTicketItem(TicketItem newTicket, TicketItem oldTicket, Class stopClass) {
		List<Field> fields = collectFields(oldTicket.getClass(), stopClass);
		if (fields == null)
			return;

		for (Field field : fields) {
			try {
				if (Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				field.set(newTicket, field.get(oldTicket));
			} catch (IllegalAccessException e) {
				PosLog.error(ServiceUtils.class, e);
			}
		}
	}
	
	/**
	 * Same reflective copy for transactions: fields are read from oldTicket and written to
	 * newTicket.
	 */
	public static void cloneObject(PosTransaction newTicket, PosTransaction oldTicket, Class stopClass) {
		List<Field> fields = collectFields(oldTicket.getClass(), stopClass);
		if (fields == null)
			return;

		for (Field field : fields) {
			try {
				if (Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				field.set(newTicket, field.get(oldTicket));
			} catch (IllegalAccessException e) {
				PosLog.error(ServiceUtils.class, e);
			}
		}
	}

	/**
	 * Gathers the non-static fields declared on cl and on each superclass in turn, checking the
	 * stop class only after moving up. cl's own fields are therefore always included and
	 * stopClass's never are. For example, with stopClass as cl's direct superclass, only cl's
	 * fields come back. If stopClass is not above cl, the walk runs past Object. The result is
	 * never null but may be empty.
	 */
	private static List<Field> collectFields(Class cl, Class stopClass) {
		List<Field> fields = new ArrayList<Field>();
		while (cl != null) {
			for (Field field : cl.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					fields.add(field);
				}
			}
			cl = cl.getSuperclass();
			if (cl == stopClass)
				break;
		}
		return fields;
	}
}
