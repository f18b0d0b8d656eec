/*
 * Stand-in for MPAndroidChart's YAxis; its AxisDependency says which side a data set belongs to.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
