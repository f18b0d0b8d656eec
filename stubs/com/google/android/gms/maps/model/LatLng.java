/* Stand-in for Play services maps' LatLng: a latitude (a, clamped to [-90, 90]) and a longitude (b, wrapped into [-180, 180)). */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        a = Math.max(-90, Math.min(90, latitude));
        b = longitude >= -180 && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }
}
