/*
 * Base for payment gateway plugins, with a static array that holds one instance of each concrete
 * gateway. toString returns the product name, so adapters can display gateways directly. Each
 * plugin supplies a card processor, a settings view that may be null, and whether to show the card
 * input processor.
 */
package com.pelbeno.siiopa.extension;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class PaymentGatewayPlugin extends AbstractFloreantPlugin {
	
	public static final PaymentGatewayPlugin [] gateways = new PaymentGatewayPlugin [] {
			new ExternalPaymentGatewayPlugin(),
			new CardConnectPaymentGateWay()
	};
	
	@Override
	@NonNull
	public String toString() {
		return getProductName();
	}

    public abstract CardProcessor getProcessor();
	
	public abstract PaymentGatewayConfigurationView getConfigurationView(Context context);

	public abstract boolean shouldShowCardInputProcessor();
	
	@Override
	public abstract String getId();
}
