/*
 * Stand-in for the design library's AppBarLayout: a vertical LinearLayout that is expanded or collapsed
 * (collapsed = moved up by its height less its first child's minimum height) and reports the offset to its listeners.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<b> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean expanded = true;
    private int offset;
    private float downY;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    public void setExpanded(boolean expanded) {
        a(expanded, true);
    }

    /**
     * The animate flag is ignored and the bar jumps straight to its new offset, unlike the design
     * library, which animates the change when animate is true.
     */
    public void a(boolean expanded, boolean animate) {
        if (expanded == this.expanded) return;
        this.expanded = expanded;
        applyOffset();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyOffset();
    }

    private void applyOffset() {
        int range = getHeight() - (getChildCount() > 0 ? getChildAt(0).getMinimumHeight() : 0);
        int newOffset = expanded ? 0 : -Math.max(range, 0);
        if (newOffset == offset) return;
        offset = newOffset;
        setTranslationY(offset);
        for (b listener : new ArrayList<>(listeners)) listener.a(this, offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
            ViewGroup.LayoutParams params = getLayoutParams();
            Object behavior = params instanceof CoordinatorLayout.d ? ((CoordinatorLayout.d) params).b() : null;
            return behavior instanceof Behavior && ((Behavior) behavior).canDrag(this);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getRawY() - downY) > touchSlop)
            a(event.getRawY() > downY, true);
        return true;
    }

    /* OnOffsetChangedListener */
    public interface b {
        void a(AppBarLayout appBarLayout, int verticalOffset);
    }

    public static class Behavior extends CoordinatorLayout.Behavior<AppBarLayout> {
        private a_2 dragCallback;

        /* setDragCallback */
        public void a(a_2 callback) {
            dragCallback = callback;
        }

        boolean canDrag(AppBarLayout layout) {
            return dragCallback == null || dragCallback.a(layout);
        }

        /* DragCallback */
        public static abstract class a_2 {
            public abstract boolean a(AppBarLayout appBarLayout);
        }
    }
}
