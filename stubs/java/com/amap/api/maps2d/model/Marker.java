// Stand-in for the AMap 2D map (a map renderer that can't be had here): a marker put on the map.
package com.amap.api.maps2d.model;

public class Marker {
    final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
