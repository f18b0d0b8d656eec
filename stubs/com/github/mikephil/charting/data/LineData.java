/*
 * Stand-in for MPAndroidChart's LineData: the list of line data sets a LineChart shows.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<ILineDataSet> i() {
        return dataSets;
    }

    public String[] j() {
        String[] labels = new String[dataSets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = dataSets.get(i).getLabel();
        }
        return labels;
    }

    public void a(ILineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public void k() {
        dataSets.clear();
    }

    // The chart works out the bounds afresh each time it draws, so there is nothing to recalculate here.
    public void b() {
    }

    public void b(int color) {
        valueTextColor = color;
    }

    public void a(float size) {
        valueTextSize = size;
    }
}
