/*
 * Stand-in for MPAndroidChart's IAxisValueFormatter: turns an axis value into its label.
 * The app implements it under both of its names, so each delegates to the other and an implementation
 * overrides one of them.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    default String getFormattedValue(float value, AxisBase axis) {
        return a(value, axis);
    }

    default String a(float value, AxisBase axis) {
        return getFormattedValue(value, axis);
    }
}
