/*
 * Stand-in for the design library's CoordinatorLayout: a FrameLayout whose children carry layout params with a
 * behavior (an AppBarLayout child gets an AppBarLayout.Behavior); each behavior may place its child after layout.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        d params = (d) child.getLayoutParams();
        if (child instanceof AppBarLayout && params.behavior == null) params.behavior = new AppBarLayout.Behavior();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = ((d) child.getLayoutParams()).b();
            if (behavior != null) behavior.onLayoutChild(this, child);
        }
    }

    @Override
    public d generateLayoutParams(AttributeSet attrs) {
        return new d(getContext(), attrs);
    }

    @Override
    protected d generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof MarginLayoutParams ? new d((MarginLayoutParams) params) : new d(params);
    }

    @Override
    protected d generateDefaultLayoutParams() {
        return new d(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof d;
    }

    public static abstract class Behavior<V extends View> {
        void onLayoutChild(CoordinatorLayout parent, V child) {
        }
    }

    /* LayoutParams */
    public static class d extends FrameLayout.LayoutParams {
        Behavior behavior;

        /**
         * The design library reads app:layout_behavior here; this stub ignores it, so a child's
         * behavior comes only from onViewAdded or from code setting the field.
         */
        public d(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public d(int width, int height) {
            super(width, height);
        }

        public d(MarginLayoutParams source) {
            super(source);
        }

        public d(ViewGroup.LayoutParams source) {
            super(source);
        }

        /* getBehavior */
        public Behavior b() {
            return behavior;
        }
    }
}
