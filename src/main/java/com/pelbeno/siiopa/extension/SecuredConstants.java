/*
 * Holds the string keys used by the gateway code: configuration keys, REST paths appended to the
 * host URL, JSON field names for request and reply bodies, and the one-letter respstat codes.
 */
package com.pelbeno.siiopa.extension;

public class SecuredConstants {
	/**
	 * Config keys
	 */
	public static final String HOST_URL = "securedHostURL";
	/**
	 * Setting keys for the IPP320 username, password and merchant id that make up the credentials
	 * of a SecuredProcessor.
	 */
	public static final String IPP320_USERNAME = "ipp320.username";
	public static final String IPP320_PASSWORD = "ipp320.password";
	public static final String IPP320_MERCHANTID = "ipp320.merchantid";

	/**
	 * URL Destinations
	 */
	public static final String IPP320_URL_AUTH = "/cardconnect/rest/auth";
	/**
	 * SecuredProcessor appends each path to SecuredConfig.getHostURL(); the auth path serves both
	 * pre-auth and charge, and the capture flag tells them apart.
	 */
	public static final String IPP320_URL_CAPTURE = "/cardconnect/rest/capture";
	public static final String IPP320_URL_VOID = "/cardconnect/rest/void";
	public static final String IPP320_URL_REFUND = "/cardconnect/rest/refund";
	/**
	 * The base REST path, used only by makeTestRequest, which checks the reply body for a banner
	 * text.
	 */
	public static final String IPP320_URL_TEST_CONNECTION = "/cardconnect/rest/";

	/**
	 * PROPERTIES
	 */
	public static final String PROP_IPP320_MERCHID = "merchid";
	/**
	 * Used as keys both in the request maps SecuredProcessor builds and when reading fields from
	 * the parsed reply.
	 */
	public static final String PROP_IPP320_ACCOUNT = "account";
	public static final String PROP_IPP320_EXPIRY = "expiry";
	public static final String PROP_IPP320_AMOUNT = "amount";
	public static final String PROP_IPP320_RETREF = "retref";
	public static final String PROP_IPP320_ORDERID = "orderid";
	public static final String PROP_IPP320_TOKENIZE = "tokenize";
	public static final String PROP_IPP320_CURRENCY = "currency";
	public static final String PROP_IPP320_CAPTURE = "capture";
	public static final String PROP_IPP320_CVV2 = "cvv2";
	public static final String PROP_IPP320_NAME = "name";
	public static final String PROP_IPP320_TRACK = "track";
	public static final String PROP_IPP320_RESPCODE = "respcode";
	public static final String PROP_IPP320_RESPPROC = "respproc";
	public static final String PROP_IPP320_RESPSTAT = "respstat";
	public static final String PROP_IPP320_RESPTEXT = "resptext";
	public static final String PROP_IPP320_AUTHCODE = "authcode";
	public static final String PROP_IPP320_AVSRESP = "avsresp";
	public static final String PROP_IPP320_CVVRESP = "cvvresp";
	public static final String PROP_IPP320_BATCHID = "batchid";
	public static final String PROP_IPP320_TOKEN = "token";
	public static final String PROP_IPP320_COMMCARD = "commcard";
	public static final String PROP_IPP320_EMV = "emv";
	public static final String PROP_IPP320_SETLSTAT = "setlstat";
	public static final String PROP_IPP320_FNOR = "FNOR";
	/**
	 * Raw respstat values; makeRequest compares through SecuredResponseStatus, which carries the
	 * same three codes.
	 */
	public static final String PROP_IPP320_RESPSTAT_APPROVED = "A";
	public static final String PROP_IPP320_RESPSTAT_RETRY = "B";
	public static final String PROP_IPP320_RESPSTAT_DECLINED = "C";

}
