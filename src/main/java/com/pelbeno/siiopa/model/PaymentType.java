package com.pelbeno.siiopa.model;

/**
 * Ways a ticket can be paid. The display string is also the text stored as a transaction's payment
 * type, so toString gives it too and stored values compare equal to PaymentType.X.toString().
 */
public enum PaymentType {
    CASH("CASH"),
    CREDIT_CARD("CREDIT CARD"),
    DEBIT_CARD("DEBIT CARD"),
    GIFT_CERTIFICATE("GIFT CERTIFICATE");

    private final String displayString;

    PaymentType(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    @Override
    public String toString() {
        return displayString;
    }
}
