/*
 * Builds an AMap map LatLng from a search-services LatLonPoint by copying its latitude and
 * longitude.
 */
package com.lorleria.linkeddesigner.util2;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class CoordinateConverter {
	/**
	 * 把LatLonPoint对象转化为LatLng对象
	 */
	public static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
