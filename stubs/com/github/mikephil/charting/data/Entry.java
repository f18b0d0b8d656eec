/*
 * Stand-in for MPAndroidChart's Entry: one point (x, y) with the object the app stores beside it.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float b() {
        return y;
    }

    public Object h() {
        return data;
    }
}
