package com.prolificinteractive.materialcalendarview.a;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formats week day labels using the default locale short week name.
 */
public class b implements h {

	private final Calendar calendar;

	public b() {
		this(com.prolificinteractive.materialcalendarview.g.a());
	}

	public b(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public CharSequence a(int dayOfWeek) {
		// dayOfWeek takes Calendar constants, from 1 (SUNDAY) to 7 (SATURDAY). This changes the
		// calendar held by the formatter.
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

		return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
	}
}
