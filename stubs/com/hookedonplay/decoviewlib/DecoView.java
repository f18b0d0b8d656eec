/*
 * Stand-in for DecoView: draws each series as an arc from the top, as far as its current position. Events go to the
 * event manager (b.b), which hands each one back when its delay is over; the series at the event's index is then
 * moved to the event's position, and every step is reported to the series' listeners.
 */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.ArrayList;

public class DecoView extends View implements com.hookedonplay.decoviewlib.b.b.a_2 {
    private final ArrayList<SeriesItem> series = new ArrayList<>();
    private final ArrayList<Float> positions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private com.hookedonplay.decoviewlib.b.b eventManager;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        positions.add(item.getInitialValue());
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(com.hookedonplay.decoviewlib.b.a_2 event) {
        if (eventManager == null) {
            eventManager = new com.hookedonplay.decoviewlib.b.b(this);
        }
        eventManager.a(event);
    }

    @Override
    public void b(com.hookedonplay.decoviewlib.b.a_2 event) {
        // Every event is handled as a move of its series to the end position; the library also has
        // show, hide, effect and colour-change events, which act otherwise.
        final int index = event.g();
        final SeriesItem item = series.get(index);
        final float start = positions.get(index);
        final float end = event.j();
        if (event.f() == 0 || Math.abs(end - start) < 0.01f) {
            moveTo(index, 1f, end);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(event.f());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                moveTo(index, fraction, fraction >= 1f ? end : start + (end - start) * item.getInterpolator().getInterpolation(fraction));
            }
        });
        animator.start();
    }

    private void moveTo(int index, float percentComplete, float position) {
        positions.set(index, position);
        for (SeriesItem.SeriesItemListener listener : series.get(index).getListeners()) {
            listener.onSeriesItemAnimationProgress(percentComplete, position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            // Visibility comes only from the series' initial setting and never changes here,
            // whereas in the library show and hide events change it.
            if (!item.getInitialVisibility()) {
                continue;
            }
            PointF inset = item.getInset();
            float half = item.getLineWidth() / 2f;
            box.set(inset.x + half, inset.y + half, getWidth() - inset.x - half, getHeight() - inset.y - half);
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            float sweep = 360f * (positions.get(i) - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
            canvas.drawArc(box, -90f, sweep, false, paint);
        }
    }
}
