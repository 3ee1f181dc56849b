/*
 * Stores kitchen tickets and their items, pages them for display, and moves them through status
 * changes that are uploaded and published over MQTT. Each status change goes through bumpOrUnbump,
 * which sets item and ticket status and saves, and then an upload starts on a background thread;
 * dispatch also deletes the local row first. Saving writes the ticket, upserts each item and
 * deletes stored items that are no longer listed. The four-argument uploadAndPubishKitchenTickets
 * instead drops voided items and assigns ids, then uploads without saving locally.
 */
package com.pelbeno.siiopa.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.KitchenTicketItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.service.OroMqttClient;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class KitchenTicketDAO extends _RootDao {

	public static KitchenTicketDAO instance;

	public static KitchenTicketDAO getInstance() {
		if (instance == null) {
			instance = new KitchenTicketDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return KitchenTicket.class;
	}

	/**
	 * Attaches the items stored under this ticket's id and resolves the order type from
	 * OroApplication when an id is set. It changes and returns the same object; on any failure it
	 * is logged and returned as far as it was filled.
	 */
	public KitchenTicket loadFullKitchenTicket(KitchenTicket kitchenTicket) {
		try {
			List<KitchenTicketItem> items = getHelper().getDao(KitchenTicketItem.class).queryForEq("kitchenTicketId", kitchenTicket.getId());
			String orderTypeId = kitchenTicket.getOrderTypeId();
			if (StringUtils.isNotEmpty(orderTypeId)) {
				kitchenTicket.setOrderType(OroApplication.getInstance().getOrderType(orderTypeId));
			}
			kitchenTicket.setTicketItems(items);
		} catch (Exception ex) {
			PosLog.error(getClass(), ex);
		}
		return kitchenTicket;
	}

	/**
	 * Matches the argument against KitchenTicket.PROP_ID and returns the first row, or null when
	 * none matches or the query fails.
	 */
	public KitchenTicket getKitchenTicket(String ticketId) {
		try {
			List<KitchenTicket> userList = getHelper().getDao(KitchenTicket.class).queryForEq(KitchenTicket.PROP_ID, ticketId);
			if (userList != null && userList.size() > 0) {
				return userList.get(0);
			}
			return null;
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	/**
	 * Returns false only when both calculateNumRows and honorDirty are set and the stored count
	 * equals the model's getSize(), leaving the page untouched. For example, 12 waiting tickets
	 * and a size of 12 skips the reload. Otherwise it loads a page, fills each ticket's items and
	 * returns true, even after a logged SQLException.
	 */
	public boolean findKitchenTickets(PaginatedListModel<KitchenTicket> listModel, boolean bumped, boolean calculateNumRows, boolean honorDirty) {
		try {
			long currentRowIndex = listModel.getCurrentRowIndex();
			long numRows = listModel.getPageSize();
			if (calculateNumRows) {
				Dao<KitchenTicket, String> dao = getHelper().getDao(KitchenTicket.class);
				QueryBuilder<KitchenTicket, String> qb = dao.queryBuilder();
				updateKitchenTicketCriteria(qb, bumped);
				int numOfRows = (int) qb.countOf();
				if (honorDirty) {
					int size = listModel.getSize();
					if (size == numOfRows) {
						return false;
					}
				}
				listModel.setNumRows(numOfRows);
			}
			Dao<KitchenTicket, String> dao1 = getHelper().getDao(KitchenTicket.class);
			QueryBuilder<KitchenTicket, String> qb1 = dao1.queryBuilder();
			updateKitchenTicketCriteria(qb1, bumped);
			// The offset and limit come from the model, newest first. For example, row index 20
			// with page size 10 yields the 21st to 30th newest tickets.
			qb1.offset(currentRowIndex).limit(numRows).orderBy(KitchenTicket.PROP_CREATE_DATE, false);
			List<KitchenTicket> tickets = dao1.query(qb1.prepare());
			if (tickets != null) {
				for (KitchenTicket ticket : tickets) {
					loadFullKitchenTicket(ticket);
				}
			}
			listModel.setData(tickets);
		} catch (SQLException e) {
			PosLog.error(getClass(), e.getMessage());
		}
		return true;
	}

	/**
	 * The bumped view matches BUMP only. The open view matches WAITING or a null status, so
	 * tickets that were never given a status count as waiting.
	 */
	private void updateKitchenTicketCriteria(QueryBuilder<KitchenTicket, String> qb, boolean isBump) throws SQLException {
		Where<KitchenTicket, String> where = qb.where();
		if (isBump) {
			where.eq(KitchenTicket.PROP_STATUS, KitchenStatus.BUMP);
		} else {
			where.eq(KitchenTicket.PROP_STATUS, KitchenStatus.WAITING).or().isNull(KitchenTicket.PROP_STATUS);
		}
	}

	public void dispatch(KitchenTicket kitchenTicket) throws Exception {
		dispatch(kitchenTicket, null, KitchenStatus.DISPATCHED);
	}

	/**
	 * The order is fixed: the new status is saved, then the local row is deleted, and then the
	 * in-memory ticket, which still carries that status, goes to the uploader in dispatch mode on
	 * a background thread.
	 */
	public void dispatch(KitchenTicket kitchenTicket, KitchenTicketItem item, KitchenStatus status) throws Exception {
		bumpOrUnbump(kitchenTicket, item, status,false);
		deleteKitchenTicket(kitchenTicket);
		List<KitchenTicket> kitchenTickets = new ArrayList<KitchenTicket>();
		kitchenTickets.add(kitchenTicket);
		uploadAndPubishKitchenTickets(kitchenTickets, true);
	}

	public void bump(KitchenTicket kitchenTicket) throws Exception {
		bumpOrUnbump(kitchenTicket, null, KitchenStatus.BUMP, true);
		List<KitchenTicket> kitchenTickets = new ArrayList<KitchenTicket>();
		kitchenTickets.add(kitchenTicket);
		uploadAndPubishKitchenTickets(kitchenTickets);
	}

	/**
	 * Only the matching item gets BUMP. The parent's status and closing date stay as they were,
	 * yet the whole parent ticket is saved and uploaded.
	 */
	public void bump(KitchenTicketItem kitchenTicketItem) throws Exception {
		bumpOrUnbump(kitchenTicketItem.getKitchenTicket(), kitchenTicketItem, KitchenStatus.BUMP, true);
		List<KitchenTicket> kitchenTickets = new ArrayList<KitchenTicket>();
		kitchenTickets.add(kitchenTicketItem.getKitchenTicket());
		uploadAndPubishKitchenTickets(kitchenTickets);
	}

	/**
	 * Items are matched by id, and a null item changes all of them. The ticket's status and
	 * closing date change only for a null item: with isBump set the server timestamp is stored,
	 * otherwise the date is cleared.
	 */
	public void bumpOrUnbump(KitchenTicket kitchenTicket, KitchenTicketItem item, KitchenStatus status, boolean isBump) throws Exception {
		for (KitchenTicketItem itm : kitchenTicket.getTicketItems()) {
			if (item == null || item.getId().equals(itm.getId())) {
				itm.setStatus(status.name());
			}
		}
		if (item == null) {
			kitchenTicket.setStatus(status.name());
			Date closingDate = StoreDAO.getServerTimestamp();
			if (isBump) {
				kitchenTicket.setClosingDate(closingDate);
			} else {
				kitchenTicket.setClosingDate(null);
			}
		}
		saveOrUpdateKitchenTicket(kitchenTicket);
	}

	public void deleteKitchenTicket(KitchenTicket kTicket) {
		delete(KitchenTicket.class, kTicket);
	}

	public boolean saveOrUpdateKitchenTicket(KitchenTicket ticket) {
		return saveOrUpdateKitchenTicket(ticket, false);
	}

	/**
	 * New tickets get a generated id; on a failure before the row is written that id is reset to null so the ticket still
	 * reads as new. No items or no order type raises a PosException that is caught here, so the
	 * method returns false.
	 */
	public boolean saveOrUpdateKitchenTicket(KitchenTicket ticket, boolean isTaxExempt) {
		boolean isNew = StringUtils.isEmpty(ticket.getId());
		if (isNew) {
			ticket.setId(GlobalIdGenerator.generateGlobalId());
		}

		boolean rowWritten = false;
		try {
			if (ticket.getTicketItems().isEmpty()) {
				throw new PosException("Please select item.");
			}
			if (StringUtils.isEmpty(ticket.getOrderTypeId())) {
				throw new PosException("Order type not exists.");
			}

			ticket.buildTableNumbers();
			// rowWritten becomes true only after the ticket row exists. A later item failure
			// therefore keeps the new id, which now belongs to a stored row.
			createOrUpdate(KitchenTicket.class, ticket, isTaxExempt, false);
			rowWritten = true;

			Dao<KitchenTicketItem, String> ticketItemDao = getHelper().getDao(KitchenTicketItem.class);

			List<String> childIds = new ArrayList<String>();

			// Each item is pointed at this ticket and upserted, with a fresh global id first if it
			// has none. Its id is then collected for the cleanup delete.
			for (KitchenTicketItem ticketItem : ticket.getTicketItems()) {
				if (ticketItem.getId() == null) {
					ticketItem.setId(GlobalIdGenerator.generateGlobalId());
				}
				ticketItem.setKitchenTicket(ticket);
				ticketItem.setKitchenTicketId(ticket.getId());
				ticketItemDao.createOrUpdate(ticketItem);
				childIds.add(ticketItem.getId());
			}

			// remove stored items that no longer belong to this ticket
			DeleteBuilder<KitchenTicketItem, String> ticketItemDb = ticketItemDao.deleteBuilder();
			// For example, stored items A, B and C with current items A and C deletes B. The item
			// list cannot be empty here, so notIn always gets at least one id.
			ticketItemDb.where().eq("kitchenTicketId", ticket.getId()).and().notIn(KitchenTicketItem.PROP_ID, childIds);
			ticketItemDb.delete();
			return true;
		} catch (Exception e) {
			PosLog.error(getClass(), e);
			if (isNew && !rowWritten) {
				ticket.setId(null);
			}
			return false;
		}
	}

	private void uploadAndPubishKitchenTickets(final List<KitchenTicket> kitchenTickets) throws Exception {
		uploadAndPubishKitchenTickets(kitchenTickets, false);
	}

	/**
	 * Runs on a new thread, so the caller returns before the upload finishes, and any failure,
	 * including an upload that returns false, is only logged. An empty JSON payload skips the
	 * upload and publishing. MQTT messages go out only after a successful upload: first the
	 * payload on "public", then the update command.
	 */
	private void uploadAndPubishKitchenTickets(final List<KitchenTicket> kitchenTickets, final boolean isDispatch) throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String ktJsonPayload = ServiceUtils.convertKitchenTicketsToJson(kitchenTickets, true);
					if (StringUtils.isNotEmpty(ktJsonPayload)) {
						boolean result;
						if (isDispatch) {
							result = DataUploader.get().uploadKitchenTickets(null, kitchenTickets, true, false);
						} else {
							result = DataUploader.get().uploadKitchenTickets(null, true, true);
						}
						if (!result) {
							throw new PosException("Kitchen ticket upload failed!");
						}
						OroMqttClient.create(getContext()).publish("public", ktJsonPayload, true);
						OroMqttClient.create(getContext()).publish("MQTT-COMMAND-KIT-DIS-UPDATE", "3");
						
					}
				} catch (Exception e) {
					PosLog.error(getClass(), e);
				}
			}
		}).start();
	}

	/**
	 * Saves each ticket one by one whatever each save returns, then uploads the whole list once in
	 * non-dispatch mode. Null or empty input does nothing.
	 */
	public void saveOrUpdateKitchenTickets(List<KitchenTicket> kitchenTickets) throws Exception {
		if (kitchenTickets == null || kitchenTickets.isEmpty()) {
			return;
		}
		for (KitchenTicket ticket : kitchenTickets) {
			saveOrUpdateKitchenTicket(ticket);
		}
		uploadAndPubishKitchenTickets(kitchenTickets);
	}

	/**
	 * Prunes the passed list in place, so the caller sees the result: voided items are removed,
	 * and so is each ticket left with no items. A ticket whose item list is null stays. If nothing
	 * remains, the kitchen-sent notice is still raised without an upload.
	 */
	public void uploadAndPubishKitchenTickets(final Context context, final Ticket parent, final List<TicketItem> ticketItems, List<KitchenTicket> kitchenTickets) {
		try {
			if (kitchenTickets == null || kitchenTickets.isEmpty()) {
				return;
			}
			// drop voided items and kitchen tickets left without items
			for (Iterator<KitchenTicket> ticketIterator = kitchenTickets.iterator(); ticketIterator.hasNext();) {
				List<KitchenTicketItem> kitItems = ticketIterator.next().getTicketItems();
				if (kitItems != null) {
					for (Iterator<KitchenTicketItem> iterator = kitItems.iterator(); iterator.hasNext();) {
						KitchenTicketItem item = iterator.next();
						if (item.isVoided()) {
							iterator.remove();
						}
					}
					if (kitItems.size() == 0) {
						ticketIterator.remove();
					}
				}
			}
			if (kitchenTickets.size() == 0) {
				OroApplication.getInstance().notifyKitchenSent(parent, ticketItems, context);
				return;
			} else {
				// Ids and back-references are set only in memory; nothing is written to the local
				// database on this path.
				for (KitchenTicket kTicket : kitchenTickets) {
					if (StringUtils.isEmpty(kTicket.getId())) {
						kTicket.setId(GlobalIdGenerator.generateGlobalId());
					}
					kTicket.buildTableNumbers();
					for (KitchenTicketItem item : kTicket.getTicketItems()) {
						if (item.getId() == null) {
							item.setId(GlobalIdGenerator.generateGlobalId());
						}
						item.setKitchenTicket(kTicket);
						item.setKitchenTicketId(kTicket.getId());
					}
				}
			}
			// Here publishing runs on the caller's thread and happens even if the upload fails.
			// Only the kitchen-sent notice waits for a successful upload.
			String ktJsonPayload = ServiceUtils.convertKitchenTicketsToJson(kitchenTickets);
			if (StringUtils.isNotEmpty(ktJsonPayload)) {
				boolean result = DataUploader.get().uploadKitchenTickets(null, kitchenTickets);
				OroMqttClient.create(getContext()).publish("public", ktJsonPayload, true);
				OroMqttClient.create(getContext()).publish("MQTT-COMMAND-KIT-DIS-UPDATE", "3");
				if (result) {
					OroApplication.getInstance().notifyKitchenSent(parent, ticketItems, context);
				}
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Loads each ticket whose cloudSynced is false, fills in its items and order type, and passes
	 * the list to updateLastUpdateTime before returning it. An SQLException yields null.
	 */
	public List<KitchenTicket> getUnSyncKitchenTickets() {
		try {
			Dao<KitchenTicket, String> kTicketDao = getHelper().getDao(KitchenTicket.class);
			QueryBuilder<KitchenTicket, String> unSyncQueryBuilder = kTicketDao.queryBuilder();
			unSyncQueryBuilder.where().eq("cloudSynced", Boolean.FALSE);
			List<KitchenTicket> unSyncKitchenTickets = kTicketDao.query(unSyncQueryBuilder.prepare());
			if (unSyncKitchenTickets != null && unSyncKitchenTickets.size() > 0) {
				for (KitchenTicket ticket : unSyncKitchenTickets) {
					loadFullKitchenTicket(ticket);
				}
			}
			updateLastUpdateTime(unSyncKitchenTickets);
			return unSyncKitchenTickets;
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}
}
