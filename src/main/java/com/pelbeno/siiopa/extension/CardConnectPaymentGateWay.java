/*
 * Registers the secured-host gateway under id "Secured". getProcessor returns a new
 * SecuredProcessor on each call, and the settings form is CardConnectConfigurationView. The
 * version is null, and the card input processor is not shown.
 */
package com.pelbeno.siiopa.extension;

import android.content.Context;

public class CardConnectPaymentGateWay extends PaymentGatewayPlugin {

	public static final String ID = "Secured";

	  @Override
	  public String getId() {
	    return ID;
	  }

	  @Override
	  public String getProductName() {
	    return "Card Connect";
	  }

	  @Override
	  public CardProcessor getProcessor() {
	    return new SecuredProcessor();
	  }

	  @Override
	  public PaymentGatewayConfigurationView getConfigurationView(Context context) {
	    return new CardConnectConfigurationView(context);
	  }

	  @Override
	  public String getProductVersion() {
	    return null;
	  }

	  @Override
	  public boolean shouldShowCardInputProcessor() {
	    return false;
	  }
}
