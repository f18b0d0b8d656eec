/*
 * Stand-in for android-maps-extensions' Marker: a single marker or a cluster of them. It keeps two independent data
 * slots, a(Object)/a() and b(Object)/d().
 */
package com.a;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.a_2;

import java.util.List;

public interface h {

    boolean e();

    List<h> b();

    LatLng c();

    void a(Object data);

    Object a();

    void b(Object data);

    Object d();

    void a(int clusterGroup);

    void a(LatLng target);

    void b(LatLng position);

    void a(a_2 icon);
}
