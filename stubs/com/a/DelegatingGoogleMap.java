/*
 * Stand-in for android-maps-extensions' map implementation: it keeps markers, camera and listeners, projects with
 * the map view's size (the display's before layout), groups markers that fall within the cluster size on screen
 * into cluster markers (cluster group -1 stays apart), dispatches taps to the marker or map click listener, and
 * reports camera changes while its view is attached.
 */
package com.a;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

class DelegatingGoogleMap implements f {
    private final Context context;
    private final List<DelegatingMarker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private com.a.d clustering;
    private f.b cameraListener;
    private f.c mapClickListener;
    private f.d markerClickListener;
    private List<DelegatingMarker> shown;
    View view;

    DelegatingGoogleMap(Context context) {
        this.context = context;
    }

    public h a(i options) {
        DelegatingMarker marker = new DelegatingMarker(this, options.position, options.icon, null);
        markers.add(marker);
        changed();
        return marker;
    }

    public void a(com.google.android.gms.maps.a update) {
        camera = update.a(width(), height());
        changed();
        if (cameraListener != null && view != null && view.isAttachedToWindow()) {
            cameraListener.a(camera);
        }
    }

    public void a(com.a.d settings) {
        clustering = settings;
        changed();
    }

    public void a(f.d listener) {
        markerClickListener = listener;
    }

    public void a(f.c listener) {
        mapClickListener = listener;
    }

    public void a(f.b listener) {
        cameraListener = listener;
    }

    public com.google.android.gms.maps.f a() {
        return new com.google.android.gms.maps.f(camera, width(), height());
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    void changed() {
        shown = null;
        if (view != null) {
            view.postInvalidate();
        }
    }

    /* The markers on screen: unclustered ones, lone ones and cluster markers. */
    List<DelegatingMarker> shown() {
        if (shown != null) {
            return shown;
        }
        List<DelegatingMarker> result = new ArrayList<>();
        List<List<h>> groups = new ArrayList<>();
        List<Point> seeds = new ArrayList<>();
        com.google.android.gms.maps.f projection = a();
        for (DelegatingMarker marker : markers) {
            if (clustering == null || marker.clusterGroup == -1) {
                result.add(marker);
                continue;
            }
            Point point = projection.a(marker.position);
            int k = 0;
            // A marker joins the first group of its cluster group whose first marker lies within
            // half the cluster size on both screen axes, so the groups depend on marker order. The
            // library's grid clustering instead groups markers by fixed grid cells.
            while (k < groups.size() && !(((DelegatingMarker) groups.get(k).get(0)).clusterGroup == marker.clusterGroup
                    && Math.abs(seeds.get(k).x - point.x) <= clustering.clusterSize / 2
                    && Math.abs(seeds.get(k).y - point.y) <= clustering.clusterSize / 2)) {
                k++;
            }
            if (k == groups.size()) {
                groups.add(new ArrayList<>());
                seeds.add(point);
            }
            groups.get(k).add(marker);
        }
        for (List<h> group : groups) {
            result.add(group.size() == 1 ? (DelegatingMarker) group.get(0) : cluster(group));
        }
        shown = result;
        return result;
    }

    private DelegatingMarker cluster(List<h> members) {
        double latitude = 0, longitude = 0;
        for (h member : members) {
            latitude += member.c().a;
            longitude += member.c().b;
        }
        LatLng center = new LatLng(latitude / members.size(), longitude / members.size());
        DelegatingMarker cluster = new DelegatingMarker(this, center, null, members);
        if (clustering.provider != null) {
            b_2 options = clustering.provider.a(new ArrayList<>(members));
            cluster.icon = options.icon;
            cluster.anchorU = options.anchorU;
            cluster.anchorV = options.anchorV;
        }
        return cluster;
    }

    /* A tap on the map view: the topmost marker under it gets the marker click (unconsumed, the camera centres on it), else the map click. */
    void tap(int x, int y) {
        com.google.android.gms.maps.f projection = a();
        List<DelegatingMarker> onScreen = shown();
        for (int k = onScreen.size() - 1; k >= 0; k--) {
            DelegatingMarker marker = onScreen.get(k);
            Rect bounds = marker.bounds(projection, context);
            if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom) {
                if (markerClickListener == null || !markerClickListener.a(marker)) {
                    a(com.google.android.gms.maps.b.a(marker.position, camera.b));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.a(projection.a(new Point(x, y)));
        }
    }
}
