/*
 * Card brands, each paired with a value string that value() returns and fromValue maps back to the
 * constant.
 */
package com.pelbeno.siiopa.model;

public enum CardType {

    VISA("Visa"),
    MASTER_CARD("Mastercard"),
    AMERICAN_EXPRESS("Americanexpress"),
    DISCOVER("Discover"),
    JCB("Jcb"),
    DINERS_CLUB("Dinersclub");

    private final String value;

    private CardType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive: "Visa" gives VISA, while "VISA", null or any unlisted
     * text throws IllegalArgumentException.
     */
    public static CardType fromValue(String v) {
        for (CardType c : CardType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
