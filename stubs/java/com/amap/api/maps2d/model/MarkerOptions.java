// Stand-in for the AMap 2D map (a map renderer that can't be had here): a marker's icon, anchor and position.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    BitmapDescriptor icon;
    float anchorU;
    float anchorV;
    LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
