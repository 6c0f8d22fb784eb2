// Stand-in for the AMap 2D map (a map renderer that can't be had here): makes marker icons.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
