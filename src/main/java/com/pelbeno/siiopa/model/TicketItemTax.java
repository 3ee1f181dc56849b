/*
 * Tax line of a ticket item, built on the generated base fields. The constructors fill id, name
 * and optionally rate, and toJson exports only name, rate and tax amount for output.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.base.BaseTicketItemTax;

import org.json.JSONObject;

public class TicketItemTax extends BaseTicketItemTax {

	private static final long serialVersionUID = 1L;

	public TicketItemTax() {
		super();
	}

	public TicketItemTax(String id) {
		super(id);
	}

	public TicketItemTax(String id, String name) {
		super(id, name);
	}

	public TicketItemTax(String id, String name, double rate) {
		super(id, name);
		setRate(rate);
	}

	/**
	 * Builds a new object on each call. If a put fails, the error is logged and the partly filled
	 * object is still returned, so callers never see an exception from here.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(TicketItemTax.PROP_NAME, getName());
			json.put(PROP_RATE, getRate());
			json.put(PROP_TAX_AMOUNT, getTaxAmount());
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
		return json;
	}

	/**
	 * Prints the JSON of a tax with no fields set, outside any app context.
	 */
	public static void main(String[] args) {
		TicketItemTax tax = new TicketItemTax();
		System.out.println(tax.toJson());
	}
}
