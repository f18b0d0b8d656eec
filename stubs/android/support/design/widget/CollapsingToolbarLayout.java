/*
 * Stand-in for the design library's CollapsingToolbarLayout: a FrameLayout that draws its title at its
 * bottom-left when the title is enabled.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;
    private CharSequence title;
    private boolean titleEnabled = true;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        margin = 32 * density;
        paint.setColor(Color.WHITE);
        paint.setTextSize(24 * density);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        invalidate();
    }

    public void setTitleEnabled(boolean enabled) {
        titleEnabled = enabled;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The title keeps one size and place; the design library's version shrinks and moves it as
        // the bar collapses.
        if (titleEnabled && title != null) canvas.drawText(title.toString(), margin, getHeight() - margin, paint);
    }
}
