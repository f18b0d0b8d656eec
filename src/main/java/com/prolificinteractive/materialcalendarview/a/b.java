package com.prolificinteractive.materialcalendarview.a;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formats week day labels using the default locale short week name.
 */
public class b implements h {

	private final Calendar b;

	public b() {
		this(com.prolificinteractive.materialcalendarview.g.a());
	}

	public b(Calendar calendar) {
		this.b = calendar;
	}

	@Override
	public CharSequence a(int dayOfWeek) {
		b.set(Calendar.DAY_OF_WEEK, dayOfWeek);

		return b.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
	}
}
