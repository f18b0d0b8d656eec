/*
 * Stand-in for MPAndroidChart's ComponentBase: the enabled flag, text size and text colour of a chart part.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public void e(boolean enabled) {
        this.enabled = enabled;
    }

    public void e(float size) {
        textSize = size;
    }

    public void c(int color) {
        textColor = color;
    }
}
