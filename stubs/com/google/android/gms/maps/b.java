/* Stand-in for Play services maps' CameraUpdateFactory: newLatLngZoom and newLatLngBounds. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b {

    public static a a(LatLng target, float zoom) {
        return new a(target, zoom, null, 0);
    }

    /**
     * In the real library, applying a bounds update to a map that has not been laid out yet throws
     * IllegalStateException. This stub instead fits the bounds to the display size.
     */
    public static a a(LatLngBounds bounds, int padding) {
        return new a(null, 0, bounds, padding);
    }
}
