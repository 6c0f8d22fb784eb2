// Stand-in for the AMap 2D map (a map renderer that can't be had here): a marker icon, by its hue.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
