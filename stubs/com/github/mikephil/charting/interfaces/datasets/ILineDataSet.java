/*
 * Stand-in for MPAndroidChart's ILineDataSet: what a line chart reads from a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    Entry f(int index);

    int v();

    String getLabel();

    int getColor();

    float getLineWidth();
}
