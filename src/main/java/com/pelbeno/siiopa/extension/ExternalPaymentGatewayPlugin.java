/*
 * Gateway whose processor contacts nothing and only changes flags on the transaction. Its id and
 * display name both come from CardReader.EXTERNAL_TERMINAL's name. It has no configuration view,
 * and it asks for the card input processor to be shown. In ExtTermProcessor only void and capture
 * change the transaction; the other operations do nothing, and the receipt text is null.
 */
package com.pelbeno.siiopa.extension;

import android.content.Context;

import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.PosTransaction;

public class ExternalPaymentGatewayPlugin extends PaymentGatewayPlugin {

	public static final String ID = CardReader.EXTERNAL_TERMINAL.name();

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getProductName() {
		// "EXTERNAL_TERMINAL" is displayed as "EXTERNAL TERMINAL".
		return ID.replaceAll("_", " ");
	}

	@Override
	public CardProcessor getProcessor() {
		return new ExtTermProcessor();
	}

	@Override
	public PaymentGatewayConfigurationView getConfigurationView(Context context) {
		// Callers get null here, so they must handle a gateway that has no settings form.
		return null;
	}

	@Override
	public String getProductVersion() {
		return null;
	}

	@Override
	public boolean shouldShowCardInputProcessor() {
		return true;
	}

	public class ExtTermProcessor implements CardProcessor {

		@Override
		public void voidTransaction(PosTransaction transaction) throws Exception {
			// Voiding clears the captured flag as well, so a voided transaction is never left
			// marked as captured.
			transaction.setCaptured(false);
			transaction.setVoided(true);
		}

		@Override
		public void captureAuthAmount(PosTransaction transaction) throws Exception {
			transaction.setCaptured(true);
		}

		@Override
		public void refundTransaction(PosTransaction transaction, double amount) throws Exception {

		}

		@Override
		public void cancelTransaction() {
		}

		@Override
		public void chargeAmount(PosTransaction ticket) throws Exception {
		}

		@Override
		public void preAuth(PosTransaction ticket) throws Exception {

		}

		@Override
		public String getCardInformationForReceipt(PosTransaction transaction) {
			return null;
		}

	}
}
