package com.pelbeno.siiopa.util;

import java.security.SecureRandom;

/**
 * Ids made only of digits, 16 long like GlobalIdGenerator's: the current time in milliseconds
 * followed by random digits, so ids made later sort higher when their lengths match.
 */
public class NumericGlobalIdGenerator {

    private static final int ID_LENGTH = 16;
    private static final SecureRandom random = new SecureRandom();

    public static String generateGlobalId() {
        StringBuilder id = new StringBuilder(String.valueOf(System.currentTimeMillis()));
        if (id.length() > ID_LENGTH) {
            id.setLength(ID_LENGTH);
        }
        while (id.length() < ID_LENGTH) {
            id.append((char) ('0' + random.nextInt(10)));
        }
        return id.toString();
    }
}
