/*
 * Plain holder for one ticket seated at a table: the ticket id, its token number and the id and
 * name of the user serving it, with ORMLite column annotations on each field. ShopTableStatus
 * builds these in setTableTicket and keeps a list of them as Gson JSON in its ticketInformations
 * text, reading the latest entry for the server and token it shows.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

/**
 * One open ticket at a shop table, as the table status lists it: the ticket, its token and the
 * user serving it.
 */
public class ShopTableTicket extends AbstractModel implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ShopTableTicket";
	public static String PROP_ID = "id";
	public static String PROP_TICKET_ID = "ticketId";
	public static String PROP_TOKEN_NO = "tokenNo";
	public static String PROP_USER_ID = "userId";
	public static String PROP_USER_NAME = "userName";

	// primary key
	@DatabaseField(id = true)
	private String id;

	// fields
	@DatabaseField
	private String ticketId;
	@DatabaseField
	private Integer tokenNo;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String userName;

	public ShopTableTicket() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	/**
	 * A missing token reads as 0, so this never returns null even when no token was set.
	 */
	public Integer getTokenNo() {
		return tokenNo == null ? 0 : tokenNo;
	}

	public void setTokenNo(Integer tokenNo) {
		this.tokenNo = tokenNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
