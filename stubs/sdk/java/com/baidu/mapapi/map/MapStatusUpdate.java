// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to apply to the map status. Unset
// parts (null target, NaN zoom) keep the map's current values; bounds, when given, are fitted
// into the map view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
