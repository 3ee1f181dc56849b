/*
 * Drives a payment terminal over HTTP for sale, pre-auth, capture, void, return and tip-adjust
 * operations. Each operation follows the same path: it gives the transaction an id if it has none,
 * and createRequestParam builds an XML body from the ticket and transaction.
 * sendTransactionRequest then URL-encodes that body into the query string of a request to the
 * terminal's spin/cgi.html endpoint. The whole reply is read as text, and populateResult writes it
 * back into the transaction and ticket. populateResult throws on a non-zero ResultCode, so the
 * captured, authorizable and voided flags each operation sets afterwards are applied only on
 * success. Connection settings and the default register id and auth key are read from AppConfig
 * once, when an instance is created.
 */
package com.pelbeno.siiopa.dejapay;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class DejavooProcessor implements CardProcessor {

	/**
	 * TransType values sent to the terminal. populateResult compares against PRE_AUTHENTICATION
	 * and VOID to skip fee and gratuity updates, and createRequestParam compares against
	 * TIP_ADJUST to choose the shorter request body.
	 */
	public static final String SALE = "Sale";
	public static final String PRE_AUTHENTICATION = "Auth";
	public static final String CAPTURE = "Capture";
	public static final String VOID = "Void";
	public static final String TIP_ADJUST = "TipAdjust";
	public static final String RRETURN = "Return";
	
	
	/**
	 * Formats amounts with exactly two decimals, so 12.5 becomes 12.50 and 3 becomes 3.00.
	 */
	private static final DecimalFormat numberFormatter = new DecimalFormat("0.00");
	
	private PosLog logger = new PosLog();
	
	private String protocol = AppConfig.getString("Dejavoo.PROTOCOL");
	private String terminalIpAddress = AppConfig.getString("Dejavoo.TERMINAL_IP_ADDRESS");
	/**
	 * Falls back to port 80 when CGI_PORT is unset, and is kept as text because it is only
	 * concatenated into the URL.
	 */
	private String cgiPort = String.valueOf(AppConfig.getInt("Dejavoo.CGI_PORT", 80));
	/**
	 * These defaults are sent only when the transaction lacks its own RegisterId or AuthKey
	 * property.
	 */
	private String authenticationKey = AppConfig.getString("Dejavoo.AUTH_KEY");
	private String registerID = AppConfig.getString("Dejavoo.REGISTER_ID");
	
	/**
	 * Sends an Auth request and, on success, marks the transaction authorizable but not captured,
	 * leaving the funds for a later Capture.
	 */
	@Override
	public void preAuth(PosTransaction transaction) throws Exception {
		InputStream responseData = null;
		try {
			initTransaction(transaction);
			responseData = sendTransactionRequest(transaction, transaction.getTicket(), PRE_AUTHENTICATION);
			// Reads the entire reply body with the platform default charset before any parsing.
			String response = IOUtils.toString(responseData);
			logger.debug("dejavoo response: " + response);
			populateResult(response, transaction, PRE_AUTHENTICATION);
			transaction.setAuthorizable(true);
			transaction.setCaptured(false);
			saveTransaction(transaction);
		} finally {
			if(responseData != null)
				responseData.close();
		}
	}

	/**
	 * Invoked after successful preAuth, capture, charge, void and tip-adjust calls, but not after
	 * refunds. The body is empty, so in this class those calls have no effect.
	 */
	public void saveTransaction(PosTransaction transaction) {}
	
	/**
	 * Sends Capture for an earlier Auth. The same transaction id goes out as RefId, and the stored
	 * auth code goes out as AuthCode.
	 */
	@Override
	public void captureAuthAmount(PosTransaction transaction) throws Exception {
		InputStream responseData = null;
		try {
			initTransaction(transaction);
			responseData = sendTransactionRequest(transaction, transaction.getTicket(), CAPTURE);
			String response = IOUtils.toString(responseData);
			logger.debug("dejavoo response: " + response);
			populateResult(response, transaction, CAPTURE);
			transaction.setCaptured(true);
			saveTransaction(transaction);
		} finally {
			if(responseData != null)
				responseData.close();
		}
	}
	
	/**
	 * Sends a Sale, which authorizes and captures in one step, so the transaction is marked
	 * captured.
	 */
	@Override
	public void chargeAmount(PosTransaction transaction) throws Exception {
		InputStream responseData = null;
		try {
			initTransaction(transaction);
			responseData = sendTransactionRequest(transaction, transaction.getTicket(), SALE);
			String response = IOUtils.toString(responseData);
			logger.debug("dejavoo response: " + response);
			populateResult(response, transaction, SALE);
			transaction.setCaptured(true);
			saveTransaction(transaction);
		} finally {
			if(responseData != null)
				responseData.close();
		}	
	}
	
	/**
	 * An id is assigned only when none exists, so follow-up calls on the same transaction send the
	 * same RefId.
	 */
	public void initTransaction(PosTransaction transaction) {
		if(transaction.getId() == null) {
			transaction.setId(GlobalIdGenerator.generateGlobalId());
		}
	}

	/**
	 * Builds the XML request, logs it with the auth key masked, and returns it URL-encoded. A
	 * ticket without an id is given one here as a side effect.
	 */
	private String createRequestParam(Ticket ticket, PosTransaction transaction,
			String methods) throws UnsupportedEncodingException {
		String ecrRefNum = transaction.getId();
		String tableNumber = "";
		tableNumber = ticket.getTableNumbers() != null ? ticket.getTableNumbers().toString() : "";
		
		// An unsaved ticket gets a global id, a 7-digit short id, the current user as owner and
		// cashier, the terminal and the creation time. Its id and owner are needed below as
		// TicketNum and ClerkId.
		if(StringUtils.isEmpty(ticket.getId())) {
			ticket.setId(GlobalIdGenerator.generateGlobalId());
			ticket.setShortId(POSUtil.randomNumeric(7));
			User currentUser = OroApplication.getCurrentUser();
			if(currentUser != null) {
				ticket.setOwner(currentUser);
				ticket.setOwnerId(currentUser.getId());
				ticket.setCashierId(currentUser.getId());
			}
			ticket.setTerminal(OroApplication.getInstance().getTerminal());
			Calendar currentDate = Calendar.getInstance();
			ticket.setCreateDate(currentDate.getTime());
			ticket.setCreationHour(currentDate.get(Calendar.HOUR_OF_DAY));
		}
		
		String invoiceNumber = ticket.getId().toString();
		String clerkId = String.valueOf(ticket.getOwner().getId());
		
		String printReceipt = "No";
		// When print_default_receipt is true, PrintReceipt becomes Both; otherwise it stays No.
		boolean printDefaultReceipt = AppConfig.getBoolean("print_default_receipt", false);
		if(printDefaultReceipt)
			printReceipt = "Both";
		
		String alert = String.valueOf(3);
		
		String paymentType = null;
		if(transaction instanceof CreditCardTransaction) {
			paymentType = "Credit"; 
		}
		if(transaction instanceof DebitCardTransaction) {
			paymentType = "Debit"; 
		}
		double tipAmount = ticket.getGratuityAmount();
		double totalAmount = transaction.getTenderAmount();
		
		// saleAmount carries the gratuity only when the tender covers the ticket total. With
		// gratuity 5 and total 50, a tender of 50 gives 5 and a tender of 20 gives 0.
		double saleAmount = 0;
		if(totalAmount >= ticket.getTotalAmount()) {
			saleAmount = tipAmount;
		}
		
		// without authorization the tip is only sent when the tender covers the ticket total
		if(!transaction.isAuthorizable()) {
			tipAmount = saleAmount;
		}
		
		// SigCapture is Yes only when a positive tip ends up in the request.
		String isSignatureRequire = "No";
		if(tipAmount > 0) {
			isSignatureRequire = "Yes";
		}
		
		// Per-transaction credentials, which populateResult records after the first successful
		// reply, win only when both are non-empty; otherwise the configured pair is sent.
		String dejavooRegisterId = transaction.getProperty("RegisterId");
		String dejavooAuthKey = transaction.getProperty("AuthKey");
		
		StringBuilder requestParametersStringBuilder = new StringBuilder();
		requestParametersStringBuilder.append("<request>");
		requestParametersStringBuilder.append("<PaymentType>"+paymentType+"</PaymentType>");
		requestParametersStringBuilder.append("<TransType>"+methods+"</TransType>");
		// Amount is the transaction amount, not the tender amount, while Tip is the value chosen
		// above.
		requestParametersStringBuilder.append("<Amount>"+numberFormatter.format(transaction.getAmount())+"</Amount>");
		requestParametersStringBuilder.append("<Tip>"+numberFormatter.format(tipAmount)+"</Tip>");
		requestParametersStringBuilder.append("<RefId>"+ecrRefNum+"</RefId>");
		if(StringUtils.isNotEmpty(dejavooRegisterId) && StringUtils.isNotEmpty(dejavooAuthKey)) {
			requestParametersStringBuilder.append("<RegisterId>"+dejavooRegisterId+"</RegisterId>");
			requestParametersStringBuilder.append("<AuthKey>"+dejavooAuthKey+"</AuthKey>");
		} else {
			requestParametersStringBuilder.append("<RegisterId>"+registerID+"</RegisterId>");
			requestParametersStringBuilder.append("<AuthKey>"+authenticationKey+"</AuthKey>");
		}
		requestParametersStringBuilder.append("<ClerkId>"+clerkId+"</ClerkId>");
		
		
		// TipAdjust sends only the common fields, plus the card's last four digits when known.
		// Every other type adds ticket, table, receipt, alert and signature fields, and the auth
		// code if one is stored.
		if(TIP_ADJUST.equals(methods)) {
			if(StringUtils.isNotEmpty(transaction.getProperty("AcntLast4"))) {
				requestParametersStringBuilder.append("<AcntLast4>"+transaction.getProperty("AcntLast4")+"</AcntLast4>");
			}
		} else {
			requestParametersStringBuilder.append("<Frequency>"+"OneTime"+"</Frequency>");
			requestParametersStringBuilder.append("<TicketNum>"+invoiceNumber+"</TicketNum>");
			requestParametersStringBuilder.append("<TableNum>"+tableNumber+"</TableNum>");
			requestParametersStringBuilder.append("<PrintReceipt>"+printReceipt+"</PrintReceipt>");
			requestParametersStringBuilder.append("<Alert>"+alert+"</Alert>");
			requestParametersStringBuilder.append("<SigCapture>"+isSignatureRequire+"</SigCapture>");
			if(StringUtils.isNotEmpty(transaction.getCardAuthCode())) {
				requestParametersStringBuilder.append("<AuthCode>"+transaction.getCardAuthCode()+"</AuthCode>");
			}
		}
		
		requestParametersStringBuilder.append("</request>");
		
		String requestParameters = requestParametersStringBuilder.toString();
		
		// keep the auth key out of the logs
		String loggedRequestParameters = requestParameters.replaceAll("<AuthKey>.*?</AuthKey>", "<AuthKey>****</AuthKey>");
		logger.debug("dejavoo request: " + loggedRequestParameters);
		logger.info(loggedRequestParameters);
		
		// The whole XML is UTF-8 URL-encoded so that its angle brackets and slashes fit in a
		// single query-string value, with spaces becoming plus signs.
		String encodedRequestParameters = URLEncoder.encode(requestParameters, "utf-8");
		return encodedRequestParameters;
	}
	
	private InputStream sendTransactionRequest(PosTransaction transaction,
			Ticket ticket, String methods) throws UnsupportedEncodingException,
			MalformedURLException, IOException {
		String urlRequest = protocol.toLowerCase()+"://"+terminalIpAddress+":"+cgiPort+"/spin/cgi.html?TerminalTransaction=";
		String requestParams = createRequestParam(ticket, transaction, methods);
		URL url = new URL(urlRequest+requestParams);
		URLConnection urlConnection = url.openConnection();
		// Connecting fails after 30 seconds and waiting for the reply fails after 60 seconds, each
		// with a SocketTimeoutException.
		urlConnection.setConnectTimeout(30000);
		urlConnection.setReadTimeout(60000);
        urlConnection.connect();
		// The caller owns this stream and closes it in its finally block.
		InputStream inputStream = urlConnection.getInputStream();
		return inputStream;
	}

	/**
	 * Parses the terminal reply and throws when the result code is missing, non-numeric or
	 * non-zero. On success it copies card data, amounts, fee and reference numbers into the
	 * transaction, and for most types into the ticket.
	 */
	private void populateResult(String xml, PosTransaction transaction, String transactionType)
			throws Exception {

		PosLog.debug(DejavooProcessor.class, "found respose: " + xml);

		SAXBuilder saxBuilder = new SAXBuilder();
		// External general and parameter entities and external DTD loading are turned off before
		// the reply is parsed.
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		StringReader stringReader = new StringReader(xml);
		Document document = saxBuilder.build(stringReader);
		Element rootElement = document.getRootElement();

		// Only the first response child of the root element is read.
		List<Element> responses = rootElement.getChildren("response");
		String resultCode = responses.get(0).getChildText("ResultCode");
		String respMSG = responses.get(0).getChildText("RespMSG");
		if (StringUtils.isNotEmpty(respMSG)) {
			// RespMSG arrives URL-encoded, so escapes such as %20 and plus signs become spaces.
			respMSG = URLDecoder.decode(respMSG, "utf-8");
		}
		String pnRef = responses.get(0).getChildText("PNRef");
		String message = responses.get(0).getChildText("Message");
		String authCode = responses.get(0).getChildText("AuthCode");
		String sn = responses.get(0).getChildText("SN");
		String extData = responses.get(0).getChildText("ExtData");
		String emvData = responses.get(0).getChildText("EMVData");

		double amount = transaction.getAmount();
		double tipsAmount = transaction.getTipsAmount();

		// A non-zero code raises an exception carrying Message, plus ": " and RespMSG when
		// present. For example, Message "Declined" with RespMSG "Limit" gives "Declined: Limit".
		int code = 0;
		try {
			code = Integer.parseInt(resultCode);
		} catch (Exception e) {
			throw new Exception("Can not parse result.");
		}
		if (code != 0) {
			if (respMSG == null) {
				throw new Exception(message);
			} else {
				throw new Exception(message + ": " + respMSG);
			}
		}

		String authenticationID;
		// Characters 4 through 17 of EMVData become the AuthenticationID. Each comma-separated
		// key=value pair is also stored as a property.
		if (StringUtils.isNotEmpty(emvData)) {
			authenticationID = emvData.substring(4, 18);
			String[] emvDatas = emvData.split(",");
			for (int k = 0; k < emvDatas.length; k++) {
				String[] dataSpi = emvDatas[k].split("=");
				if (dataSpi.length >= 2) {
					transaction.addProperty(dataSpi[0], dataSpi[1]);
				}
			}
		} else {
			authenticationID = "";
		}

		// A successful reply without ExtData yields no pairs here.
		String datas[] = extData != null ? extData.split(",") : new String[0];
		
		String invNum = "";
		String batchNum = "";
		
		double fee = 0.0;
		double totalAmount = 0.0;
		
		// ExtData is read as comma-separated key=value pairs, such as
		// Amount=10.00,Tip=2.00,Fee=0.50,TotalAmt=12.50. Recognised keys update local values or
		// card fields, and an unparsable number keeps the earlier value. Every pair is also stored
		// as a property, and entries with no '=' are skipped.
		for (int j = 0; j < datas.length; j++) {
			String[] dataSpi = datas[j].split("=");
			if (dataSpi.length >= 2) {
				if (dataSpi[0].equals("CardType")) {
					transaction.setCardType(dataSpi[1]);
				} else if (dataSpi[0].equals("AcntLast4")) {
					transaction.setCardNumber(dataSpi[1]);
				} else if(dataSpi[0].equals("Amount")) {
					try {
						amount = Double.parseDouble(dataSpi[1]);
					} catch (Exception e) {}
				} else if(dataSpi[0].equals("Tip")) {
					try {
						tipsAmount = Double.parseDouble(dataSpi[1]);
					} catch (Exception e) {}
				} else if(dataSpi[0].equals("Fee")) {
					try {
						fee = Double.parseDouble(dataSpi[1]);
					} catch (Exception e) {}
				} else if(dataSpi[0].equals("TotalAmt")) {
					try{
						totalAmount = Double.parseDouble(dataSpi[1]);
					} catch (Exception e) {}
				} else if (dataSpi[0].equals("InvNum")) {
					try{
						invNum = dataSpi[1];
					} catch (Exception e) {}
				} else if (dataSpi[0].equals("BatchNum")) {
					try{
						batchNum = dataSpi[1];
					} catch (Exception e) {}
				}
				transaction.addProperty(dataSpi[0], dataSpi[1]);
			}
		}
		
		Ticket ticket = transaction.getTicket();
		
		// Sale, Capture, Return and TipAdjust add the fee to both the running transactionFee
		// property and the ticket fee, and a positive tip replaces the ticket gratuity before
		// prices are recalculated. Auth and Void leave the ticket untouched.
		if (!PRE_AUTHENTICATION.equals(transactionType) && !VOID.equals(transactionType)) {
			transaction.addExtraProperty("transactionFee", String.valueOf(POSUtil.parseDouble(transaction.getProperty("transactionFee", "0")) + fee));
			if(tipsAmount > 0) {
				ticket.setGratuityAmount(tipsAmount);
			}
			ticket.setFeeAmount(ticket.getFeeAmount() + fee);
			ticket.calculatePrice();
		}
		
		// Compares in whole cents. With amount 10, tip 2, fee 0.50 and TotalAmt 12.50, both sides
		// round to 1250, so the amount becomes 12.50 and the tender grows by 2.50. Without
		// TotalAmt the total stays 0, so the amount becomes 10.50 and the tender grows by 0.50.
		double recalculatedAmount = amount + tipsAmount + fee;
		if(Math.round(recalculatedAmount * 100) == Math.round(totalAmount * 100)) {
			transaction.setAmount(recalculatedAmount);
			transaction.setTenderAmount(transaction.getTenderAmount() + tipsAmount + fee);
		} else {
			transaction.setAmount(amount + fee);
			transaction.setTenderAmount(transaction.getTenderAmount() + fee);
		}
		
		String dejavooRegisterId = transaction.getProperty("RegisterId");
		String dejavooAuthKey = transaction.getProperty("AuthKey");
		
		// When the transaction carries neither credential, the configured pair is recorded on it,
		// so later requests for this transaction reuse it in createRequestParam.
		if(StringUtils.isEmpty(dejavooRegisterId) && StringUtils.isEmpty(dejavooAuthKey)) {
			transaction.addProperty("RegisterId", registerID);
			transaction.addProperty("AuthKey", authenticationKey);
		}
		
		// The stored tip is the ExtData Tip when one was parsed; otherwise it is the transaction's
		// previous tips amount.
		transaction.setTipsAmount(tipsAmount);
		transaction.setCardReader(CardReader.THIRD_PARTY.name());

		transaction.setCardAuthCode(authCode);
		transaction.addProperty("ResultCode", resultCode);
		transaction.addProperty("ResponseMessage", respMSG);
		transaction.addProperty("ResultMessage", message);
		transaction.addProperty("AuthenticationCode", authCode);
		transaction.addProperty("SerialNumber", sn);
		transaction.addProperty("AuthenticationID", authenticationID);
		transaction.addProperty("PNRef", pnRef);
		transaction.addProperty("InvNum", invNum);
		transaction.addProperty("BatchNum", batchNum);
		// InvNum also becomes the card transaction id, and is an empty string when ExtData has no
		// InvNum.
		transaction.setCardTransactionId(invNum);
	}

	@Override
	public void cancelTransaction() {
	}
	
	/**
	 * Sends Void and, on success, marks the transaction voided and no longer authorizable.
	 * populateResult leaves ticket fee and gratuity unchanged for this type.
	 */
	@Override
	public void voidTransaction(PosTransaction transaction) throws Exception {
		InputStream responseData = null;
		try {
			initTransaction(transaction);
			responseData = sendTransactionRequest(transaction, transaction.getTicket(), VOID);
			String response = IOUtils.toString(responseData);
			logger.debug("dejavoo response: " + response);
			populateResult(response, transaction, VOID);
			transaction.setAuthorizable(false);
			transaction.setVoided(true);
			saveTransaction(transaction);
		} finally {
			if(responseData != null) {
				responseData.close();
			}
		}
	}

	/**
	 * Supplies no card text for receipts.
	 */
	@Override
	public String getCardInformationForReceipt(PosTransaction transaction) {
		return null;
	}

	/**
	 * The Return request carries the transaction's own amount and tip as built by
	 * createRequestParam. On success the transaction is marked voided.
	 */
	@Override
	public void refundTransaction(PosTransaction ticket, double amount)
			throws Exception {
		InputStream responseData = null;
		try {
			initTransaction(ticket);
			responseData = sendTransactionRequest(ticket, ticket.getTicket(), RRETURN);
			String response = IOUtils.toString(responseData);
			logger.debug("dejavoo response: " + response);
			populateResult(response, ticket, RRETURN);
			ticket.setVoided(true);
		} finally {
			if(responseData != null) {
				responseData.close();
			}
		}
	}

	/**
	 * Sends TipAdjust with the card's last four digits when known. A transaction left authorizable
	 * by preAuth sends the full ticket gratuity as Tip.
	 */
	public void adjustTips(PosTransaction transaction) throws Exception {
		InputStream responseData = null;
		try {
			initTransaction(transaction);
			responseData = sendTransactionRequest(transaction, transaction.getTicket(), TIP_ADJUST);
			String response = IOUtils.toString(responseData);
			logger.debug("dejavoo response: " + response);
			populateResult(response, transaction, TIP_ADJUST);
			transaction.setCaptured(true);
			saveTransaction(transaction);
		} finally {
			if(responseData != null) {
				responseData.close();
			}
		}
	}

	/**
	 * Reports that adjustTips is available for this processor.
	 */
	public boolean supportTipsAdjustMent() {
		return true;
	}

}
