/*
 * Builds a 16-character id from the current time in milliseconds plus three random ints. Longer
 * results are cut to their first 16 characters, and shorter ones are padded on the left with
 * random lowercase letters.
 */
package com.pelbeno.siiopa.model;

import java.util.Random;

public class GlobalIdGenerator {

	public static String generateGlobalId() {
		long t = System.currentTimeMillis();

		Random rand = new Random();

		int maxRandom = 3;

		for (int i = 0; i < maxRandom; i++) {
			t += rand.nextInt();
		}

		String globalId = String.valueOf(t);
		int idLength = globalId.length();

		if (idLength == 16) {
			return globalId;
		} else if (idLength > 16) {
			return globalId.substring(0, 16);
		} else {
			// pad on the left with random lowercase letters up to 16 chars
			for (int i = 0; i < 16 - idLength; i++) {
				// The range 97 to 122 covers 'a' to 'z'; for example, a 13-digit sum such as
				// 1700000123456 gets three letters prepended.
				int r = rand.nextInt(26) + 97;
				char letter = (char) r;
				globalId = letter + globalId;
			}
		}

		return globalId;
	}

}
