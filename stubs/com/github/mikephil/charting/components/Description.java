/*
 * Stand-in for MPAndroidChart's Description: the text written in a chart's corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public void a(String text) {
        setText(text);
    }
}
