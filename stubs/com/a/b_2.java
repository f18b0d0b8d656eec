/* Stand-in for android-maps-extensions' ClusterOptions: anchor and icon of a cluster marker. */
package com.a;

import com.google.android.gms.maps.model.a_2;

public class b_2 {
    float anchorU = 0.5f, anchorV = 1f;
    a_2 icon;

    public b_2 a(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public b_2 a(a_2 icon) {
        this.icon = icon;
        return this;
    }
}
