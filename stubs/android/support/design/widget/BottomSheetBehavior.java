/*
 * Stand-in for the design library's BottomSheetBehavior: keeps the peek height and state and places its sheet
 * in the CoordinatorLayout (collapsed shows the peek height, expanded the whole sheet, hidden nothing).
 */
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    private static final int STATE_COLLAPSED = 4;
    private static final int STATE_HIDDEN = 5;
    private int peekHeight = -1;
    private int state = STATE_COLLAPSED;
    private V sheet;

    /* from */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> a(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.d))
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        Object behavior = ((CoordinatorLayout.d) params).b();
        if (!(behavior instanceof BottomSheetBehavior))
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        return (BottomSheetBehavior<V>) behavior;
    }

    /* setPeekHeight */
    public void a(int peekHeight) {
        this.peekHeight = peekHeight;
        if (sheet != null) sheet.requestLayout();
    }

    /* setState */
    public void b(int state) {
        // The new state takes effect at the next layout, with no settling animation or state
        // callback. The design library's behavior moves the sheet toward the new state over time.
        this.state = state;
        if (sheet != null) sheet.requestLayout();
    }

    @Override
    void onLayoutChild(CoordinatorLayout parent, V child) {
        sheet = child;
        int height = parent.getHeight();
        int peek = peekHeight >= 0 ? peekHeight : height - parent.getWidth() * 9 / 16;
        int top = state == STATE_EXPANDED ? height - child.getHeight()
                : state == STATE_HIDDEN ? height : height - Math.min(peek, child.getHeight());
        child.offsetTopAndBottom(Math.max(top, 0) - child.getTop());
    }
}
