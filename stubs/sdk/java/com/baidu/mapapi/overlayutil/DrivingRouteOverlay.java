// Stand-in for the driving-route overlay that ships with the Baidu map SDK samples: draws a
// DrivingRouteLine as a polyline with a marker at its start and end.
package com.baidu.mapapi.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws only the joined polyline and plain start and end markers; the SDK sample overlay also puts
 * a marker on each step's node.
 */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (route == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (DrivingRouteLine.DrivingStep step : route.getAllStep()) {
			List<LatLng> wayPoints = step.getWayPoints();
			points.addAll(points.isEmpty() ? wayPoints : wayPoints.subList(1, wayPoints.size()));
		}
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points).width(10).color(Color.argb(178, 0, 78, 255)));
		}
		options.add(new MarkerOptions().position(route.getStarting().getLocation()).zIndex(10));
		options.add(new MarkerOptions().position(route.getTerminal().getLocation()).zIndex(10));
		return options;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
