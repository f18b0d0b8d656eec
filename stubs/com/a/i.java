/* Stand-in for android-maps-extensions' MarkerOptions: position and icon. */
package com.a;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.a_2;

public class i {
    LatLng position;
    a_2 icon;

    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    public i a(a_2 icon) {
        this.icon = icon;
        return this;
    }
}
