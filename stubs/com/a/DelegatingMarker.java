/*
 * Stand-in for android-maps-extensions' marker implementation: a single marker, or a cluster marker (members set)
 * made by the map. It keeps two independent data slots, a(Object)/a() and b(Object)/d().
 */
package com.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.a_2;

import java.util.ArrayList;
import java.util.List;

class DelegatingMarker implements h {
    private static final int DOT_SIZE = 24;
    private final DelegatingGoogleMap map;
    final List<h> members;
    LatLng position;
    a_2 icon;
    float anchorU = 0.5f, anchorV = 1f;
    int clusterGroup;
    private Object data, device;

    DelegatingMarker(DelegatingGoogleMap map, LatLng position, a_2 icon, List<h> members) {
        this.map = map;
        this.position = position;
        this.icon = icon;
        this.members = members;
    }

    public boolean e() {
        return members != null;
    }

    public List<h> b() {
        return members == null ? null : new ArrayList<>(members);
    }

    public LatLng c() {
        return position;
    }

    public void a(Object data) {
        this.data = data;
    }

    public Object a() {
        return data;
    }

    public void b(Object data) {
        device = data;
    }

    public Object d() {
        return device;
    }

    public void a(int clusterGroup) {
        this.clusterGroup = clusterGroup;
        map.changed();
    }

    public void a(LatLng target) {
        b(target);
    }

    public void b(LatLng position) {
        this.position = position;
        map.changed();
    }

    public void a(a_2 icon) {
        this.icon = icon;
        map.changed();
    }

    Bitmap bitmap(Context context) {
        return icon == null ? null : icon.a(context);
    }

    /* The marker's image on screen, placed by its anchor. */
    Rect bounds(com.google.android.gms.maps.f projection, Context context) {
        Point point = projection.a(position);
        Bitmap bitmap = bitmap(context);
        // With no icon the image is a DOT_SIZE pixel square drawn as a dot, unlike Google Maps,
        // which shows its default marker pin for a marker without an icon.
        int width = bitmap == null ? DOT_SIZE : bitmap.getWidth(), height = bitmap == null ? DOT_SIZE : bitmap.getHeight();
        int left = point.x - Math.round(anchorU * width), top = point.y - Math.round(anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }
}
