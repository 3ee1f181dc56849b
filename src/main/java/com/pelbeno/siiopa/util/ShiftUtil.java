/*
 * Builds shift times as times of day on the cleared calendar's base date, 1 January 1970, so that
 * a shift's start and end can be compared with the current time whatever the real date is. The
 * builders write into the shared static calendar and return its getTime(), so each caller reads
 * its result before the next call reuses the calendar. getCurrentShift, getCurrentPricShifts and
 * getCurrentMenuShifts reduce the current time to the base date in the same way, then test which
 * stored shifts contain it. An end time past midnight is moved to the next base day, so
 * getCurrentShift also tries the current time one day later.
 */
package com.pelbeno.siiopa.util;

import com.pelbeno.siiopa.model.DayPart;
import com.pelbeno.siiopa.model.MenuShift;
import com.pelbeno.siiopa.model.PriceShift;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.util.DataProvider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShiftUtil {

	/**
	 * Name given to the all-day fallback shift that getDefaultShift creates when no day part
	 * matches.
	 */
	private static final String DEFAULT_SHIFT = "DEFAULT SHIFT";

	/**
	 * Shift last chosen by getCurrentShift; every lookup that reaches the search overwrites it.
	 */
	private static Shift currentShift;

	/**
	 * Shared by the builders and buildShiftTimeRepresentation; each of them clears it or sets its
	 * time before reading, so fields left by an earlier call don't leak into the next result.
	 */
	private static final Calendar calendar = Calendar.getInstance();
	/**
	 * Holds the incoming date in formatShiftTime so that its fields can be copied onto the cleared
	 * calendar.
	 */
	private static final Calendar calendar2 = Calendar.getInstance();

	/**
	 * Pads to two digits, e.g. 5 becomes "05".
	 */
	private static final NumberFormat format = new DecimalFormat("00");

	static {
		calendar.clear();
	}

	public static void reInitialize() {
		calendar.clear();
	}

	/**
	 * Keeps only the 12-hour hour, the minute and AM/PM of the given date, moved onto the base
	 * date; seconds and milliseconds become zero. Example: 14:37:22 on any day gives 1 January
	 * 1970 14:37:00.
	 */
	public static Date formatShiftTime(Date date) {
		calendar.clear();

		calendar2.setTime(date);

		calendar.set(Calendar.HOUR, calendar2.get(Calendar.HOUR));
		calendar.set(Calendar.MINUTE, calendar2.get(Calendar.MINUTE));
		calendar.set(Calendar.AM_PM, calendar2.get(Calendar.AM_PM));

		return calendar.getTime();
	}

	/**
	 * Calendar.HOUR runs from 0 to 11, so 12 is mapped to 0 and AM_PM picks the half of the day:
	 * 12 AM gives 00:00 and 12 PM gives 12:00.
	 */
	public static Date buildShiftStartTime(int hour, int min, int amPm, int h2, int m2, int ap2) {
		if (hour == 12) {
			hour = 0;
		}
		calendar.clear();

		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.AM_PM, amPm);

		return calendar.getTime();
	}

	public static Date buildShiftEndTime(int sh, int sm, int f, int hour, int min, int amPm) {
		if (hour == 12) {
			hour = 0;
		}
		calendar.clear();

		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.AM_PM, amPm);

		// When f is 1 and the end falls in the AM, a day is added so that the end lands after a PM
		// start: 10 PM to 2 AM becomes 22:00 on 1 January to 02:00 on 2 January.
		if (f == 1 && amPm == Calendar.AM) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		return calendar.getTime();
	}

	/**
	 * Takes a 24-hour hour, so no AM/PM argument is needed, and it uses its own Calendar, leaving
	 * the shared one untouched.
	 */
	public static Date buildShiftWithoutAmPm(int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		return cal.getTime();
	}

	/**
	 * Renders a 12-hour label: 13:05 gives "01:05 PM", and hour 0 is shown as 12, so midnight
	 * reads "12:00 AM".
	 */
	public static String buildShiftTimeRepresentation(Date date) {
		calendar.setTime(date);
		String time = format.format(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
		time += (":" + format.format(calendar.get(Calendar.MINUTE)));
		time += (calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM");

		return time;
	}

	public static Shift getCurrentShift() {
		Calendar cal2 = Calendar.getInstance();
		Shift currShift = currentShift;
		if (currShift != null && cal2.before(currShift.getEndTime())) {
			return currentShift;
		}
		// Strips the current time to hour, minute and AM/PM on the base date, then picks the
		// shortest day part containing it.
		Calendar cal = Calendar.getInstance();
		cal2.clear();
		cal2.set(Calendar.HOUR, cal.get(Calendar.HOUR));
		cal2.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		cal2.set(Calendar.AM_PM, cal.get(Calendar.AM_PM));
		Date currentTime = cal2.getTime();
		List<DayPart> dayPartShifts = DataProvider.get().getDayPartShifts();
		currentShift = findCurrentShift(currentTime, dayPartShifts);
		if (currentShift != null) {
			return currentShift;
		}
		// Retries one day later to match shifts whose end was pushed into the next day: 01:00 on 2
		// January falls inside 22:00 on 1 January to 02:00 on 2 January.
		cal2.add(Calendar.DAY_OF_MONTH, 1);
		currentShift = findCurrentShift(cal2.getTime(), dayPartShifts);
		if (currentShift != null) {
			return currentShift;
		}
		currentShift = getDefaultShift();
		return currentShift;
	}

	/**
	 * Both bounds are exclusive, so a time equal to a start or an end does not match. Among
	 * matches the smallest shiftLength wins, and on equal lengths the earlier one in the list is
	 * kept. A null list gives null.
	 */
	private static Shift findCurrentShift(Date currentTime, List<? extends Shift> dayPartShifts) {
		Shift currShift = null;

		if (dayPartShifts == null)
			return null;

		for (Shift dp : dayPartShifts) {
			Date from = new Date(dp.getStartTime().getTime());
			Date to = new Date(dp.getEndTime().getTime());

			if (currentTime.after(from) && currentTime.before(to)) {
				if ((currShift != null && dp.getShiftLength() < currShift.getShiftLength()) || currShift == null) {
					currShift = dp;
				}
			}
		}
		return currShift;
	}

	private static Shift getDefaultShift() {
		Calendar startTimeCal = Calendar.getInstance();
		Calendar endTimeCal = Calendar.getInstance();

		startTimeCal.clear();
		startTimeCal.set(Calendar.HOUR, 0);
		startTimeCal.set(Calendar.MINUTE, 0);
		startTimeCal.set(Calendar.SECOND, 0);

		endTimeCal.clear();
		// HOUR 23 with the default AM is carried over by the lenient calendar to 23:00, so the end
		// is 23:59:59 and the length is 86,399,000 ms.
		endTimeCal.set(Calendar.HOUR, 23);
		endTimeCal.set(Calendar.MINUTE, 59);
		endTimeCal.set(Calendar.SECOND, 59);

		DayPart dayPartShift = new DayPart();
		dayPartShift.setName(DEFAULT_SHIFT);
		dayPartShift.setStartTime(startTimeCal.getTime());
		dayPartShift.setEndTime(endTimeCal.getTime());
		dayPartShift.setShiftLength(endTimeCal.getTimeInMillis() - startTimeCal.getTimeInMillis());

		return dayPartShift;
	}

	/**
	 * Returns null when there are no price shifts at all. Otherwise it returns a list, possibly
	 * empty, of the shifts whose day string holds today's weekday number and whose exclusive time
	 * range contains the current time.
	 */
	public static List<PriceShift> getCurrentPricShifts() {
		List<PriceShift> shifts = DataProvider.get().getPriceShifts();

		if (shifts == null || shifts.isEmpty()) {
			return null;
		}

		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal.clear();
		cal.set(Calendar.HOUR, cal2.get(Calendar.HOUR));
		cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
		cal.set(Calendar.AM_PM, cal2.get(Calendar.AM_PM));

		Date currentTime = cal.getTime();

		List<PriceShift> list = new ArrayList<>();

		for (PriceShift shift : shifts) {
			Date from = new Date(shift.getStartTime().getTime());
			Date to = new Date(shift.getEndTime().getTime());
			String daysOfWeek = shift.getDaysOfWeek();

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is searched for as a character,
			// so "23456" matches Monday through Friday; shifts with no day string are skipped.
			if (daysOfWeek == null || !daysOfWeek.contains(String.valueOf(cal2.get(Calendar.DAY_OF_WEEK)))) {
				continue;
			}

			if (currentTime.after(from) && currentTime.before(to)) {
				list.add(shift);
			}
		}

		return list;
	}

	/**
	 * Same selection as getCurrentPricShifts, applied to the menu shifts.
	 */
	public static List<MenuShift> getCurrentMenuShifts() {
		List<MenuShift> menuShifts = DataProvider.get().getMenuShifts();

		if (menuShifts == null || menuShifts.isEmpty()) {
			return null;
		}

		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal.clear();
		cal.set(Calendar.HOUR, cal2.get(Calendar.HOUR));
		cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
		cal.set(Calendar.AM_PM, cal2.get(Calendar.AM_PM));

		Date currentTime = cal.getTime();

		List<MenuShift> list = new ArrayList<>();

		for (MenuShift shift : menuShifts) {
			Date from = new Date(shift.getStartTime().getTime());
			Date to = new Date(shift.getEndTime().getTime());
			String daysOfWeek = shift.getDaysOfWeek();

			if (daysOfWeek == null || !daysOfWeek.contains(String.valueOf(cal2.get(Calendar.DAY_OF_WEEK)))) {
				continue;
			}

			if (currentTime.after(from) && currentTime.before(to)) {
				list.add(shift);
			}
		}

		return list;
	}

	/**
	 * Uses a 24-hour hour on the shared calendar; for example, 18 and 30 give 18:30 on the base
	 * date.
	 */
	public static Date buildStartTime(int hour, int minute, int sh, int sm) {
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		return calendar.getTime();
	}

	/**
	 * Builds the 24-hour time eh:em on the base date without any next-day adjustment.
	 */
	public static Date buildEndTime(int hour, int minute, int eh, int em) {
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, eh);
		calendar.set(Calendar.MINUTE, em);

		return calendar.getTime();
	}
}
