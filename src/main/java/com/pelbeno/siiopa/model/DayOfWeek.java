package com.pelbeno.siiopa.model;

import java.util.Calendar;

/**
 * Days as shifts store them in daysOfWeek: the java.util.Calendar numbers, 1 for Sunday to 7 for
 * Saturday.
 */
public enum DayOfWeek {
	SUNDAY(Calendar.SUNDAY), MONDAY(Calendar.MONDAY), TUESDAY(Calendar.TUESDAY), WEDNESDAY(Calendar.WEDNESDAY),
	THURSDAY(Calendar.THURSDAY), FRIDAY(Calendar.FRIDAY), SATURDAY(Calendar.SATURDAY);

	private final int dayNumber;

	DayOfWeek(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	/**
	 * Throws IllegalArgumentException for a number outside 1-7.
	 */
	public static DayOfWeek getDayOfWeek(int dayNumber) {
		for (DayOfWeek day : values()) {
			if (day.dayNumber == dayNumber) {
				return day;
			}
		}
		throw new IllegalArgumentException("No day of week " + dayNumber);
	}
}
