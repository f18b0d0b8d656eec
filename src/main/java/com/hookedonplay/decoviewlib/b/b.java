/*
 * Schedules show, hide and move events on a Handler and, after each event's delay, makes its views
 * visible, fades them in or out, then passes the event to the listener. An event counts as a show
 * when its type is EVENT_SHOW or its effect is one of the two spiral-out effects, and any other
 * non-move event fades out. a() cancels everything still waiting.
 */
package com.hookedonplay.decoviewlib.b;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.a.d;

public class b {
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and the runnables that touch views run there.
     */
    private final Handler handler;
    private final a_2 listener;

    public interface a_2 {
        void b(com.hookedonplay.decoviewlib.b.a_2 event);
    }

    public b(a_2 listener) {
        this.handler = new Handler();
        this.listener = listener;
    }

    public void a() {
        // A null token removes every pending runnable and message, so no event scheduled earlier
        // will fire.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void a(final com.hookedonplay.decoviewlib.b.a_2 event) {
        final boolean show = event.a() == com.hookedonplay.decoviewlib.b.a_2.b.EVENT_SHOW
                || event.c() == d.a_2.EFFECT_SPIRAL_OUT
                || event.c() == d.a_2.EFFECT_SPIRAL_OUT_FILL;
        final boolean move = event.a() == com.hookedonplay.decoviewlib.b.a_2.b.EVENT_MOVE;
        // show and move are worked out now and captured as finals; the runnable waits event.b()
        // milliseconds.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (show) {
                    if (event.e() != null) {
                        for (View view : event.e()) {
                            // On API 15 and lower an empty TextView gets a single space before it is shown
                            if (!(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || !(view instanceof TextView) || ((TextView) view).getText().length() > 0)) {
                                ((TextView) view).setText(" ");
                            }
                            // Views become visible before the fade starts, so a fade-in from alpha
                            // 0 is actually drawn.
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!move) {
                    if (event.e() != null) {
                        for (final View view2 : event.e()) {
                            // A show fades alpha from 0 to 1 and a hide from 1 to 0; setFillAfter
                            // holds the end alpha after the event.d() duration.
                            AlphaAnimation animation = new AlphaAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
                            animation.setDuration(event.d());
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    // INVISIBLE rather than GONE keeps the view's layout space
                                    // after a fade-out.
                                    view2.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                                }
                            });
                            view2.startAnimation(animation);
                        }
                    }
                }
                // The listener is told as soon as the fades start, not when they end.
                if (b.this.listener != null) {
                    b.this.listener.b(event);
                }
            }
        }, event.b());
    }
}
