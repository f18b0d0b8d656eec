/*
 * Stand-in for MPAndroidChart's Legend; the app only switches it off, under both names of setEnabled.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public void setEnabled(boolean enabled) {
        e(enabled);
    }
}
