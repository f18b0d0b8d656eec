/*
 * Stand-in for MPAndroidChart's PercentFormatter: the value with one decimal and a percent sign.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class PercentFormatter implements IValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry) {
        return format.format(value) + " %";
    }
}
