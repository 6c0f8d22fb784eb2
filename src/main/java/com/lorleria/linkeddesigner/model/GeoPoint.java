/*
 * A latitude and longitude pair. Because it is Serializable, it can be put into a Bundle or an
 * Intent extra as a whole.
 */
package com.lorleria.linkeddesigner.model;

import java.io.Serializable;

/**
 * A latitude and longitude.
 */
public class GeoPoint implements Serializable {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
