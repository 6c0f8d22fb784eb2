// Stand-in for the AMap search service (a remote geocoder that can't be had here): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
