/*
 * Stand-in for SlidingUpPanelLayout: a FrameLayout whose first child is the main content and second child the
 * panel, shown from the bottom (collapsed: a 68dp strip, expanded: whole, hidden: not at all). It keeps its state,
 * tells its listeners of every change, and a drag on or tap of the panel's top strip expands or collapses it.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {
    private final List<c> listeners = new ArrayList<>();
    private final int panelHeight;
    private final int touchSlop;
    private d state = d.COLLAPSED;
    private boolean tracking;
    private float downY;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /* addPanelSlideListener */
    public void a(c listener) {
        listeners.add(listener);
    }

    public d getPanelState() {
        return state;
    }

    /**
     * DRAGGING is accepted here, and the panel jumps straight to its place with a single slide
     * callback; the library throws IllegalArgumentException for DRAGGING and slides the panel with
     * an animation, reporting offsets as it goes.
     */
    public void setPanelState(d newState) {
        if (newState == state) return;
        d previous = state;
        state = newState;
        requestLayout();
        View panel = getChildAt(1);
        float slideOffset = newState == d.COLLAPSED ? 0f : newState == d.HIDDEN ? -1f : 1f;
        for (c listener : new ArrayList<>(listeners)) {
            listener.a(panel, slideOffset);
            listener.a(panel, previous, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View main = getChildAt(0);
        if (main != null && state != d.HIDDEN)
            main.measure(MeasureSpec.makeMeasureSpec(main.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(getMeasuredHeight() - getPaddingBottom() - panelHeight, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View panel = getChildAt(1);
        if (panel == null) return;
        int shown = state == d.HIDDEN ? 0 : state == d.COLLAPSED ? panelHeight : panel.getMeasuredHeight();
        panel.offsetTopAndBottom(b - t - getPaddingBottom() - shown - panel.getTop());
    }

    private boolean onPanelStrip(MotionEvent event) {
        View panel = getChildAt(1);
        return panel != null && state != d.HIDDEN && event.getY() >= panel.getTop() && event.getY() < panel.getTop() + panelHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = onPanelStrip(event);
            downY = event.getY();
        }
        return tracking && event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = onPanelStrip(event);
            downY = event.getY();
        } else if (tracking && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (Math.abs(dy) > touchSlop) setPanelState(dy < 0 ? d.EXPANDED : d.COLLAPSED);
            else setPanelState(state == d.EXPANDED ? d.COLLAPSED : d.EXPANDED);
        }
        return tracking;
    }

    /* PanelSlideListener */
    public interface c {
        void a(View panel, float slideOffset);

        void a(View panel, d previousState, d newState);
    }

    /* PanelState */
    public enum d {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }
}
