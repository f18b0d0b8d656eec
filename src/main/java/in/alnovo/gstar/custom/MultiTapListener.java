/*
 * Touch listener that fires onTapsReached when a view gets requiredTaps finger-down events with no
 * gap longer than one second. Each tap below the target restarts a one-second timer whose task
 * runs on the Timer's background thread and zeroes the count.
 */
package in.alnovo.gstar.custom;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MultiTapListener implements View.OnTouchListener {
    private int tapCount = 0;
    private int requiredTaps;
    private View target;
    private Timer resetTimer;

    protected MultiTapListener(int requiredTaps, View target) {
        this.requiredTaps = requiredTaps;
        this.target = target;
        // Registers itself on the target, replacing any earlier touch listener.
        this.target.setOnTouchListener(this);
    }

    public abstract void onTapsReached(View view, int tapCount);

    private void scheduleReset(int delayed) {
        if (resetTimer != null) {
            resetTimer.cancel();
        }
        resetTimer = new Timer();

        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tapCount = 0;
                resetTimer.cancel();
            }
        }, delayed);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tapCount++;
                // E.g. with 3 required, taps at 0, 0.8 and 1.5 seconds fire; a 1.2-second gap
                // resets the count first.
                if (tapCount < requiredTaps) {
                    scheduleReset(1000);
                } else {
                    onTapsReached(target, requiredTaps);
                    tapCount = 0;
                    resetTimer.cancel();
                }
                break;
        }

        // Returning false leaves the touch to the view's normal handling.
        return false;
    }
}
