/* Stand-in for Play services maps' BitmapDescriptor: a marker image, from a resource (decoded when first drawn) or a bitmap. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class a_2 {
    private final int resId;
    private Bitmap bitmap;

    a_2(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    public Bitmap a(Context context) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
