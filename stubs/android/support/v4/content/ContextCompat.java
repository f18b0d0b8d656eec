/*
 * Stand-in for the support library's ContextCompat: the framework Context's own drawable and color lookups.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
