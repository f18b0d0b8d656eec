/*
 * Stand-in for material-calendarview's CalendarUtils (obfuscated as g).
 */
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public class g {

    /* getInstance(): today's date with the time fields cleared, its fields computed. */
    public static Calendar a() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);
        now.clear();
        now.set(year, month, day);
        now.getTimeInMillis();
        return now;
    }
}
