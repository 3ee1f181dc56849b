package com.pelbeno.siiopa.common.model;

/**
 * Status of a store's subscription to a product, as the server stores it. Only ACTIVE and
 * TRIALING give access; a status not listed here reads as null, which gives none.
 */
public enum SubscriptionStatus {
    ACTIVE,
    TRIALING;

    /**
     * Matches the name ignoring case and surrounding spaces, so "active" gives ACTIVE. Null,
     * empty or unknown text gives null.
     */
    public static SubscriptionStatus fromName(String name) {
        if (name == null) {
            return null;
        }
        for (SubscriptionStatus status : values()) {
            if (status.name().equalsIgnoreCase(name.trim())) {
                return status;
            }
        }
        return null;
    }
}
