/*
 * Stand-in for the support library's DrawableCompat (obfuscated as a_2): the framework Drawable's own tinting.
 */
package android.support.v4.c.a;

import android.graphics.drawable.Drawable;

public class a_2 {

    public static Drawable g(Drawable drawable) {
        return drawable;
    }

    public static void a(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
