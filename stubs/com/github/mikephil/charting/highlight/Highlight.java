/*
 * Stand-in for MPAndroidChart's Highlight: a selected value, handed to a MarkerView.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
