/*
 * Holds the preference keys under which the terminal settings are stored, which also serve as the
 * names of the result intent extras, plus three user-facing message strings.
 */
package com.pelbeno.siiopa.dejapay;

public class DejavoConfig {
    public static final String PROTOCOL = "Dejavoo.PROTOCOL";
    public static final String CGI_PORT = "Dejavoo.CGI_PORT";
    public static final String TERMINAL_IP_ADDRESS = "Dejavoo.TERMINAL_IP_ADDRESS";
    public static final String AUTHENTICATION_KEY = "Dejavoo.AUTH_KEY";
    public static final String REGISTER_ID = "Dejavoo.REGISTER_ID";

    public static final String DEFAULT_PRINTER = "Dejavoo.DEFAULT_PRINTER";
    public static final String PRINT_DEFAULT_RECEIPT = "print_default_receipt";

    /**
     * The next three constants hold message text rather than preference keys.
     */
    public static final String CHECK_DATE_FORMAT = "Password is wrong!";
    public static final String ENTER_CURR_DATE = "Enter password:";
    public static final String CURR_DATE_AS_PASSWORD_IS_EMPTY = "Password isn't empty!";

}
