/*
 * Stand-in for MPAndroidChart's LineDataSet: the entries of one line (the list given, held by reference),
 * its label and its look.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private List<Entry> values;
    private String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private int highlightColor = Color.rgb(255, 187, 115);
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    private boolean drawFilled;
    private float lineWidth = 2.5f;
    private float circleRadius = 8f;
    private float circleHoleRadius = 4f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Mode mode = Mode.LINEAR;

    /**
     * A null list is kept as null here, so f and v then throw; the library's DataSet replaces a
     * null list with an empty one.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public Entry f(int index) {
        return values.get(index);
    }

    @Override
    public int v() {
        return values.size();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void a(String label) {
        this.label = label;
    }

    public void b(List<Entry> values) {
        this.values = values;
    }

    public void B() {
        values.clear();
    }

    public void c(int color) {
        this.color = color;
    }

    public void h(int color) {
        circleColor = color;
    }

    public void i(int color) {
        circleHoleColor = color;
    }

    public void a(int color) {
        highlightColor = color;
    }

    public void b(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void a(boolean enabled) {
        drawValues = enabled;
    }

    public void c(boolean filled) {
        drawFilled = filled;
    }

    /**
     * The width is stored as given, while the library clamps it to between 0 and 10 and converts
     * it from dp to pixels.
     */
    public void e(float width) {
        lineWidth = width;
    }

    public void c(float radius) {
        circleRadius = radius;
    }

    public void d(float radius) {
        circleHoleRadius = radius;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void a(YAxis.AxisDependency dependency) {
        setAxisDependency(dependency);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void a(Mode mode) {
        setMode(mode);
    }
}
