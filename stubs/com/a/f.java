/* Stand-in for android-maps-extensions' GoogleMap: markers, camera, clustering, listeners and projection. */
package com.a;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public interface f {

    h a(i options);

    void a(com.google.android.gms.maps.a update);

    void a(com.a.d settings);

    void a(d listener);

    void a(c listener);

    void a(b listener);

    com.google.android.gms.maps.f a();

    /* OnCameraChangeListener */
    interface b {
        void a(CameraPosition position);
    }

    /* OnMapClickListener */
    interface c {
        void a(LatLng point);
    }

    /* OnMarkerClickListener */
    interface d {
        boolean a(h marker);
    }
}
