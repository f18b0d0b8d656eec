/*
 * Static helpers for screen measures and for blurring a bitmap; both profile views use blurBitmap
 * with scale 0.2 and radius 8 for their cover image. blurBitmap shrinks the bitmap and then runs
 * two passes with a moving window: the first averages along rows into separate channel arrays, and
 * the second averages those down columns back into the pixels. Each pass slides a weighted sum
 * along with a ring buffer instead of re-adding the whole window for every pixel.
 */
package in.alnovo.gstar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class UiUtils {

    /*Converts dp to pixels*/
    public static float dpToPixels(float dp, Context context) {
        // Scales by densityDpi / 160: 16 dp at 320 dpi gives 16 * 2 = 32 pixels.
        return (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /*Returns screen's height*/
    public static int getScreenHeight(Activity context) {
        int height;
        // Before API 13 the old Display.getHeight() is used; from then on getSize fills a Point
        // and its y is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = context.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
        } else {
            Point point = new Point();
            Display display = context.getWindowManager().getDefaultDisplay();
            display.getSize(point);
            height = point.y;
        }
        return height;
    }

    /*Returns status bar's height*/
    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such platform dimension exists, and the method then
        // returns 0.
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    /*Scales a bitmap and makes it blur for given radius*/
    public static Bitmap blurBitmap(Bitmap sentBitmap, float scale, int radius) {
        // Rounded scaled size: 500x400 at 0.2 gives 100x80; a tiny bitmap can round to 0, which
        // createScaledBitmap rejects with an exception.
        int width = Math.round(sentBitmap.getWidth() * scale);
        int height = Math.round(sentBitmap.getHeight() * scale);
        sentBitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);

        // A mutable copy is made because setPixels at the end needs a mutable bitmap.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

        if (radius < 1) {
            // Scaling and copying have already been done, but for a radius below 1 null is
            // returned instead of a bitmap.
            return (null);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Last column and last row indices, used to clamp window positions that fall past the
        // right or bottom edge.
        int bitmap_width = w - 1;
        int bitmap_height = h - 1;

        int size = w * h;
        // Window length: radius 8 gives 17 entries.
        int div = radius + radius + 1;

        int[] r_arr = new int[size];
        int[] g_arr = new int[size];
        int[] b_arr = new int[size];

        int[] vmin = new int[Math.max(w, h)];

        final int value = ((div + 1) >> 1);
        // Weights run 1, 2, ... radius+1, ... 2, 1 and add up to (radius+1)^2; radius 8 gives 81,
        // so a channel sum is at most 255 * 81 and dv maps it back by dividing by 81.
        int dv_len = (value * value);
        /*Lookup table turning a weighted sum back into a channel value*/
        int[] dv = new int[256 * dv_len];
        for (int i = 0; i < 256 * dv_len; i++) {
            dv[i] = (i / dv_len);
        }

        // Ring buffer of the window's r, g, b values, one slot per window position, reused by both
        // passes.
        int[][] stack = new int[div][3];

        // Weight of the centre pixel.
        int radius_plus = radius + 1;
        // row_start is the offset of the current row's first pixel; pixel_index runs through every
        // pixel as the row output is written.
        int row_start = 0;
        int pixel_index = 0;

        /*Horizontal pass*/
        for (int y = 0; y < h; y++) {
            // r_sum holds the weighted window total; in sums hold pixels right of the centre and
            // out sums hold the centre and the pixels left of it.
            int r_sum = 0;
            int g_sum = 0;
            int b_sum = 0;
            int r_in_sum = 0;
            int g_in_sum = 0;
            int b_in_sum = 0;
            int r_out_sum = 0;
            int g_out_sum = 0;
            int b_out_sum = 0;

            for (int i = -radius; i <= radius; i++) {
                // Positions left of the row repeat its first pixel and positions past its end
                // repeat its last pixel: with radius 8, the 8 left entries and the centre all
                // start as the pixel in column 0.
                int src_pixel = pixels[Math.min(bitmap_width, Math.max(i, 0)) + pixel_index];
                int[] stack_item = stack[i + radius];
                stack_item[0] = (src_pixel & 0xff0000) >> 16;
                stack_item[1] = (src_pixel & 0xff00) >> 8;
                stack_item[2] = src_pixel & 0xff;
                // With radius 8, i = -8 weighs 1 and i = 0 weighs 9.
                int weight = radius_plus - Math.abs(i);
                r_sum += stack_item[0] * weight;
                g_sum += stack_item[1] * weight;
                b_sum += weight * stack_item[2];
                if (i > 0) {
                    r_in_sum += stack_item[0];
                    g_in_sum += stack_item[1];
                    b_in_sum += stack_item[2];
                } else {
                    r_out_sum += stack_item[0];
                    g_out_sum += stack_item[1];
                    b_out_sum += stack_item[2];
                }
            }
            // The centre slot is index radius, because slot i + radius held offset i.
            int stack_pointer = radius;

            for (int x = 0; x < w; x++) {
                // dv turns the weighted sum into the averaged channel value: a sum of 81 * 200
                // gives 200.
                r_arr[pixel_index] = dv[r_sum];
                g_arr[pixel_index] = dv[g_sum];
                b_arr[pixel_index] = dv[b_sum];

                // Moving one pixel right lowers the weight of each centre and left pixel by one,
                // so their plain sum is subtracted.
                r_sum -= r_out_sum;
                g_sum -= g_out_sum;
                b_sum -= b_out_sum;

                // (stack_pointer - radius + div) % div is the slot of the leftmost window pixel;
                // it leaves the out sum and is then overwritten by the pixel entering on the
                // right.
                int stack_start = stack_pointer - radius + div;
                int[] stack_item = stack[stack_start % div];
                r_out_sum -= stack_item[0];
                g_out_sum -= stack_item[1];
                b_out_sum -= stack_item[2];

                if (y == 0) {
                    // Filled on the first row only, since the entering column depends on x alone:
                    // w = 100, radius 8, x = 95 gives min(104, 99) = 99.
                    vmin[x] = Math.min(x + radius + 1, bitmap_width);
                }

                int src_pixel = pixels[vmin[x] + row_start];
                stack_item[0] = (src_pixel & 0xff0000) >> 16;
                stack_item[1] = (src_pixel & 0xff00) >> 8;
                stack_item[2] = src_pixel & 0xff;

                r_in_sum += stack_item[0];
                g_in_sum += stack_item[1];
                b_in_sum += stack_item[2];
                // Adding the in sum after the new pixel joins raises every right-side weight by
                // one, completing the one-pixel shift.
                r_sum += r_in_sum;
                g_sum += g_in_sum;
                b_sum += b_in_sum;

                // The centre moves on one slot; that pixel moves from the in sum to the out sum,
                // as it is now the centre.
                stack_pointer = stack_pointer + 1;
                stack_pointer = stack_pointer % div;
                stack_item = stack[(stack_pointer) % div];
                r_out_sum += stack_item[0];
                g_out_sum += stack_item[1];
                b_out_sum += stack_item[2];
                r_in_sum -= stack_item[0];
                g_in_sum -= stack_item[1];
                b_in_sum -= stack_item[2];
                pixel_index = pixel_index + 1;
            }
            // Next row's start offset; pixel_index has already advanced by w inside the row loop.
            row_start += w;
        }

        /*Vertical pass*/
        for (int x = 0; x < w; x++) {
            int r_sum = 0;
            int g_sum = 0;
            int b_sum = 0;
            int r_in_sum = 0;
            int g_in_sum = 0;
            int b_in_sum = 0;
            int r_out_sum = 0;
            int g_out_sum = 0;
            int b_out_sum = 0;
            // Starts radius rows above the top; Math.max(0, ...) then clamps those entries to row
            // 0.
            int row_offset = -radius * w;

            for (int i = -radius; i <= radius; i++) {
                int src_index = Math.max(0, row_offset) + x;
                int[] stack_item = stack[i + radius];
                stack_item[0] = r_arr[src_index];
                stack_item[1] = g_arr[src_index];
                stack_item[2] = b_arr[src_index];

                int weight = radius_plus - Math.abs(i);
                r_sum += r_arr[src_index] * weight;
                g_sum += g_arr[src_index] * weight;
                b_sum += b_arr[src_index] * weight;

                if (i > 0) {
                    r_in_sum += stack_item[0];
                    g_in_sum += stack_item[1];
                    b_in_sum += stack_item[2];
                } else {
                    r_out_sum += stack_item[0];
                    g_out_sum += stack_item[1];
                    b_out_sum += stack_item[2];
                }
                // The offset only moves down while i is below the last row index, so in an image
                // with fewer than radius + 1 rows the lower entries keep repeating the last row
                // reached.
                if (i < bitmap_height) {
                    row_offset += w;
                }
            }
            pixel_index = x;
            int stack_pointer = radius;
            for (int y = 0; y < h; y++) {
                // Keeps the original alpha byte and replaces only red, green and blue.
                pixels[pixel_index] = (pixels[pixel_index] & 0xFF000000) | (dv[r_sum] << 16) | (dv[g_sum] << 8) | dv[b_sum];
                r_sum -= r_out_sum;
                g_sum -= g_out_sum;
                b_sum -= b_out_sum;

                int stack_start = stack_pointer - radius + div;
                int[] stack_item = stack[stack_start % div];

                r_out_sum -= stack_item[0];
                g_out_sum -= stack_item[1];
                b_out_sum -= stack_item[2];

                if (x == 0) {
                    // Filled on the first column only and reused for every column: the offset of
                    // row y + radius + 1, clamped to the last row, overwriting the column values
                    // vmin held during the row pass.
                    vmin[y] = Math.min(y + radius_plus, bitmap_height) * w;
                }
                int src_index = vmin[y] + x;

                stack_item[0] = r_arr[src_index];
                stack_item[1] = g_arr[src_index];
                stack_item[2] = b_arr[src_index];

                r_in_sum += stack_item[0];
                g_in_sum += stack_item[1];
                b_in_sum += stack_item[2];
                r_sum += r_in_sum;
                g_sum += g_in_sum;
                b_sum += b_in_sum;

                stack_pointer = stack_pointer + 1;
                stack_pointer = stack_pointer % div;
                stack_item = stack[stack_pointer];

                r_out_sum += stack_item[0];
                g_out_sum += stack_item[1];
                b_out_sum += stack_item[2];
                r_in_sum -= stack_item[0];
                g_in_sum -= stack_item[1];
                b_in_sum -= stack_item[2];
                // Moves one row down the same column.
                pixel_index += w;
            }
        }
        // The result stays at the scaled size, for example 100x80 for a 500x400 input at scale
        // 0.2.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /*Sets given layout's height and width*/
    public static void setLayoutSize(LinearLayout linearLayout, int height, int width) {
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = height;
        params.width = width;
        // Passing the params back through setLayoutParams makes the view lay itself out again with
        // the new size.
        linearLayout.setLayoutParams(params);
    }

    /*Returns action bar's height from the theme, 0 if not resolved*/
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize, following references; when it cannot be resolved the
        // method returns 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
}
