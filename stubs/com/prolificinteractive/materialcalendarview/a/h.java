/*
 * Stand-in for material-calendarview's WeekDayFormatter (obfuscated as a.h): turns a Calendar day-of-week into its label.
 */
package com.prolificinteractive.materialcalendarview.a;

public interface h {

    CharSequence a(int dayOfWeek);
}
