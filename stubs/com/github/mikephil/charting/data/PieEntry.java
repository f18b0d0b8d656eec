/*
 * Stand-in for MPAndroidChart's PieEntry: a slice value, optionally with an object stored beside it.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(0f, value, null);
    }

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
