/*
 * Stand-in for Play services maps' Projection: a Web-Mercator projection (256 px world at zoom 0) over a view of the
 * given size, centred on the camera's target.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class f {
    private final double centerX, centerY, scale;
    private final int width, height;

    public f(CameraPosition camera, int width, int height) {
        centerX = x(camera.a.b);
        centerY = y(camera.a.a);
        // The scale is 256 pixels times 2 to the zoom, with no screen-density factor, unlike the
        // Maps SDK, whose zoom-0 world is about 256 dp wide.
        scale = 256 * Math.pow(2, camera.b);
        this.width = width;
        this.height = height;
    }

    public Point a(LatLng point) {
        return new Point((int) Math.round((x(point.b) - centerX) * scale + width / 2.0),
                (int) Math.round((y(point.a) - centerY) * scale + height / 2.0));
    }

    public LatLng a(Point point) {
        return new LatLng(latitude(centerY + (point.y - height / 2.0) / scale),
                longitude(centerX + (point.x - width / 2.0) / scale));
    }

    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double y(double latitude) {
        double rad = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
    }

    static double longitude(double x) {
        return (x - 0.5) * 360;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
