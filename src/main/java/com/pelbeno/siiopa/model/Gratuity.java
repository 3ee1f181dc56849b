package com.pelbeno.siiopa.model;

import com.google.gson.JsonObject;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.base.BaseGratuity;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.Set;

/**
 * Gratuity model with a lazily computed tips total and a transient JSON map of string properties.
 * getTransactionTipsAmount runs calculateTransactionTips on first use; that method loads the
 * ticket by id through DataProvider and sums the tips of non-voided transactions, subtracting
 * refunds. The property methods write to a Gson JsonObject that is created on the first add. The
 * auto-calculated flag is one such property, stored as the text true or false.
 */
public class Gratuity extends BaseGratuity {
	private static final long serialVersionUID = 1L;

	private static final String AUTO_CALCULATED = "auto_calculated";

	/**
	 * Being transient, the properties are not carried through Java serialization.
	 */
	private transient JsonObject propertiesContainer;

	private Ticket ticket;

	private Double transactionTipsAmount;

	public Gratuity() {
		super();
	}

	public Gratuity(String id) {
		super(id);
	}

	public void calculateTransactionTips() {
		try {
			// Set to zero first, so a missing ticket id or ticket leaves 0.0; because the field is
			// then no longer null, getTransactionTipsAmount does not recompute.
			transactionTipsAmount = 0.0;

			String ticketId = getTicketId();

			if (StringUtils.isEmpty(ticketId)) {
				return;
			}

			Ticket ticket = DataProvider.get(null).loadCouponsAndTransactions(
					ticketId);

			if (ticket == null) {
				return;
			}

			Set<PosTransaction> transactions = ticket.getTransactions();

			if (transactions != null && transactions.size() > 0) {
				for (PosTransaction posTransaction : transactions) {
					if (posTransaction.isVoided()) {
						continue;
					}

					// Example: payments with tips of 5.0 and 3.0 plus a refund with 2.0 tips give
					// 6.0; voided transactions are skipped above.
					if (posTransaction instanceof RefundTransaction) {
						transactionTipsAmount -= posTransaction.getTipsAmount();
					} else {
						transactionTipsAmount += posTransaction
								.getTipsAmount();
					}
				}
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}

	public Double getTransactionTipsAmount() {
		if (transactionTipsAmount == null) {
			calculateTransactionTips();
		}
		return transactionTipsAmount;
	}

	public Ticket getTicket() {
		// A stored ticket is returned only while a ticket id is set; otherwise the result is null
		// even after setTicket.
		if (ticket != null && StringUtils.isNotEmpty(getTicketId())) {
			return ticket;
		}
		return null;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public boolean isAutoCalculated() {
		// A missing property yields null, which Boolean.valueOf reads as false.
		return Boolean.valueOf(getProperty(AUTO_CALCULATED));
	}

	public void setAutoCalculated(boolean autoCalculated) {
		addProperty(AUTO_CALCULATED, String.valueOf(autoCalculated));
	}

	public void addProperty(String key, String value) {
		// Empty values are dropped rather than stored; setAutoCalculated always passes true or
		// false, so its value is always stored.
		if (StringUtils.isEmpty(value))
			return;

		if (propertiesContainer == null) {
			propertiesContainer = new JsonObject();
		}
		propertiesContainer.addProperty(key, value);
	}

	public boolean hasProperty(String key) {
		if (propertiesContainer != null) {
			return propertiesContainer.has(key);
		}
		return false;
	}

	public String getProperty(String key) {
		// With no container or no such key the result is null, unlike the overload below, which
		// returns the caller's default.
		if (propertiesContainer == null || !propertiesContainer.has(key))
			return null;

		return propertiesContainer.get(key).getAsString();
	}

	public String getProperty(String key, String defaultValue) {
		if (propertiesContainer == null || !propertiesContainer.has(key))
			return defaultValue;

		return propertiesContainer.get(key).getAsString();
	}

	public void removeProperty(String key) {
		if (propertiesContainer != null) {
			propertiesContainer.remove(key);
		}
	}

	/**
	 * Reads the stored string through POSUtil.getBoolean, so a missing key passes null to it.
	 */
	public boolean isPropertyValueTrue(String key) {
		return POSUtil.getBoolean(getProperty(key));
	}

}
