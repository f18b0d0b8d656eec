/*
 * Stand-in for MPAndroidChart's AxisBase: grid, axis line, labels, minimum and label formatter of an axis.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * The settings are only kept; nothing reads them, so they change no drawing, unlike
 * MPAndroidChart's axes.
 */
public class AxisBase extends ComponentBase {
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean granularityEnabled;
    private float axisMinimum;
    private IAxisValueFormatter valueFormatter;

    public void a(int color) {
        gridColor = color;
    }

    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void c(boolean enabled) {
        drawLabels = enabled;
    }

    public void d(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void b(float min) {
        axisMinimum = min;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void a(IAxisValueFormatter formatter) {
        setValueFormatter(formatter);
    }
}
