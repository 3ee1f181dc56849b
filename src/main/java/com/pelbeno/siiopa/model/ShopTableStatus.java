package com.pelbeno.siiopa.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.util.StringUtils;

/**
 * Occupancy of a table, keyed by the table number: its status, the tickets seated there (JSON in
 * ticketInformations) and the token and server of the latest one.
 */
public class ShopTableStatus extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ShopTableStatus";
	public static String PROP_ID = "id";
	public static String PROP_TABLE_STATUS = "tableStatus";
	public static String PROP_TICKET_INFORMATIONS = "ticketInformations";


	// constructors
	public ShopTableStatus () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public ShopTableStatus (java.lang.Integer id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.Integer id;

	// fields
	@DatabaseField
	private TableStatus tableStatus;
	@DatabaseField
	private java.lang.String ticketInformations;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.Integer getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.Integer id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public TableStatus getTableStatus () {
		return tableStatus;
	}

	public void setTableStatus (TableStatus tableStatus) {
		this.tableStatus = tableStatus;
	}

	/**
	 * Parsed form of ticketInformations. Built lazily and not stored.
	 */
	private transient java.util.List<ShopTableTicket> ticketNumbers;

	/**
	 * The tickets seated at the table, stored as JSON in ticketInformations. Null when there are
	 * none.
	 */
	public java.util.List<ShopTableTicket> getTicketNumbers () {
		if (ticketNumbers == null && StringUtils.isNotEmpty(ticketInformations)) {
			ticketNumbers = new Gson().fromJson(ticketInformations, new TypeToken<java.util.List<ShopTableTicket>>() {}.getType());
		}
		return ticketNumbers;
	}

	/**
	 * Also rewrites ticketInformations; null or an empty list clears it.
	 */
	public void setTicketNumbers (java.util.List<ShopTableTicket> ticketNumbers) {
		this.ticketNumbers = ticketNumbers;
		this.ticketInformations = (ticketNumbers == null || ticketNumbers.isEmpty()) ? null : new Gson().toJson(ticketNumbers);
	}

	public java.lang.String getTicketInformations () {
		return ticketInformations;
	}

	public void setTicketInformations (java.lang.String ticketInformations) {
		this.ticketInformations = ticketInformations;
		this.ticketNumbers = null;
	}

	/**
	 * Ids of the tickets seated at the table, each once. Empty, never null, when there are none.
	 */
	public java.util.List<java.lang.String> getListOfTicketNumbers () {
		java.util.List<java.lang.String> ticketIds = new java.util.ArrayList<java.lang.String>();
		java.util.List<ShopTableTicket> tickets = getTicketNumbers();
		if (tickets != null) {
			for (ShopTableTicket ticket : tickets) {
				if (ticket.getTicketId() != null && !ticketIds.contains(ticket.getTicketId())) ticketIds.add(ticket.getTicketId());
			}
		}
		return ticketIds;
	}

	/**
	 * Seats a ticket at the table with its token and server, unless it is seated there already.
	 */
	public void setTableTicket (java.lang.String ticketId, java.lang.Integer tokenNo, java.lang.String userId, java.lang.String userName) {
		java.util.List<ShopTableTicket> tickets = getTicketNumbers();
		if (tickets == null) tickets = new java.util.ArrayList<ShopTableTicket>();
		if (!getListOfTicketNumbers().contains(ticketId)) {
			ShopTableTicket ticket = new ShopTableTicket();
			ticket.setTicketId(ticketId);
			ticket.setTokenNo(tokenNo);
			ticket.setUserId(userId);
			ticket.setUserName(userName);
			tickets.add(ticket);
		}
		setTicketNumbers(tickets);
	}

	/**
	 * The ticket seated last, whose server and token the floor plan shows; null when none is.
	 */
	private ShopTableTicket getLatestTicket () {
		java.util.List<ShopTableTicket> tickets = getTicketNumbers();
		return (tickets == null || tickets.isEmpty()) ? null : tickets.get(tickets.size() - 1);
	}

	public java.lang.String getUserName () {
		ShopTableTicket ticket = getLatestTicket();
		return ticket == null ? null : ticket.getUserName();
	}

	/**
	 * The token number as text; null when no ticket is seated or it has no token.
	 */
	public java.lang.String getTokenNo () {
		ShopTableTicket ticket = getLatestTicket();
		return (ticket == null || ticket.getTokenNo() == null) ? null : String.valueOf(ticket.getTokenNo());
	}

	/**
	 * Same flag as cloudSynced.
	 */
	public void setSyncWithCloud (boolean syncWithCloud) {
		setCloudSynced(syncWithCloud);
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ShopTableStatus)) return false;
		else {
			com.pelbeno.siiopa.model.ShopTableStatus shopTableStatus = (com.pelbeno.siiopa.model.ShopTableStatus) obj;
			if (null == this.getId() || null == shopTableStatus.getId()) return (this == obj);
			else return (this.getId().equals(shopTableStatus.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
