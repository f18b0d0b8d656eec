/*
 * Stand-in for Play services maps' CameraUpdate: a target and zoom, or bounds to fit with padding; a(width, height)
 * gives the camera position it leads to on a map view of that size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class a {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    a(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    public CameraPosition a(int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, clamp(zoom));
        }
        double west = f.x(bounds.a.b), east = f.x(bounds.b.b), north = f.y(bounds.b.a), south = f.y(bounds.a.a);
        double zoomX = Math.log(Math.max(1, width - 2 * padding) / ((east - west) * 256)) / Math.log(2);
        double zoomY = Math.log(Math.max(1, height - 2 * padding) / ((south - north) * 256)) / Math.log(2);
        LatLng center = new LatLng(f.latitude((north + south) / 2), f.longitude((west + east) / 2));
        return new CameraPosition(center, clamp((float) Math.min(zoomX, zoomY)));
    }

    private static float clamp(float zoom) {
        return Math.max(2, Math.min(21, zoom));
    }
}
