/*
 * String constants: three status codes held as text, followed by camelCase field-name keys.
 */
package com.pelbeno.siiopa.constants;

public class RestConstants {
    /**
     * Codes are strings, so a received code matches only by string equality; "2" is not among
     * them.
     */
    public static final String ERROR = "0";
    public static final String SUCCESS = "1";
    public static final String TIMEOUT_NOT_COMPLETE = "3";
    public static final String MSG = "msg";
    public static final String USER_PASSWORD = "userPassword";
    public static final String BUSINESS_NAME = "businessName";
    public static final String BUSINESS_TYPE = "businessType";
    /**
     * Same constant name as AppConstants.USER_EMAIL but a different value (userEmail versus
     * user_email), so the import chosen decides which key is used.
     */
    public static final String USER_EMAIL = "userEmail";
    public static final String PHONE = "phone";
    public static final String REG_CODE = "regCode";
    public static final String ZIP_CODE = "zipCode";
    public static final String ADDRESS_LINE_1 = "addressLine1";
    public static final String ADDRESS_LINE_2 = "addressLine2";
    public static final String ADDRESS_LINE_3 = "addressLine3";
    /**
     * Same value as AppConstants.RESPONSE_CODE, just as MSG matches AppConstants.MSG.
     */
    public static final String RESPONSE_CODE = "responseCode";
    public static final String CURRENCY_CODE = "currencyCode";
    public static final String CURRENCY_SYMBOL = "currencySymbol";
    public static final String CURRENCY_NAME = "currencyName";
    public static final String CURRENCY_EX_RATE = "currencyExRate";
    public static final String CREATE_SAMPLE_DATA = "createSampleData";
    public static final String RESEND = "resend";
    public static final String CITY = "city";
    public static final String TAX_RATE = "taxRate";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
}
