/*
 * Sends card authorizations, captures, voids and refunds for a PosTransaction to a remote payment
 * gateway and writes the gateway's reply back onto the transaction. Each public operation builds a
 * parameter map in a make...Request helper, which passes it to makeRequest; makeRequest sends it
 * as JSON with a Basic authorization header built once in the constructor and returns the body
 * only for an approved reply, throwing otherwise. saveTransaction then copies retref, auth code
 * and the last four card digits onto the transaction and stores every top-level reply field as an
 * extra property. Capture, void and refund send the stored card transaction id as retref, so an
 * earlier authorization or charge must have been saved.
 */
package com.pelbeno.siiopa.extension;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.sync.RetrofitRequestAdapter;
import com.pelbeno.siiopa.sync.RetrofitRequestHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the credentials for one merchant: the merchant id goes into every request body and the
 * username and password into the Authorization header.
 */
public class SecuredProcessor implements CardProcessor {
	private static final String STR_NEWLINE = "\n";
	private String username;
	private String password;
	private String merchantId;

	/**
	 * encodedAuthString is the Base64 form of authString, sent after "Basic " on every request; it
	 * stays null if encoding throws in the constructor.
	 */
	private String authString;
	private String encodedAuthString;
	/**
	 * Kept for the object's lifetime; each request calls create() on it to get a Gson that turns
	 * the parameter map into JSON.
	 */
	private GsonBuilder gsonBuilder;

	/**
	 * Takes the credentials and merchant id from the SecuredConfig getters.
	 */
	public SecuredProcessor() {
		this(SecuredConfig.getIPP320Username(), SecuredConfig.getIPP320Password(),
				SecuredConfig.getIPP320MerchantId());
	}

	public SecuredProcessor(final String username, final String password, final String merchantId) {
		this.username = username;
		this.password = password;
		this.merchantId = merchantId;

		// For user "u" and password "p" this gives "u:p", which Base64 encodes to "dTpw".
		this.authString = this.username + ":" + this.password;
		try {
			this.encodedAuthString = StringUtils.newStringUtf8(new Base64().encode(this.authString.getBytes()));
		} catch (Exception ex) {
			PosLog.error(getClass(), ex);
		}

		this.gsonBuilder = new GsonBuilder();
	}

	/**
	 * Authorizes without capturing (capture=N). Any reply that is not approved throws inside
	 * makeRequest, so the flag and saved fields change only on approval; the saved retref is what
	 * captureAuthAmount sends later.
	 */
	@Override
	public void preAuth(PosTransaction transaction) throws Exception {
		preProcessingLog(transaction);
		final String result = makeAuthRequest(transaction, false /* capture */);
		transaction.setAuthorizable(true);
		saveTransaction(transaction, result);
	}

	/**
	 * Captures a prior authorization by retref; makeCaptureRequest may replace the amount with the
	 * captured amount from the reply before the reply is saved.
	 */
	@Override
	public void captureAuthAmount(PosTransaction transaction) throws Exception {
		preProcessingLog(transaction);
		final String result = makeCaptureRequest(transaction);
		transaction.setCaptured(true);
		saveTransaction(transaction, result);
	}

	/**
	 * Authorizes and captures in one request (capture=Y), so the transaction is marked captured
	 * and not authorizable.
	 */
	@Override
	public void chargeAmount(PosTransaction transaction) throws Exception {
		preProcessingLog(transaction);
		final String result = makeAuthRequest(transaction, true /* capture */);
		transaction.setAuthorizable(false);
		transaction.setCaptured(true);
		saveTransaction(transaction, result);
	}

	/**
	 * Voids by the retref saved from an earlier reply; saveTransaction then replaces the card
	 * transaction id with whatever retref the void reply carries.
	 */
	@Override
	public void voidTransaction(PosTransaction transaction) throws Exception {
		preProcessingLog(transaction);
		String voidRetrefId = transaction.getCardTransactionId();
		final String result = makeVoidRequest(voidRetrefId, transaction);

		transaction.setVoided(true);
		saveTransaction(transaction, result);
	}

	/**
	 * Refunds the given amount against the saved retref; the primitive amount is boxed and is
	 * never null, so makeRefundRequest always sends it.
	 */
	@Override
	public void refundTransaction(PosTransaction transaction, double amount) throws Exception {
		preProcessingLog(transaction);
		String refundRetrefId = transaction.getCardTransactionId();
		final String result = makeRefundRequest(refundRetrefId, amount, transaction);

		transaction.setRefunded(true);
		saveTransaction(transaction, result);
	}

	/**
	 * Parses the approved reply and sets retref even when the reply lacks it (giving null), but
	 * keeps the existing auth code and card number when the reply's values are empty.
	 */
	private void saveTransaction(PosTransaction transaction, String response) throws Exception {
		final JSONObject jsonObject = new JSONObject(response);
		Map<String, Object> retMap = convertJSONObjectToMap(jsonObject);
		// extract card information
		String cardTransactionId = (String) retMap.get(SecuredConstants.PROP_IPP320_RETREF);
		String cardAuthCode = (String) retMap.get(SecuredConstants.PROP_IPP320_AUTHCODE);
		String cardNumber = (String) retMap.get(SecuredConstants.PROP_IPP320_ACCOUNT);

		transaction.setCardTransactionId(cardTransactionId);
		if (com.pelbeno.siiopa.util.StringUtils.isNotEmpty(cardAuthCode)) {
			transaction.setCardAuthCode(cardAuthCode);
		}
		if (com.pelbeno.siiopa.util.StringUtils.isNotEmpty(cardNumber)) {
			// Keeps only the last four characters, e.g. "4111111111111111" becomes "1111".
			cardNumber = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
			transaction.setCardNumber(cardNumber);
		}
		// Runs after the specific setters, so every top-level field, retref included, is also
		// stored as an extra property.
		setTransactionProperties(transaction, retMap);
	}

	/**
	 * Nested maps and lists from convertJSONObjectToMap are stored by String.valueOf as their
	 * toString text, and a JSON null is stored as "null".
	 */
	private void setTransactionProperties(PosTransaction transaction, Map<String, Object> map) throws Exception {
		if (transaction == null || map == null)
			return;

		List<Map.Entry<String, Object>> entryList = new ArrayList<>(map.entrySet());
		for (Map.Entry<String, Object> entry : entryList) {
			transaction.addExtraProperty(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	/**
	 * Returns true or throws. A swipe with a non-blank track passes at once; a manual entry needs
	 * a card number, an expiry year of at least two characters and an expiry month; any other
	 * reader passes unchecked. Callers use it only for its exceptions.
	 */
	private boolean isCardInfoValid(PosTransaction transaction) throws Exception {
		if (transaction.getCardReader().equals(CardReader.SWIPE.name())
				&& com.pelbeno.siiopa.util.StringUtils.isNotBlank(transaction.getCardTrack())) {
			return Boolean.TRUE;
		}
		if (transaction.getCardReader().equals(CardReader.MANUAL.name())) {
			if (com.pelbeno.siiopa.util.StringUtils.isBlank(transaction.getCardNumber())) {
				throw new PosException("Card no. required.");
			}
			if (!com.pelbeno.siiopa.util.StringUtils.isNotBlank(transaction.getCardExpYear())
					|| transaction.getCardExpYear().length() < 2) {
				throw new PosException("Invalid expiry year.");
			}
			if (com.pelbeno.siiopa.util.StringUtils.isBlank(transaction.getCardExpMonth())) {
				throw new PosException("Invalid expiry month.");
			}
			return Boolean.TRUE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Builds the auth body; amount is the string form of getAmount(), e.g. 12.5 gives "12.5", and
	 * currency is the code of DataProvider's main currency.
	 */
	private String makeAuthRequest(PosTransaction transaction, boolean capture) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put(SecuredConstants.PROP_IPP320_MERCHID, this.merchantId);
		params.put(SecuredConstants.PROP_IPP320_ORDERID, transaction.getTicketId());
		params.put(SecuredConstants.PROP_IPP320_AMOUNT, String.valueOf(transaction.getAmount()));
		params.put(SecuredConstants.PROP_IPP320_CURRENCY, DataProvider.get().getMainCurrency().getCode());
		params.put(SecuredConstants.PROP_IPP320_CAPTURE, capture ? "Y" : "N");
		// always tokenize card info
		params.put(SecuredConstants.PROP_IPP320_TOKENIZE, "Y");
		// check for card info validation
		isCardInfoValid(transaction);
		if (transaction.getCardReader().equals(CardReader.MANUAL.name())) {
			// manually entered card: send account, expiry (MMYY), cvv and name
			params.put(SecuredConstants.PROP_IPP320_ACCOUNT, transaction.getCardNumber());
			// Month followed by the last two characters of the year, e.g. "07" and "2027" give
			// "0727"; the validation above ensures the year has at least two characters.
			params.put(SecuredConstants.PROP_IPP320_EXPIRY, transaction.getCardExpMonth()
					+ transaction.getCardExpYear().substring(transaction.getCardExpYear().length() - 2));
			params.put(SecuredConstants.PROP_IPP320_CVV2, transaction.getCardCVV());
			params.put(SecuredConstants.PROP_IPP320_NAME, transaction.getCardHolderName());
		} else if (transaction.getCardReader().equals(CardReader.SWIPE.name())) {
			// A swipe sends only the raw track; readers other than MANUAL and SWIPE send no card
			// data.
			params.put(SecuredConstants.PROP_IPP320_TRACK, transaction.getCardTrack());
		}
		// attempt card authorization
		final String result = makeRequest(SecuredConfig.getHostURL() + SecuredConstants.IPP320_URL_AUTH, params,
				transaction);
		return result;
	}

	/**
	 * Sends the merchant id, saved retref and current amount; when the reply has an amount, it
	 * replaces the transaction's amount before the reply is returned.
	 */
	private String makeCaptureRequest(PosTransaction transaction) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put(SecuredConstants.PROP_IPP320_MERCHID, this.merchantId);
		params.put(SecuredConstants.PROP_IPP320_RETREF, transaction.getCardTransactionId());
		params.put(SecuredConstants.PROP_IPP320_AMOUNT, String.valueOf(transaction.getAmount()));
		// attempt capture request
		final String result = makeRequest(SecuredConfig.getHostURL() + SecuredConstants.IPP320_URL_CAPTURE, params,
				transaction);
		// update amount from the captured response
		final JSONObject jsonObject = new JSONObject(result);
		Map<String, Object> retMap = convertJSONObjectToMap(jsonObject);
		Object amount = retMap.get(SecuredConstants.PROP_IPP320_AMOUNT);
		if (amount != null) {
			// The reply's amount is read as a string, e.g. "12.50" parses to 12.5.
			transaction.setAmount(Double.parseDouble((String) amount));
		}
		return result;
	}

	/**
	 * The amount is optional here: a null amount leaves the field out of the void body.
	 */
	private String makeVoidRequest(String voidRetrefId, PosTransaction transaction) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put(SecuredConstants.PROP_IPP320_MERCHID, this.merchantId);
		params.put(SecuredConstants.PROP_IPP320_RETREF, voidRetrefId);
		if (transaction.getAmount() != null) {
			params.put(SecuredConstants.PROP_IPP320_AMOUNT, String.valueOf(transaction.getAmount()));
		}
		// attempt void request
		return makeRequest(SecuredConfig.getHostURL() + SecuredConstants.IPP320_URL_VOID, params, transaction);
	}

	private String makeRefundRequest(String refundRetrefId, Double amount, PosTransaction transaction) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put(SecuredConstants.PROP_IPP320_MERCHID, this.merchantId);
		params.put(SecuredConstants.PROP_IPP320_RETREF, refundRetrefId);
		if (amount != null) {
			params.put(SecuredConstants.PROP_IPP320_AMOUNT, String.valueOf(amount));
		}
		// attempt refund request
		return makeRequest(SecuredConfig.getHostURL() + SecuredConstants.IPP320_URL_REFUND, params, transaction);
	}

	/**
	 * Shared transport for all four operations. It returns the raw body only when the HTTP status
	 * is 200 and respstat maps to APPROVED; every other outcome throws, so callers never receive a
	 * declined or failed reply.
	 */
	private String makeRequest(String urlEndpoint, Map<String, String> params, PosTransaction transaction)
			throws Exception {
		if (params == null) {
			// With no params the body becomes the empty JSON object "{}".
			params = new HashMap<String, String>();
		}

		OroApplication myApplication = OroApplication.getInstance();
		// The current Context is used only to resolve the localized error messages thrown below.
		Context context = myApplication.getCurrentContext();

		int responseCode;
		// init post arguments
		Map<String, String> additionalHeaders = new HashMap<>();
		// The map goes through Gson to a string and back to a JsonObject, which is the body type
		// passed to the adapter's put call.
		String bodyPayload = gsonBuilder.create().toJson(params);
		JsonObject object = (JsonObject) new JsonParser().parse(bodyPayload);

		// prepare headers
		additionalHeaders.put("Content-Type", "application/json");
		additionalHeaders.put("Authorization", "Basic " + this.encodedAuthString);

		// Prepare Retrofit request
		Retrofit retrofitClient = RetrofitRequestHandler.getRetrofitClient();
		RetrofitRequestAdapter requestAdapter = retrofitClient.create(RetrofitRequestAdapter.class);
		// A new adapter is created from the shared Retrofit client on each call, and execute()
		// below is synchronous, so the calling thread waits for the reply.
		Call<String> requestCall = requestAdapter.put(urlEndpoint, additionalHeaders, object);
		// request
		Response<String> response = requestCall.execute();
		responseCode = response.code();

		// check response
		if (responseCode == HttpURLConnection.HTTP_OK) {
			final String responsePayload = response.body();
			// check response status
			Map<String, Object> responseMap = convertJSONObjectToMap(new JSONObject(responsePayload));
			// A missing respstat gives null, which fromStatus maps to RETRY, so a 200 reply
			// without a status raises the retry message instead of being returned.
			SecuredResponseStatus responseStatus = SecuredResponseStatus
					.fromStatus((String) responseMap.get(SecuredConstants.PROP_IPP320_RESPSTAT));
			if (responseStatus == SecuredResponseStatus.APPROVED) {
				return responsePayload;
			} else {
				if (responseStatus == SecuredResponseStatus.RETRY) {
					// retry status, also used for unknown status codes
					throw new PosException(context.getString(R.string.cardConnectRetryMSG));
				} else {
					// Declined: the gateway's resptext becomes the exception message, which is
					// null if the reply has none.
					throw new PosException((String) responseMap.get(SecuredConstants.PROP_IPP320_RESPTEXT));
				}
			}
		} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// A 401 means the gateway rejected the Basic credentials.
			throw new PosException(context.getString(R.string.cardConnectAuthFailMSG));
		} else {
			String errorMsg = "";
			postProcessingLog(responseCode, errorMsg);
			// Any other status throws the unchecked SecuredException instead of PosException.
			throw new SecuredException(context.getString(R.string.cardConnectProcessFailMSG));
		}
	}

	/**
	 * Checks connectivity and credentials by posting only the merchant id to the base REST path.
	 * It returns true only for HTTP 200 with a body containing the expected banner, returns false
	 * for any other status or body, and lets transport errors propagate.
	 */
	public boolean makeTestRequest() throws Exception {
		String urlEndpoint = SecuredConfig.getHostURL() + SecuredConstants.IPP320_URL_TEST_CONNECTION;

		String responseString;

		// init post arguments
		Map<String, String> params = new HashMap<>();
		params.put(SecuredConstants.PROP_IPP320_MERCHID, this.merchantId);

		String bodyPayload = gsonBuilder.create().toJson(params);
		JsonObject object = (JsonObject) new JsonParser().parse(bodyPayload);

		Map<String, String> additionalHeaders = new HashMap<>();
		additionalHeaders.put("Content-Type", "application/json");
		additionalHeaders.put("Authorization", "Basic " + this.encodedAuthString);

		// Prepare Retrofit request
		Retrofit retrofitClient = RetrofitRequestHandler.getRetrofitClient();
		RetrofitRequestAdapter requestAdapter = retrofitClient.create(RetrofitRequestAdapter.class);
		Call<String> requestCall = requestAdapter.put(urlEndpoint, additionalHeaders, object);
		// request
		Response<String> response = requestCall.execute();

		if (response.code() == HttpURLConnection.HTTP_OK) {
			responseString = response.body();
			if (responseString.contains("CardConnect REST Servlet")) {
				return true;
			}
		}
		return false;
	}

	private void preProcessingLog(PosTransaction transaction) {
	}

	private void postProcessingLog(int responseCode, String errorMsg) {
	}

	private void initializeLogger() {
	}

	/**
	 * Recursively turns a JSON object into a HashMap: nested objects become maps, arrays become
	 * lists through convertJSONArrayToMap, and other values, JSONObject.NULL included, are kept as
	 * get returns them.
	 */
	private Map<String, Object> convertJSONObjectToMap(JSONObject obj) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();
		// iterate through JSON object keys
		Iterator<String> iterator = obj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = obj.get(key);
			// if value is an object/array;
			if (value instanceof JSONObject) {
				value = convertJSONObjectToMap((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = convertJSONArrayToMap((JSONArray) value);
			}
			// place
			retMap.put(key, value);
		}
		// return result map
		return retMap;
	}

	/**
	 * Returns a List in array order; nested arrays and objects are converted recursively to any
	 * depth, and other elements are added unchanged.
	 */
	private List<Object> convertJSONArrayToMap(JSONArray array) throws JSONException {
		List<Object> retList = new ArrayList<Object>();
		// iterate through JSON array and parse values
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = convertJSONArrayToMap((JSONArray) value);
				retList.add(value);
			} else if (value instanceof JSONObject) {
				value = convertJSONObjectToMap((JSONObject) value);
				retList.add(value);
			} else {
				retList.add(value);
			}
		}
		return retList;
	}

	@Override
	public String getCardInformationForReceipt(PosTransaction transaction) {
		return null;
	}

	@Override
	public void cancelTransaction() {
	}
}
