/*
 * Stand-in for MPAndroidChart's PieChart: keeps its data and settings and draws the slices, the hole with its
 * centre text, and the slice values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private PieData data;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private CharSequence centerText = "";
    private int highlighted = -1;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * Entry labels are never drawn whatever this says, whereas PieChart draws each entry's label
     * on its slice by default.
     */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * Rotation and tap-highlight settings are only stored: the view handles no touches, unlike
     * PieChart, which rotates by drag and highlights a tapped slice.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animatePhase(durationMillis, easing);
    }

    // highlightValue(x, dataSetIndex): the pie has one data set, x is the slice index
    public void a(float x, int dataSetIndex) {
        highlighted = (int) x;
        invalidate();
    }

    /**
     * No legend or description is drawn, though MPAndroidChart draws both by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float shift = set.getSelectionShift() * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - shift;
        if (radius <= 0f) {
            return;
        }
        List<PieEntry> values = set.getValues();
        float total = 0f;
        for (PieEntry entry : values) {
            total += entry.b();
        }
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            float sweep = total > 0f ? 360f * phase * values.get(i).b() / total : 0f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float offset = i == highlighted ? shift : 0f;
            float dx = (float) Math.cos(middle) * offset, dy = (float) Math.sin(middle) * offset;
            box.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * 0.55f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (drawHole && drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f * density);
            paint.setTypeface(null);
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), paint, (int) (2 * hole))
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(cx - hole, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTypeface(data.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        angle = 270f;
        float r = (radius + hole) / 2f;
        for (PieEntry entry : values) {
            float share = total > 0f ? entry.b() / total : 0f;
            if (share > 0f) {
                double middle = Math.toRadians(angle + 180f * phase * share);
                String text = data.getValueFormatter().getFormattedValue(usePercentValues ? 100f * share : entry.b(), entry);
                canvas.drawText(text, cx + (float) Math.cos(middle) * r, cy + (float) Math.sin(middle) * r, paint);
            }
            angle += 360f * phase * share;
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
