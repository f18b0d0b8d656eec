/* Stand-in for Play services maps' BitmapDescriptorFactory: fromResource and fromBitmap. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b {

    /**
     * Works before maps initialisation, unlike the real factory, which throws then.
     */
    public static a_2 a(int resId) {
        return new a_2(resId, null);
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(0, bitmap);
    }
}
