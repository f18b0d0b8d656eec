/*
 * Robolectric tests of UiUtils.blurBitmap. A radius below one gives null, a uniform colour
 * survives unchanged, and a black-to-white edge is softened only near the edge.
 */
package in.alnovo.gstar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void radiusBelowOneGivesNull() {
        assertNull(UiUtils.blurBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 1f, 0));
    }

    @Test
    public void uniformStaysUniformAndAnEdgeIsSpread() {
        Bitmap plain = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(40, 80, 120));
        Bitmap blurred = UiUtils.blurBitmap(plain, 1f, 3);
        assertEquals(10, blurred.getWidth());
        for (int x = 0; x < 10; x++) {
            // OR-ing in 0xff000000 forces full alpha, so only the red, green and blue values are
            // compared.
            assertEquals(Color.rgb(40, 80, 120), blurred.getPixel(x, 5) | 0xff000000);
        }

        Bitmap edge = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        for (int y = 0; y < 10; y++) {
            for (int x = 5; x < 10; x++) {
                edge.setPixel(x, y, Color.WHITE);
            }
        }
        // Columns 0 to 4 are black and 5 to 9 are white, and with radius 2 both sides of the edge
        // must mix. Column 0, five from the first white column, and column 9, five from the last
        // black one, must stay pure.
        Bitmap spread = UiUtils.blurBitmap(edge, 1f, 2);
        int left = Color.red(spread.getPixel(4, 5));
        int right = Color.red(spread.getPixel(5, 5));
        assertNotEquals(0, left);
        assertNotEquals(255, right);
        assertEquals(0, Color.red(spread.getPixel(0, 5)));
        assertEquals(255, Color.red(spread.getPixel(9, 5)));
    }
}
