/* Stand-in for android-maps-extensions' OnMapReadyCallback. */
package com.a;

public interface j {
    void a(f map);
}
