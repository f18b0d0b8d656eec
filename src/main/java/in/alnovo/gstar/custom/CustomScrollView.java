/*
 * Scroll view that reports when scrolling settles and can refuse scrolling. On finger lift,
 * onTouch starts polling the scroll position every scrollCheckDelay milliseconds, and once two
 * reads match the listener is told scrolling stopped. Disabling scrolling stops it from
 * intercepting its children's touches and from claiming the down event, so it never starts a drag.
 */
package in.alnovo.gstar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView implements View.OnTouchListener {

    /**
     * Scroll position from the previous poll, compared with the current one.
     */
    private int lastScrollY;
    private boolean scrollingEnabled = true;
    private int scrollCheckDelay = 100;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    // Polls the scroll position until it stops changing, then notifies the listener
    private Runnable scrollStopChecker = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollY();
            // E.g. 240 then 240 a poll later means stopped; 240 then 310 stores 310 and polls
            // again.
            if (lastScrollY - newPosition == 0) {
                if (scrollListener != null) {
                    scrollListener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(scrollStopChecker, scrollCheckDelay);
            }
        }
    };

    public void startScrollCheck() {
        lastScrollY = getScrollY();
        postDelayed(scrollStopChecker, scrollCheckDelay);
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                startScrollCheck();
                break;
        }
        // Returning false lets the same touch still reach onTouchEvent, so scrolling proceeds
        // normally.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    return super.onTouchEvent(ev);
                } else {
                    // Not claiming the down event means the rest of that gesture is not delivered
                    // to this view.
                    return scrollingEnabled;
                }
            default:
                return super.onTouchEvent(ev);
        }
    }

    private OnScrollStoppedListener scrollListener;

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }
}
