/*
 * Stand-in for DecoView's DecoEvent (obfuscated as b.a): moves one series to a new position after a delay, over a
 * duration. Its Builder makes move events only, which carry no effect and no linked views.
 */
package com.hookedonplay.decoviewlib.b;

import android.view.View;

import com.hookedonplay.decoviewlib.a.d;

public class a_2 {

    public enum b { EVENT_MOVE, EVENT_SHOW, EVENT_HIDE, EVENT_EFFECT, EVENT_COLOR_CHANGE }

    private final float endPosition;
    private final int index;
    private final long duration;
    private final long delay;

    private a_2(Builder builder) {
        endPosition = builder.endPosition;
        index = builder.index;
        duration = builder.duration;
        delay = builder.delay;
    }

    public b a() {
        return b.EVENT_MOVE;
    }

    public long b() {
        return delay;
    }

    public d.a_2 c() {
        return null;
    }

    public long d() {
        return 1000;
    }

    public View[] e() {
        return null;
    }

    public long f() {
        return duration;
    }

    public int g() {
        return index;
    }

    public float j() {
        return endPosition;
    }

    public static class Builder {
        private final float endPosition;
        private int index;
        private long duration = 1000;
        private long delay;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder a(int index) {
            this.index = index;
            return this;
        }

        public Builder b(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder a(long delay) {
            this.delay = delay;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
