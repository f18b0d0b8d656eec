/*
 * Checks that highlightText puts its bold span over the given range, and that highlighting a whole
 * text keeps it unchanged.
 */
package in.alnovo.gstar.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void boldGoesToTheHighlightedRange() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        AppUtils.highlightText(view, "Model Name: X1", 6, 10, Color.BLACK, true);
        Spanned text = (Spanned) view.getText();
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        // "Model " is six characters, so the span from 6 to 10 covers exactly "Name".
        assertEquals(6, text.getSpanStart(bold));
        assertEquals(10, text.getSpanEnd(bold));

        AppUtils.highlightText(view, "Up", 0, 2, Color.BLACK, true);
        assertEquals("Up", view.getText().toString());
    }
}
