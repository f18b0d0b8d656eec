/*
 * Stand-in for HTextView: a TextView whose animateText sets the new text at once and fades it in.
 */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* animateText */
    public void a(CharSequence text) {
        setText(text);
        setAlpha(0f);
        animate().alpha(1f).setDuration(300);
    }
}
