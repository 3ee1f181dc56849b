package com.pelbeno.siiopa.payment.pax;

import android.content.Context;

import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.extension.PaymentGatewayConfigurationView;
import com.pelbeno.siiopa.extension.PaymentGatewayPlugin;
import com.pelbeno.siiopa.main.OroApplication;

/**
 * Card payments on a PAX terminal reached over the network. Its address, port and timeout are
 * the settings PaxConfigurationActivity keeps.
 */
public class PaxPaymentPlugin extends PaymentGatewayPlugin {
	public static final String ID = "Pax";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getProductName() {
		return ID;
	}

	@Override
	public String getProductVersion() {
		return "1.0.0";
	}

	/**
	 * A new processor each time, so it reads the terminal settings as they are now.
	 */
	@Override
	public CardProcessor getProcessor() {
		return new PaxProcessor(OroApplication.getInstance().getCurrentContext());
	}

	/**
	 * The settings have their own screen (PaxConfigurationActivity), so there is no view here.
	 */
	@Override
	public PaymentGatewayConfigurationView getConfigurationView(Context context) {
		return null;
	}

	/**
	 * The terminal reads the card itself.
	 */
	@Override
	public boolean shouldShowCardInputProcessor() {
		return false;
	}
}
