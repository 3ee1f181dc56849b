/*
 * Models a named menu shift with start and end times and a comma-separated list of day numbers. It
 * turns that list into readable day names or "All", and formats the times as 12-hour text. The day
 * list is read and written through the inherited `getDaysOfWeek`/`setDaysOfWeek`, so the `anyDay`
 * accessors and the day-name text all depend on that one string.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuShift;
import com.pelbeno.siiopa.util.StringUtils;

import java.text.SimpleDateFormat;

public class MenuShift extends BaseMenuShift {
    private static final long serialVersionUID = 1L;
    private String formattedStartTime, formattedEndTime, dayOfWeekAsString;

    public MenuShift() {
        super();
    }

    /**
     * Constructor for primary key
     */
    public MenuShift(java.lang.String id) {
        super(id);
    }

    /**
     * Constructor for required fields
     */
    public MenuShift(
            java.lang.String id,
            java.lang.String name) {

        super(
                id,
                name);
    }

    /**
     * Splits the stored list on commas. Exactly seven entries give "All"; otherwise each number is
     * mapped through `DayOfWeek.getDayOfWeek` and the names are joined with commas, so "1,3" gives
     * the names for day 1 and day 3. A null or empty list gives "".
     */
    public String getDayOfWeekAsString() {
        String days = getDaysOfWeek();

        String dayOfWeekAsString = "";
        if (StringUtils.isNotEmpty(days)) {
            String[] daysOfWeek = days.split(",");
            if (daysOfWeek.length == 7)
                return "All";
            else if (daysOfWeek.length > 0) {
                for (int i = 0; i < daysOfWeek.length; i++) {
                    dayOfWeekAsString += DayOfWeek.getDayOfWeek(Integer.valueOf(daysOfWeek[i])).name();
                    if (i != daysOfWeek.length - 1) {
                        dayOfWeekAsString += ",";
                    }
                }

            }
        }
        return dayOfWeekAsString;
    }

    /**
     * True only when the list has exactly seven comma-separated entries, which is the same test
     * `getDayOfWeekAsString` uses for "All".
     */
    public boolean isAnyDay() {
        String daysOfWeek2 = getDaysOfWeek();
        if (daysOfWeek2 != null) {
            String[] daysOfWeek = daysOfWeek2.split(",");
            return daysOfWeek.length == 7;
        }
        return false;
    }

    /**
     * Passing false leaves the stored days unchanged rather than clearing them.
     */
    public void setAnyDay(boolean anyDay) {
        if (anyDay) {
            setDaysOfWeek("1,2,3,4,5,6,7");
        }
    }

    /**
     * @return the formattedStartTime
     */
    public String getFormattedStartTime() {
        // The pattern "hh:mm a" is a 12-hour clock with an AM/PM marker, so 13:05 becomes "01:05
        // PM". The field is recomputed on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        formattedStartTime = sdf.format(getStartTime());
        return formattedStartTime;
    }

    public String getFormattedEndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        formattedEndTime = sdf.format(getEndTime());
        return formattedEndTime;
    }

    @Override
    public String toString() {
        return getName();
    }

}
