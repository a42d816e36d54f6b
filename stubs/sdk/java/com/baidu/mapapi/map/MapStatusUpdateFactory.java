// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Lacks the SDK's other factories, such as zoomIn, zoomOut and newLatLngZoom.
 */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.target, status.zoom, null);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, Float.NaN, null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, null);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, Float.NaN, bounds);
	}
}
