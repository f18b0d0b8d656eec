/*
 * Checks that the tap listener fires its callback when the eighth touch arrives and then starts a
 * fresh count. A pause of over a second between touches also resets the count. Each tap sends a
 * down and an up stamped with the current uptime.
 */
package in.alnovo.gstar.custom;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiTapListenerTest {
    /**
     * Counts callbacks; JUnit makes a new instance for each test, so it starts at 0 every time.
     */
    private int reached;

    private View listened() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Nothing keeps the listener, so the tests rely on its construction with the view alone to
        // make it receive that view's touches.
        new MultiTapListener(8, view) {
            @Override
            public void onTapsReached(View v, int count) {
                reached++;
            }
        };
        return view;
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    @Test
    public void firesOnTheEighthTouchDownAndStartsOver() {
        View view = listened();
        tap(view, 7);
        assertEquals(0, reached);
        tap(view, 1);
        assertEquals(1, reached);
        tap(view, 7);
        assertEquals(1, reached);
        tap(view, 1);
        assertEquals(2, reached);
    }

    @Test
    public void aPauseOfASecondStartsTheCountOver() throws Exception {
        View view = listened();
        tap(view, 7);
        // After this pause the next tap starts a new count of one. That is why seven more taps
        // reach eight and fire once.
        Thread.sleep(1500);
        tap(view, 1);
        assertEquals(0, reached);
        tap(view, 7);
        assertEquals(1, reached);
    }
}
