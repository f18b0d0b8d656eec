/* Stand-in for Picasso's Target: onBitmapLoaded a(Bitmap, t.d), onBitmapFailed a(Drawable), onPrepareLoad b(Drawable). */
package com.e.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ac {

    void a(Bitmap bitmap, t.d from);

    void a(Drawable errorDrawable);

    void b(Drawable placeHolderDrawable);
}
