/*
 * Stand-in for TapTargetView's TapTargetSequence: shows its targets in turn as an overlay on the activity's decor view
 * (dim, a circle on the target, its title and description); a tap moves on (a tap off the target of a cancelable one
 * cancels). The listener hears each step and the finish.
 */
package com.b.a;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class d {
    private final Activity activity;
    private final Queue<c> targets = new LinkedList<>();
    private a_2 listener;
    private View overlay;

    public d(Activity activity) {
        this.activity = activity;
    }

    public d a(c... targets) {
        Collections.addAll(this.targets, targets);
        return this;
    }

    public d a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public void a() {
        next();
    }

    private void next() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (overlay != null) {
            decor.removeView(overlay);
            overlay = null;
        }
        c target = targets.poll();
        if (target != null) {
            overlay = new Overlay(target);
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (listener != null) {
            listener.a();
        }
    }

    private void tapped(c target, boolean onTarget) {
        if (!onTarget && target.cancelable) {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(overlay);
            overlay = null;
            targets.clear();
            if (listener != null) {
                listener.a(target);
            }
        } else {
            // A tap off a target that is not cancelable still advances the sequence here, reported
            // with targetClicked false, whereas in TapTargetView such a tap does not dismiss the
            // target.
            if (listener != null) {
                listener.a(target, onTarget);
            }
            next();
        }
    }

    /* TapTargetSequence.Listener */
    public interface a_2 {
        void a();

        void a(c lastTarget);

        void a(c lastTarget, boolean targetClicked);
    }

    /**
     * Draws a static picture with no expand or pulse animation, unlike TapTargetView, which
     * animates its circles as a target appears and goes.
     */
    private class Overlay extends FrameLayout {
        private final c target;
        private final View anchor;
        private final LinearLayout texts;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;

        Overlay(c target) {
            super(activity);
            this.target = target;
            anchor = target.view();
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            radius = 44 * density;
            if (target.drawShadow) {
                paint.setShadowLayer(8 * density, 0, 4 * density, 0x66000000);
            }
            texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding((int) (40 * density), (int) (16 * density), (int) (40 * density), (int) (16 * density));
            texts.addView(text(target.title, 20, Typeface.DEFAULT_BOLD));
            texts.addView(text(target.description, 16, Typeface.DEFAULT));
            addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private TextView text(CharSequence value, int size, Typeface typeface) {
            TextView view = new TextView(activity);
            view.setText(value);
            view.setTextSize(size);
            view.setTypeface(typeface);
            view.setTextColor(activity.getColor(target.textColor));
            return view;
        }

        private Rect targetBounds() {
            int[] location = new int[2], own = new int[2];
            anchor.getLocationInWindow(location);
            getLocationInWindow(own);
            int left = location[0] - own[0], top = location[1] - own[1];
            return new Rect(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect bounds = targetBounds();
            float x = bounds.exactCenterX(), y = bounds.exactCenterY();
            float textTop = y < getHeight() / 2f ? y + radius : y - radius - texts.getHeight();
            if (texts.getTranslationY() != textTop) {
                texts.setTranslationY(textTop);
            }
            int dim = activity.getColor(target.dimColor);
            canvas.drawColor(Color.argb(0x99, Color.red(dim), Color.green(dim), Color.blue(dim)));
            float outerRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(Math.abs(textTop - y), Math.abs(textTop + texts.getHeight() - y)));
            paint.setColor(activity.getColor(target.outerCircleColor));
            canvas.drawCircle(x, y, Math.max(outerRadius, 2 * radius), paint);
            paint.setColor(activity.getColor(target.targetCircleColor));
            canvas.drawCircle(x, y, radius, paint);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            anchor.draw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                Rect bounds = targetBounds();
                tapped(target, Math.hypot(event.getX() - bounds.exactCenterX(), event.getY() - bounds.exactCenterY()) <= radius);
            }
            return true;
        }
    }
}
