package com.pelbeno.siiopa.payment.pax;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ReportRequest;
import com.pax.poslink.ReportResponse;
import com.pelbeno.siiopa.PaymentTimeoutException;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.PosTransaction;

/**
 * Sends card transactions to the PAX terminal through POSLink over TCP, with the address, port and
 * timeout of the PAX settings. The transaction id goes to the terminal as the ECR reference, so a
 * transaction whose answer was lost can be looked up there. A timeout is reported as a
 * PaymentTimeoutException with the message "TIMEOUT"; a refusal as a PosException with the
 * terminal's text.
 */
public class PaxProcessor implements CardProcessor {

	private static final String APPROVED = "000000";

	/**
	 * POSLink's result when the terminal took the request but sent no answer in time.
	 */
	private static final String RECEIVE_TIMEOUT = "SOCKET RECV MSG TIMEOUT";

	/**
	 * Reads POSLink's names of tender, transaction and report types into the indexes that its
	 * requests carry (payment requests index the same lists as report requests).
	 */
	private static final ReportRequest TYPES = new ReportRequest();

	private final String ipAddress;
	private final int port;
	private final String timeout;

	/**
	 * The request in progress, for cancelTransaction.
	 */
	private PosLink posLink;

	public PaxProcessor(Context context) {
		AppConfig appConfig = new AppConfig(context);
		ipAddress = appConfig.getPaxIpAddress();
		port = appConfig.getPaxPort();
		timeout = appConfig.getPaxConnectionTimeout();
	}

	@Override
	public void chargeAmount(PosTransaction transaction) throws Exception {
		doPayment(transaction, "SALE", transaction.getAmount());
		transaction.setCaptured(true);
	}

	@Override
	public void preAuth(PosTransaction transaction) throws Exception {
		doPayment(transaction, "AUTH", transaction.getAmount());
		transaction.setAuthorizable(true);
		transaction.setCaptured(false);
	}

	@Override
	public void captureAuthAmount(PosTransaction transaction) throws Exception {
		doPayment(transaction, "POSTAUTH", transaction.getAmount());
		transaction.setCaptured(true);
	}

	@Override
	public void voidTransaction(PosTransaction transaction) throws Exception {
		doPayment(transaction, "VOID", transaction.getAmount());
		transaction.setAuthorizable(false);
		transaction.setVoided(true);
	}

	@Override
	public void refundTransaction(PosTransaction transaction, double amount) throws Exception {
		doPayment(transaction, "RETURN", amount);
		transaction.setRefunded(true);
	}

	@Override
	public void cancelTransaction() {
		if (posLink != null) {
			posLink.CancelTrans();
		}
	}

	/**
	 * Asks the terminal whether it holds a transaction of the type ("SALE", "AUTH") with this
	 * transaction's reference.
	 */
	public void checkIfTransactionProcessed(PosTransaction transaction, String transType) throws Exception {
		ReportRequest request = new ReportRequest();
		request.TransType = TYPES.ParseTransType("LOCALDETAILREPORT");
		request.EDCType = TYPES.ParseEDCType(getTenderType(transaction));
		request.PaymentType = TYPES.ParsePaymentType(transType);
		request.ECRRefNum = transaction.getId();

		PosLink link = createPosLink();
		link.ReportRequest = request;
		ProcessTransResult result = process(link);
		ReportResponse response = link.ReportResponse;
		if (response == null || !APPROVED.equals(response.ResultCode)) {
			throw new CardNotProcessedException(response == null ? result.Msg : response.ResultTxt);
		}
	}

	/**
	 * Voids, captures and returns refer to the terminal's reference of the original transaction.
	 */
	private void doPayment(PosTransaction transaction, String transType, double amount) throws Exception {
		if (transaction.getId() == null) {
			transaction.setId(GlobalIdGenerator.generateGlobalId());
		}
		PaymentRequest request = new PaymentRequest();
		request.TenderType = TYPES.ParseEDCType(getTenderType(transaction));
		request.TransType = TYPES.ParsePaymentType(transType);
		// In cents: 12.50 is sent as "1250".
		request.Amount = String.valueOf(Math.round(amount * 100));
		request.ECRRefNum = transaction.getId();
		if (transaction.getCardTransactionId() != null) {
			request.OrigRefNum = transaction.getCardTransactionId();
		}

		PosLink link = createPosLink();
		link.PaymentRequest = request;
		ProcessTransResult result = process(link);
		PaymentResponse response = link.PaymentResponse;
		if (response == null) {
			throw new PosException(result.Msg);
		}
		if (!APPROVED.equals(response.ResultCode)) {
			throw new PosException(response.ResultTxt);
		}
		transaction.setCardReader(CardReader.PAX.name());
		transaction.setCardTransactionId(response.RefNum);
		transaction.setCardAuthCode(response.AuthCode);
		transaction.setCardType(response.CardType);
		transaction.setCardNumber(response.BogusAccountNum);
		transaction.addProperty("ResultCode", response.ResultCode);
		transaction.addProperty("ResponseMessage", response.Message);
		transaction.addProperty("AuthenticationCode", response.AuthCode);
		transaction.addProperty("PNRef", response.RefNum);
		transaction.addProperty("InvNum", response.TransNum);
	}

	private String getTenderType(PosTransaction transaction) {
		return transaction instanceof DebitCardTransaction ? "DEBIT" : "CREDIT";
	}

	private PosLink createPosLink() {
		CommSetting commSetting = new CommSetting();
		commSetting.setType(CommSetting.TCP);
		if (!commSetting.setDestIP(ipAddress) || !commSetting.setDestPort(String.valueOf(port))
				|| !commSetting.setTimeOut(timeout)) {
			throw new PosException("Invalid PAX terminal settings: " + ipAddress + ":" + port + ", timeout " + timeout);
		}
		PosLink link = new PosLink();
		link.SetCommSetting(commSetting);
		return link;
	}

	private ProcessTransResult process(PosLink link) {
		posLink = link;
		try {
			ProcessTransResult result = link.ProcessTrans();
			if (result.Code == ProcessTransResult.ProcessTransResultCode.TimeOut || RECEIVE_TIMEOUT.equals(result.Msg)) {
				throw new PaymentTimeoutException("TIMEOUT");
			}
			if (result.Code != ProcessTransResult.ProcessTransResultCode.OK) {
				throw new PosException(result.Msg);
			}
			return result;
		} finally {
			posLink = null;
		}
	}

	@Override
	public String getCardInformationForReceipt(PosTransaction transaction) {
		return null;
	}
}
