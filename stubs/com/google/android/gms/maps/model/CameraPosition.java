/* Stand-in for Play services maps' CameraPosition: the camera's target (a) and zoom (b). */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng a;
    public final float b;

    /**
     * Holds no tilt or bearing, unlike the real class.
     */
    public CameraPosition(LatLng target, float zoom) {
        a = target;
        b = zoom;
    }
}
