/*
 * Sends POS records that are stored locally but not yet synced to the store server, and flags them
 * synced when the reply carries responseCode 1. uploadData drives a full run: tickets go first and
 * the run stops if a sync error is set. After that it sends either only kitchen tickets (limited
 * mode) or, in order, kitchen tickets, void items, attendance, terminal, cash drawers and
 * customers. Many steps read pending rows from a DAO, wrap them in a PosResponse with the device
 * id, and post the JSON under a form key through the inherited post, a DataDownloader or
 * RetrofitRequestHandler, then update flags through GenericDao. Steps share the pValue progress
 * counter and uploadCount, several public methods repeat a step on an AsyncTask, and a 510
 * responseCode is surfaced as StoreSubscriptionException.
 */
package com.pelbeno.siiopa.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.InventoryTransaction;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.VoidItem;
import com.pelbeno.siiopa.model.dao.AttedanceHistoryDAO;
import com.pelbeno.siiopa.model.dao.CashDrawerDAO;
import com.pelbeno.siiopa.model.dao.CustomerDAO;
import com.pelbeno.siiopa.model.dao.GenericDao;
import com.pelbeno.siiopa.model.dao.InventoryTransactionDAO;
import com.pelbeno.siiopa.model.dao.KitchenTicketDAO;
import com.pelbeno.siiopa.model.dao.OutletDAO;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.model.dao.VoidItemDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.model.util.TerminalUtil;
import com.pelbeno.siiopa.service.OroMqttClient;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.util.StringUtils;
import com.pelbeno.siiopa.util.XMLTransientUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader extends DataRequestHandler {

	/**
	 * Counts batches the current run reports as uploaded. It is reset at the start of uploadData
	 * and checked at its end to log that nothing was sent. Outlet and customer uploads never add
	 * to it, and the cash drawer step adds to it only when an observer is given.
	 */
	private int uploadCount;
	/**
	 * Chooses between every outlet from DataProvider and only unsynced ones. It is set solely by
	 * the three-argument uploadAllData and read only in uploadOutlets, so otherwise it stays
	 * false.
	 */
	private boolean uploadAll;

	/**
	 * Private, so instances come only from the factories below, and each factory returns a fresh
	 * uploader with its own counters.
	 */
	private DataUploader(Context context) {
		this.context = context;
	}

	/**
	 * Unlike build, get leaves the date-conversion flag untouched. The no-argument forms take the
	 * context the application currently reports.
	 */
	public static DataUploader get() {
		return new DataUploader(OroApplication.getInstance().getCurrentContext());
	}

	public static DataUploader build() {
		return build(OroApplication.getInstance().getCurrentContext());
	}

	public static DataUploader build(Context context) {
		DataUploader dataUploader = new DataUploader(context);
		dataUploader.setConvertDate(true);
		return dataUploader;
	}

	public static DataUploader get(Context context) {
		return new DataUploader(context);
	}

	private final static String SESSION_ID_PATH = "session/id";

	/**
	 * Fetches the session/id endpoint and returns the whole JSON object's text rather than a
	 * single field. Any reply whose text contains "null" anywhere, such as {"id":null}, yields
	 * null, as does no reply at all.
	 */
	public String getCurrentStoreSessionId() {
		DataDownloader downloader = DataDownloader.build(context);
		JSONObject data = downloader.get(SESSION_ID_PATH);
		if (data != null) {
			String id = data.toString();
			if (id.contains("null")) {
				return null;
			} else {
				return id;
			}
		}
		return null;
	}

	/**
	 * Example: for an item label "Ticket" the message is the localized Uploading text, a space,
	 * then "ticket".
	 */
	private String getUploadMsg(String item) {
		return getMsg(R.string.Uploading) + " " + item.toLowerCase();
	}

	private final static String TICKET_SAVE_PATH = "ticket/save";
	private final static String CASHDRAWER_SAVE_PATH = "cashdrawer/save";
	private final static String CUSTOMER_SAVE_PATH = "customer/save";
	private final static String TABLE_STATUS_SAVE_PATH = "tableStatus/save";
	private final static String REQUEST_PATH = "data/store/";

	private final static String CUSTOMER = "customer";
	private final static String TICKET_JSON = "ticket_json";
	private final static String KITCHEN_TICKET_JSON = "kitchen_ticket_json";
	private final static String CASH_DRAWER = "cash_drawer";
	private final static String VOID_JSON = "void_json";
	public static final String DATA_JSON = "data_json";
	private final static String SHOP_TABLE_STATUS = "shop_table_status";

	private final static String USER_CLOCK_IN_OUT_SAVE_PATH = "users/attendance";

	/**
	 * Keeps whatever uploadAll was set to earlier on this instance; both variants run the full
	 * rather than the limited upload.
	 */
	public int uploadAllData(ProgressObserver progress, int pValue) {
		return uploadData(progress, false, pValue);
	}

	public int uploadAllData(boolean uploadAll, ProgressObserver progress, int pValue) {
		this.uploadAll = uploadAll;
		return uploadData(progress, false, pValue);
	}

	public int uploadData(ProgressObserver progress, boolean limitedData) {
		return uploadData(progress, limitedData, 0);
	}

	/**
	 * The return value is the caller's pValue plus one (5 in gives 6), not the field that each
	 * step advances. A ticket response code of 510 becomes a StoreSubscriptionException only after
	 * the remaining steps have already run.
	 */
	public int uploadData(ProgressObserver progress, boolean limitedData, int pValue) {
		// The field takes the starting progress value, while the parameter, now a local copy, is
		// bumped once and used for the return value.
		this.pValue = pValue;
		pValue++;
		progress.progress(this.pValue, getUploadMsg(context.getString(R.string.Ticket)));
		uploadCount = 0;

		// The code is kept aside so a subscription failure still lets kitchen tickets and the rest
		// upload before the exception is thrown.
		final int CODE_TICKET_UPLOADED = uploadTickets(progress);
		if (super.hasSyncError())
			return pValue;

		if (limitedData) {
			uploadKitchenTickets(progress, false, true);

			progress.progress(100, context.getString(R.string.Upload_Complete));
			if (CODE_TICKET_UPLOADED == 510) {
				throw new StoreSubscriptionException(context.getString(R.string.subscriptionErrorMSG3));
			}
			return pValue;
		}

		uploadKitchenTickets(progress);

		uploadVoidItems(progress);

		uploadAttendanceHistory(progress);

		// The terminal upload runs on an AsyncTask, so this returns before the server answers and
		// cash drawers go next without waiting.
		doUploadTerminal(progress);
		uploadCashDrawers(progress);

		uploadCustomers(progress);

		if (uploadCount == 0) {
			progress.log(1, "Nothing to upload. Everything is up to date.");
		}

		if (CODE_TICKET_UPLOADED == 510) {
			throw new StoreSubscriptionException(context.getString(R.string.subscriptionErrorMSG3));
		}

		return pValue;
	}

	/**
	 * Returns the server responseCode of the first ticket whose upload gets any reply, and later
	 * unsynced tickets are not sent in this call. A ticket whose upload yields null is passed
	 * over. 510 comes from a subscription exception; 404 covers no tickets, no reply at all, or
	 * any other failure after showError. Example: with three tickets where the first gives null
	 * and the second gives code 1, the result is 1 and the third is not sent.
	 */
	public int uploadTickets(ProgressObserver progress) {
		try {
			List<Ticket> tickets = TicketDAO.getInstance().getUnSyncTickets(true);
			int size = tickets.size();
			if (size > 0) {
				progress.log(1, size + " " + context.getString(R.string.Unsync_Ticket_Found));
			}

			if (tickets != null && !tickets.isEmpty()) {
				pValue++;
				for (Ticket ticket : tickets) {
					if (progress != null) {
						progress.progress(pValue, getMsg(R.string.Ticket) + " " + ticket.getId());
					}

					// Each ticket goes through a fresh uploader, so a subscription exception it
					// throws is caught here rather than by the caller.
					JSONObject doUploadTicket = get(context).doUploadTicket(ticket, progress);
					if (doUploadTicket != null) {
						if (progress != null) {
							progress.log(1, ticket.getId() + " " + context.getString(R.string.Has_Been_Uploaded));
						}
						uploadCount++;
						// A missing responseCode key or a non-Integer value raises an exception
						// that reaches the generic handler, giving 404.
						return (Integer) doUploadTicket.get("responseCode");
					}
				}
			}
		} catch (StoreSubscriptionException exp) {
			return 510;
		} catch (Exception e) {
			showError(e);
		}
		return 404;
	}

	private final static String KITCHEN_TICKET_SAVE_PATH = "kitchenTicket/save";

	/**
	 * A null or empty queue counts as success (true), unlike the list overload, which returns
	 * false for an empty list. This variant marks the sent kitchen tickets synced but asks the
	 * server not to update ticket item status.
	 */
	public boolean uploadKitchenTickets(ProgressObserver progress) {
		List<KitchenTicket> kitchenTickets = KitchenTicketDAO.getInstance().getUnSyncKitchenTickets();
		if (kitchenTickets == null || kitchenTickets.isEmpty()) {
			return true;
		}
		if (progress != null)
			progress.progress(pValue++, getUploadMsg(context.getString(R.string.Kitchen_Ticket)));

		return uploadKitchenTickets(progress, kitchenTickets, false, true);
	}

	public boolean uploadKitchenTickets(ProgressObserver progress, boolean isUpdateTicketItem, boolean isUpdateTicket) {
		List<KitchenTicket> kitchenTickets = KitchenTicketDAO.getInstance().getUnSyncKitchenTickets();
		if (kitchenTickets == null || kitchenTickets.isEmpty()) {
			return true;
		}
		if (progress != null)
			progress.progress(pValue++, getUploadMsg(context.getString(R.string.Kitchen_Ticket)));

		return uploadKitchenTickets(progress, kitchenTickets, isUpdateTicketItem, isUpdateTicket);
	}

	/**
	 * With both flags false, the server is told not to update item status and the local rows are
	 * not marked synced.
	 */
	public boolean uploadKitchenTickets(ProgressObserver progress, List<KitchenTicket> kitchenTickets) {
		return uploadKitchenTickets(progress, kitchenTickets, false, false);
	}

	/**
	 * Sends the whole list in one request and returns true only when the server answers
	 * responseCode 1. Local sync flags change only if isUpdateTicket is set, and any exception is
	 * shown and yields false.
	 */
	public boolean uploadKitchenTickets(ProgressObserver progress, List<KitchenTicket> kitchenTickets, boolean isUpdateTicketItem, boolean isUpdateTicket) {
		try {
			if (kitchenTickets == null || kitchenTickets.isEmpty()) {
				return false;
			}
			int size = kitchenTickets.size();
			if (size > 0) {
				if (progress != null)
					progress.log(1, size + " " + context.getString(R.string.Unsync_Kitchen_Ticket_Found));
			}

			if (kitchenTickets != null && !kitchenTickets.isEmpty()) {
				PosResponse data = new PosResponse();
				data.setResponseCode(1);
				data.setData(kitchenTickets);
				data.setDeviceId(TerminalUtil.getSystemUID(context));

				// IDs are captured before posting so the same rows can be flagged synced after a
				// successful reply.
				List<String> ids = new ArrayList<String>();
				for (KitchenTicket k : kitchenTickets) {
					ids.add(k.getId());
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put(KITCHEN_TICKET_JSON, ServiceUtils.getAsJsonString(data));
				// The flag travels as the text "true" or "false".
				params.put("updateTicketItemStatus", String.valueOf(isUpdateTicketItem));

				JSONObject response = post(KITCHEN_TICKET_SAVE_PATH, params, progress);
				if (response != null && response.has("responseCode")) {
					int responseCode = response.getInt("responseCode");
					if (responseCode == 1 && ids.size() > 0) {
						uploadCount++;
						if (isUpdateTicket)
							GenericDao.get().updateKitchenTicketSyncProperty(ids);

						return true;
					}
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		return false;
	}

	private final static String OUTLET_SAVE_PATH = "outlet/json/save";

	/**
	 * Not called by uploadData. On success the sent IDs are marked synced and true is returned;
	 * uploadCount is left unchanged.
	 */
	public boolean uploadOutlets(ProgressObserver progress) {
		boolean isSuccess = false;
		try {
			List<Outlet> dataList;
			if (uploadAll)
				dataList = Arrays.asList(DataProvider.get().getOutlet());
			else
				dataList = OutletDAO.getInstance().getUnSyncOutlets();

			if (dataList == null || dataList.isEmpty()) {
				return false;
			}
			int size = dataList.size();
			if (size > 0) {
				if (progress != null)
					progress.log(1, size + " " + context.getString(R.string.Unsync_Kitchen_Ticket_Found));
			}

			if (dataList != null && !dataList.isEmpty()) {
				PosResponse data = new PosResponse();
				data.setResponseCode(1);
				data.setData(dataList);
				data.setDeviceId(TerminalUtil.getSystemUID(context));

				List<String> ids = new ArrayList<String>();
				for (Outlet k : dataList) {
					ids.add(k.getId());
				}

				Map<String, String> params = new HashMap<String, String>();
				// Outlets use the generic "request" form key rather than a type-specific one.
				params.put("request", ServiceUtils.getAsJsonString(data));

				JSONObject response = post(OUTLET_SAVE_PATH, params, progress);
				if (response != null && response.has("responseCode")) {
					int responseCode = response.getInt("responseCode");
					if (responseCode == 1 && ids.size() > 0) {
						GenericDao.get().updateOutletSyncProperty(ids);

						isSuccess = true;
					}
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		return isSuccess;
	}

	private final static String VOID_ITEM_SAVE_PATH = "voiditem/save";

	/**
	 * Sends all unsynced void items in one post. The progress step and log appear only when there
	 * is something to send and an observer exists. A reply of 1 bumps uploadCount and marks the
	 * items synced, while failures are only shown.
	 */
	public void uploadVoidItems(ProgressObserver progress) {
		try {
			List<VoidItem> voidItems = VoidItemDAO.getInstance().getUnSyncVoidItems();
			int size = voidItems == null ? 0 : voidItems.size();
			if (size > 0) {
				if (progress != null) {
					progress.progress(pValue++, getUploadMsg(context.getString(R.string.Void_Data)));
					progress.log(1, size + " " + context.getString(R.string.Unsync_Void_Data_Found));
				}
			}

			if (voidItems != null && !voidItems.isEmpty()) {
				PosResponse data = new PosResponse();
				data.setResponseCode(1);
				data.setData(voidItems);
				data.setDeviceId(TerminalUtil.getSystemUID(context));

				List<String> ids = new ArrayList<String>();
				for (VoidItem k : voidItems) {
					ids.add(k.getId());
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put(VOID_JSON, ServiceUtils.getAsJsonString(data));

				JSONObject response = post(VOID_ITEM_SAVE_PATH, params, progress);
				if (response != null && response.has("responseCode")) {
					int responseCode = response.getInt("responseCode");
					if (responseCode == 1 && ids.size() > 0) {
						uploadCount++;
						GenericDao.get().updateVoidSyncProperty(ids);
					}
				}
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	private final static String ATTENDANCE_SAVE_PATH = "attendance/save";

	/**
	 * Runs the upload below on an AsyncTask with no observer, so no progress messages appear and
	 * this call returns at once.
	 */
	public void uploadAttendanceHistory() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				uploadAttendanceHistory(null);
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Clock-in/out times are sent first, then attendance history rows. Each has its own post and
	 * its own error handling, so one can succeed while the other fails.
	 */
	private void uploadAttendanceHistory(ProgressObserver progress) {
		try {
			uploadUserClockInOutTime(progress);

			List<AttendenceHistory> attendenceHistories = AttedanceHistoryDAO.getInstance().getUnSyncAttendanceHistory();
			int size = attendenceHistories == null ? 0 : attendenceHistories.size();
			if (size > 0) {
				if (progress != null) {
					progress.progress(pValue++, getUploadMsg(context.getString(R.string.Attendance_History)));
					progress.log(1, size + " " + context.getString(R.string.Unsync_Attendance_Found));
				}
			}

			if (attendenceHistories != null && !attendenceHistories.isEmpty()) {
				PosResponse data = new PosResponse();
				data.setResponseCode(1);
				data.setData(attendenceHistories);
				data.setDeviceId(TerminalUtil.getSystemUID(context));

				List<String> ids = new ArrayList<String>();
				for (AttendenceHistory a : attendenceHistories) {
					ids.add(a.getId());
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put(DATA_JSON, ServiceUtils.getAsJsonString(data));

				JSONObject response = post(ATTENDANCE_SAVE_PATH, params, progress);
				if (response != null && response.has("responseCode")) {
					int responseCode = response.getInt("responseCode");
					if (responseCode == 1 && ids.size() > 0) {
						uploadCount++;
						GenericDao.get().updateAttendanceHistorySyncProperty(ids);
					}
				}
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Sends users whose clock-in/out time is unsynced under the same DATA_JSON key that attendance
	 * history uses, and returns quietly when there are none.
	 */
	public void uploadUserClockInOutTime(ProgressObserver progress) {
		try {
			List<User> users = UserDAO.getInstance().getUnSyncUserClockInOutTime();
			if (users == null || users.isEmpty()) {
				return;
			}
			PosResponse data = new PosResponse();
			data.setResponseCode(1);
			data.setData(users);
			data.setDeviceId(TerminalUtil.getSystemUID(context));

			List<String> ids = new ArrayList<String>();
			for (User k : users) {
				ids.add(k.getId());
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put(DATA_JSON, ServiceUtils.getAsJsonString(data));

			JSONObject response = post(USER_CLOCK_IN_OUT_SAVE_PATH, params, progress);
			if (response != null && response.has("responseCode")) {
				int responseCode = response.getInt("responseCode");
				if (responseCode == 1 && ids.size() > 0) {
					uploadCount++;
					GenericDao.get().updateUserSyncProperty(ids);
				}
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Uses a separate uploader built with date conversion on and no observer; errors are logged
	 * rather than shown.
	 */
	public void uploadCashDrawersOnThread() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					DataUploader uploader = DataUploader.build(context);
					uploader.uploadCashDrawers(null);
				} catch (Exception e) {
					PosLog.error(getClass(), e);
				}
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Sends all unsynced drawers through a fresh uploader in one request. A non-null reply
	 * advances the progress value, but uploadCount grows only when an observer was given.
	 * removeClosedDrawerSyncedTickets runs after every attempt that does not throw, including when
	 * no drawers were pending.
	 */
	public void uploadCashDrawers(ProgressObserver progress) {
		try {
			List<CashDrawer> cashDrawers = CashDrawerDAO.getInstance().getUnSyncCashDrawers();
			int size = cashDrawers == null ? 0 : cashDrawers.size();
			if (progress != null && size > 0) {
				progress.progress(pValue++, getUploadMsg(context.getString(R.string.Cash_Drawer)));
				progress.log(1, size + context.getString(R.string.UnSync_Drawer_Found));
			}

			if (cashDrawers != null && !cashDrawers.isEmpty()) {
				DataUploader uploader = get(context);
				if (uploader.uploadCashDrawer(cashDrawers) != null) {
					pValue++;
					if (progress != null) {
						uploadCount++;
						progress.log(1, context.getString(R.string.Cash_Drawer_Uploaded));
					}
				}
			}
			TicketDAO.getInstance().removeClosedDrawerSyncedTickets();
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Fire-and-forget upload of one table status; null is ignored before any thread starts.
	 */
	public void doUploadShopTableStatus(final ShopTableStatus status) {
		if (status == null) {
			return;
		}

		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				doUploadShopTableStatus(status, null);
				return null;
			}
		}.execute();
	}

	/**
	 * The progress argument is not passed on, because the post uses the inherited observer. Errors
	 * are logged and give null.
	 */
	public JSONObject doUploadShopTableStatus(ShopTableStatus status, ProgressObserver progress) {
		if (status == null) {
			return null;
		}
		try {
			List<ShopTableStatus> list = new ArrayList<ShopTableStatus>();
			list.add(status);
			return uploadShopTableStatusList(list);
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}

	/**
	 * Returns null when the status list cannot be turned into JSON. Otherwise it returns whatever
	 * the server replied, marking the table IDs synced only when the reply's responseCode is 1.
	 */
	private JSONObject uploadShopTableStatusList(List<ShopTableStatus> list) throws Exception {
		DataDownloader downloader = DataDownloader.build(context);
		PosResponse data = new PosResponse();
		data.setResponseCode(1);
		data.setRequest("");
		data.setData(list);
		data.setDeviceId(TerminalUtil.getSystemUID(context));

		List<Integer> ids = new ArrayList<Integer>();
		if (list != null && list.size() > 0) {
			for (ShopTableStatus t : list) {
				ids.add(t.getId());
			}
		}

		String tableStatusJson = ServiceUtils.convertObjectToJson(data);
		if (tableStatusJson == null) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(SHOP_TABLE_STATUS, tableStatusJson);

		JSONObject response = downloader.post(TABLE_STATUS_SAVE_PATH, params, observer);

		if (response != null && response.has("responseCode")) {
			int responseCode = response.getInt("responseCode");
			if (responseCode == 1 && ids.size() > 0) {
				uploadCount++;
				GenericDao.get().updateTableSyncProperty(ids);
			}
		}
		return response;
	}

	/**
	 * Uploads one ticket and then any pending void items on a background thread. A subscription
	 * failure becomes a 510 PosResponse so that onPostExecute, on the UI thread, can show its
	 * message as a toast. Other errors are only logged and end with null.
	 */
	public void doUploadTicket(final Ticket ticket) {

		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				try {
					doUploadTicket(ticket, null);
					// Void items follow only when the ticket upload did not throw.
					uploadVoidItems(null);
				} catch (StoreSubscriptionException e) {
					return PosResponse.buildResponse(510, e.getMessage());
				} catch (Exception e) {
					PosLog.error(DataUploader.class, e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (o == null) {
					return;
				}
				PosResponse response = (PosResponse) o;
				if (response.getResponseCode() == 510) {
					Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/**
	 * A subscription failure is rethrown as a new exception that carries only the original
	 * message.
	 */
	public JSONObject doUploadTicket(Ticket ticket, ProgressObserver progress) {
		try {
			List<Ticket> ticketList = new ArrayList<Ticket>();
			ticketList.add(ticket);
			return doUploadTicket(ticketList, progress);
		} catch (StoreSubscriptionException exp) {
			throw new StoreSubscriptionException(exp.getMessage());
		}
	}

	/**
	 * Sends a batch of tickets and their inventory transactions in one post and marks them synced
	 * on responseCode 1. It then publishes the same JSON over MQTT whether or not the post
	 * succeeded, plus a "1" command when any ticket has table numbers. A 510 reply becomes a
	 * StoreSubscriptionException only after both publishes.
	 */
	public JSONObject doUploadTicket(List<Ticket> ticketList, ProgressObserver progress) {
		JSONObject response = null;

		List<Integer> affectedTables = new ArrayList<>();
		String ticketJson = null;
		try {
			List<String> ids = new ArrayList<String>();
			for (Ticket t : ticketList) {

				// Table numbers are collected only to decide whether to publish the command below;
				// their values are not sent.
				if (t.getTableNumbers() != null && t.getTableNumbers().size() > 0)
					affectedTables.addAll(t.getTableNumbers());

				ids.add(t.getId());

				XMLTransientUtil.makeXMLTransient(t);
			}

			// Transactions are looked up by the ticket IDs so they travel in the same payload as
			// their tickets.
			List<InventoryTransaction> inventoryTransactionList = InventoryTransactionDAO.getInstance().getInventoryTransactionByTicketIds(ids);

			DataDownloader downloader = DataDownloader.build(context);

			ticketJson = ServiceUtils.createPosResponse(ticketList, inventoryTransactionList, context, "Ticket Notification");
			// Returning here skips both MQTT publishes, since those run only after the try block.
			if (ticketJson == null) {
				return null;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put(TICKET_JSON, ticketJson);

			response = downloader.post(TICKET_SAVE_PATH, params, progress, true);

			if (response != null && response.has("responseCode")) {
				int responseCode = response.getInt("responseCode");
				if (responseCode == 1 && ids.size() > 0) {
					GenericDao.get().updateSyncProperty(ids);
				}
			}
		} catch (Exception e) {
			// Any error, including one raised while posting, is logged and execution continues, so
			// the publishes and the 510 check still run.
			PosLog.error(getClass(), e);
		}

		// Publishes even when the post failed or returned a code other than 1, as long as the JSON
		// was built.
		if (StringUtils.isNotEmpty(ticketJson)) {
			OroMqttClient.create(context).publish("public",ticketJson, true);
		}

		if (affectedTables.size() > 0) {
			OroMqttClient.create(context).publish("MQTT-COMMAND", "1", false);
		}

		int responseCode = 0;
		// A reply without responseCode throws JSONException here, which is logged and leaves the
		// code at 0, so no subscription exception follows.
		try {
			if (response != null)
				responseCode = response.getInt("responseCode");
		} catch (JSONException e) {
			PosLog.error(getClass(), e.getMessage());
		}
		if (responseCode == 510) {
			throw new StoreSubscriptionException(context.getString(R.string.subscriptionErrorMSG3));
		}

		return response;
	}

	/**
	 * Background upload of one drawer; errors are logged, and onPostExecute adds nothing to the
	 * default behavior.
	 */
	public void doUploadCashDrawer(final CashDrawer p) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					uploadCashDrawer(p);
				} catch (Exception e) {
					PosLog.error(getClass(), e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
			}
		};
		task.execute();
	}

	private JSONObject uploadCashDrawer(CashDrawer p) throws Exception {
		List<CashDrawer> list = new ArrayList<CashDrawer>();
		list.add(p);
		return uploadCashDrawer(list);
	}

	/**
	 * Returns the raw reply, and only responseCode 1 marks the drawer IDs synced. Clearing
	 * transactions alters the caller's CashDrawer objects, which hold no transactions after this
	 * call.
	 */
	private JSONObject uploadCashDrawer(List<CashDrawer> list) throws Exception {
		JSONObject response;
		List<String> ids = new ArrayList<String>();
		for (CashDrawer p : list) {
			p.setTransactions(null); // transactions are not sent with the drawer
			ids.add(p.getId());
		}

		String cashDrawerJson = ServiceUtils.convertCashDrawersToJson(list);

		Map<String, String> params = new HashMap<String, String>();
		params.put(CASH_DRAWER, cashDrawerJson);

		response = post(CASHDRAWER_SAVE_PATH, params, observer, true);

		if (response != null && response.has("responseCode")) {
			int responseCode = response.getInt("responseCode");
			if (responseCode == 1 && ids.size() > 0) {
				GenericDao.get().updateCashDrawerSyncProperty(ids);
			}
		}

		return response;
	}

	/**
	 * Customers are posted through RetrofitRequestHandler rather than the form posts used
	 * elsewhere, and uploadCount is not touched. Any failure, including one from doUploadCustomer,
	 * goes to showError.
	 */
	private void uploadCustomers(ProgressObserver progress) {
		try {
			List<Customer> customerList = CustomerDAO.getInstance().getUnSyncCustomer();
			int size = customerList.size();
			if (size > 0) {
				progress.log(1, size + " unsync Customer found.");
			}
			if (customerList != null && !customerList.isEmpty()) {
				pValue++;
				doUploadCustomer(customerList);
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Example: a store_id of S1 gives the path data/store/S1/customer/save.
	 */
	private void doUploadCustomer(List<Customer> customerList) throws Exception {
		List<String> ids = new ArrayList<String>();
		String uri = REQUEST_PATH + AppConfig.getString("store_id") + "/" + CUSTOMER_SAVE_PATH;

		for (Customer p : customerList) {
			ids.add(p.getId());
		}

		RetrofitRequestHandler retrofitRequestHandler = RetrofitRequestHandler.getInstance(context);
		JSONObject responseObject = retrofitRequestHandler.doPost(uri, customerList);

		if (responseObject != null && responseObject.has("responseCode")) {
			int responseCode = responseObject.getInt("responseCode");
			// Sync flags are set before lastUpdateTime is read, so a reply missing that field
			// still leaves the customers marked synced while the exception propagates to
			// uploadCustomers.
			if (responseCode == 1) {
				GenericDao.get().updateCustomerSyncProperty(ids);
				// The reply's value is taken as epoch milliseconds and stored under the
				// Customer.lastUpdateTime property.
				Date lastUpdateTime = new Date(responseObject.getLong("lastUpdateTime"));
				StoreDAO.getInstance().saveOrUpdateProperty("Customer.lastUpdateTime", lastUpdateTime);
			}
		}
	}

	private final static String TERMINAL_SAVE_PATH = "terminal/save";

	/**
	 * The unsynced list only decides whether to start. The background task sends just the current
	 * terminal, and only if it is not cloud synced. The reply is handled on the UI thread: a
	 * "success" msg, in any letter case, saves the terminal as synced, and any other msg saves it
	 * as unsynced.
	 */
	public void doUploadTerminal(ProgressObserver progressObserver) {
		List<Terminal> unSyncTerminal = TerminalDAO.getInstance().getUnSyncTerminal();
		unSyncTerminal.size();
		if (unSyncTerminal != null && !unSyncTerminal.isEmpty()) {
			pValue++;

			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					List<Terminal> list = new ArrayList<>();
					Terminal currentTerminal = DataProvider.getInstance().getCurrentTerminal();

					// Returning null here makes onPostExecute exit without saving anything.
					if (!currentTerminal.isCloudSynced()) {
						list.add(currentTerminal);
						String url = REQUEST_PATH + AppConfig.getString("store_id") + "/" + TERMINAL_SAVE_PATH;
						RetrofitRequestHandler retrofitRequestHandler = RetrofitRequestHandler.getInstance(context);
						return retrofitRequestHandler.doPost(url, list);
					}
					return null;
				}

				@Override
				protected void onPostExecute(JSONObject jsonObject) {
					super.onPostExecute(jsonObject);
					if (jsonObject == null) {
						return;
					}

					Terminal currentTerminal = DataProvider.getInstance().getCurrentTerminal();
					try {
						String msg = jsonObject.getString("msg");
						if (msg.equalsIgnoreCase("success")) {
							TerminalDAO.getInstance().saveOrUpdateTerminal(currentTerminal, true);
						} else {
							TerminalDAO.getInstance().saveOrUpdateTerminal(currentTerminal, false);
						}
					} catch (JSONException | SQLException e) {
						Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}
}
