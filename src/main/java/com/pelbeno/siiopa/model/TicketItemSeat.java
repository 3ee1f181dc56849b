/*
 * Links a ticket item seat to a shop seat and a customer, keeping their ids in base fields and
 * loading the objects through DataProvider when only an id is known.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseTicketItemSeat;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

public class TicketItemSeat extends BaseTicketItemSeat {

	private static final long serialVersionUID = 1L;

	private ShopSeat shopSeat;
	private Customer member;

	public TicketItemSeat() {
	}

	public TicketItemSeat(String id) {
		super(id);
	}

	public void setShopSeat(ShopSeat shopSeat) {
		this.shopSeat = shopSeat;
		// Passing null clears both the seat id and the seat number.
		setSeatId(shopSeat == null ? null : shopSeat.getId());
		setSeatNumber(shopSeat != null ? shopSeat.getSeatNumber() : null);
	}

	public ShopSeat getShopSeat() {
		if (this.shopSeat != null) {
			return this.shopSeat;
		}

		if (getSeatId() != null) {
			this.shopSeat = (ShopSeat) DataProvider.get().getObjectOf(ShopSeat.class, getSeatId());
		}

		return this.shopSeat;
	}

	public void setMember(Customer member) {
		this.member = member;
		setMemberId(member == null ? null : member.getId());
	}

	public Customer getMember() {

		String memberId = getMemberId();
		if (StringUtils.isEmpty(memberId)) {
			return null;
		}

		// The cached customer is reused only while its id matches the stored member id; otherwise
		// it is fetched again.
		if (member != null && member.getId().equals(memberId)) {
			return member;
		}

		member = DataProvider.getInstance().getCustomer(memberId);
		return member;
	}

}
