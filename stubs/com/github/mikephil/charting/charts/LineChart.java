/*
 * Stand-in for MPAndroidChart's LineChart: keeps its data, axes and settings and draws each data set as a line
 * through its entries, scaled to the view. When the visible x range is limited, a horizontal drag moves the visible
 * window along the x axis, within the data's range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float visibleXRange = Float.MAX_VALUE;
    private boolean doubleTapToZoom = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private MarkerView marker;
    private boolean drawMarkers = true;
    private float xOffset, lastTouchX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setData(LineData data) {
        this.data = data;
        xOffset = 0;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    /**
     * Double-tap, scale and pinch settings are only kept: nothing reads them, and this stub never
     * zooms, unlike LineChart, which zooms by gesture when they are on.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * The marker view is kept but never drawn, unlike LineChart, which shows it over a highlighted
     * entry when drawing marker views is on.
     */
    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkers = enabled;
    }

    public void h() {
        invalidate();
    }

    public void u() {
        data = null;
        invalidate();
    }

    public void a(int durationMillis, Easing.EasingOption easing) {
        animatePhase(durationMillis, easing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (data != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] bounds = bounds();
            float xSpan = visibleXSpan(bounds);
            xOffset = Math.max(0, Math.min(xOffset + (lastTouchX - event.getX()) * xSpan / getWidth(), bounds[1] - bounds[0] - xSpan));
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }

    /* Smallest and largest x and y of the entries */
    private float[] bounds() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.i()) {
            for (int i = 0; i < set.v(); i++) {
                Entry entry = set.f(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.b());
                yMax = Math.max(yMax, entry.b());
            }
        }
        return new float[]{xMin, xMax, yMin, yMax};
    }

    /* Width of the visible window in x units */
    private float visibleXSpan(float[] bounds) {
        return Math.max(Math.min(bounds[1] - bounds[0], visibleXRange), 1f);
    }

    /**
     * Only the lines are drawn: no axes, grid lines, labels, legend, description or circles at the
     * entries, all of which LineChart draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float[] bounds = bounds();
        float xMin = bounds[0], xMax = bounds[1], yMin = bounds[2], yMax = bounds[3];
        float xSpan = visibleXSpan(bounds);
        float ySpan = Math.max(yMax - yMin, 1f);
        for (ILineDataSet set : data.i()) {
            Path path = new Path();
            for (int i = 0; i < set.v() && set.f(i).getX() <= xMin + (xMax - xMin) * phase; i++) {
                float x = getWidth() * (set.f(i).getX() - xMin - xOffset) / xSpan;
                float y = getHeight() * (1f - (set.f(i).b() - yMin) / ySpan);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }
}
