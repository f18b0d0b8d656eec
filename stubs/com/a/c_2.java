/* Stand-in for android-maps-extensions' ClusterOptionsProvider: the look of a cluster of the given markers. */
package com.a;

import java.util.List;

public interface c_2 {
    b_2 a(List<h> markers);
}
