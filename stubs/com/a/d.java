/* Stand-in for android-maps-extensions' ClusteringSettings: clustering on, cluster size 180 px, a cluster options provider. */
package com.a;

public class d {
    c_2 provider;
    /**
     * The cluster size is fixed at 180 px here. In the library, ClusteringSettings.clusterSize can
     * change it, and 180 is only its default.
     */
    final int clusterSize = 180;

    public d a(c_2 provider) {
        this.provider = provider;
        return this;
    }
}
