package com.pelbeno.siiopa.config;

import com.pelbeno.siiopa.dejapay.DejavooPayment;
import com.pelbeno.siiopa.extension.PaymentGatewayPlugin;
import com.pelbeno.siiopa.payment.pax.PaxPaymentPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Card payment settings. The chosen gateway is stored by id in AppConfig under PAYMENT_GATEWAY_ID;
 * Dejavoo is used when none is stored, the same default DejavooPrintService reads.
 */
public class CardConfig {

    public static final String PAYMENT_GATEWAY_ID = "payment-gateway-id";

    private static List<PaymentGatewayPlugin> supportedGateways;

    public static synchronized List<PaymentGatewayPlugin> getSupportedGateways() {
        if (supportedGateways == null) {
            supportedGateways = new ArrayList<>(Arrays.asList(PaymentGatewayPlugin.gateways));
            supportedGateways.add(new DejavooPayment());
            supportedGateways.add(new PaxPaymentPlugin());
        }
        return supportedGateways;
    }

    /**
     * Returns the gateway whose id is stored; an unknown id gives the Dejavoo gateway. Each
     * gateway is one shared instance.
     */
    public static synchronized PaymentGatewayPlugin getPaymentGateway() {
        String gatewayId = AppConfig.getString(PAYMENT_GATEWAY_ID, DejavooPayment.ID);
        PaymentGatewayPlugin defaultGateway = null;
        for (PaymentGatewayPlugin gateway : getSupportedGateways()) {
            if (gateway.getId().equals(gatewayId)) {
                return gateway;
            }
            if (gateway instanceof DejavooPayment) {
                defaultGateway = gateway;
            }
        }
        return defaultGateway;
    }
}
