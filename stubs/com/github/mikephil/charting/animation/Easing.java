/*
 * Stand-in for MPAndroidChart's Easing: the easing curves the app animates its charts with.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        EaseInOutQuad, EaseInCubic;

        @Override
        public float getInterpolation(float t) {
            if (this == EaseInCubic) {
                return t * t * t;
            }
            return t < 0.5f ? 2 * t * t : -2 * t * t + 4 * t - 1;
        }
    }
}
