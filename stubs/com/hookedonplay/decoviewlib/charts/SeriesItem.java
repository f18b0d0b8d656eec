/*
 * Stand-in for DecoView's SeriesItem: one arc's colour, range, width, inset and interpolator, and the listeners told
 * of its moves.
 */
package com.hookedonplay.decoviewlib.charts;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class SeriesItem {

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final float lineWidth;
    private final PointF inset;
    private final Interpolator interpolator;
    private final ArrayList<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        initialVisibility = builder.initialVisibility;
        lineWidth = builder.lineWidth;
        inset = builder.inset;
        interpolator = builder.interpolator;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public ArrayList<SeriesItemListener> getListeners() {
        return listeners;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public PointF getInset() {
        return inset;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private boolean initialVisibility = true;
        private float lineWidth = 30f;
        private PointF inset = new PointF();
        private Interpolator interpolator = new AccelerateDecelerateInterpolator();

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder a(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        public Builder a(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setInset(PointF inset) {
            this.inset = inset;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public SeriesItem a() {
            return new SeriesItem(this);
        }
    }
}
