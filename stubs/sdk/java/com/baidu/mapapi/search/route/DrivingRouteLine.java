// Stand-in for the Baidu search SDK's DrivingRouteLine: a driving route made of straight steps
// between its points; distance in metres, duration in seconds.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.List;

public class DrivingRouteLine {
	public static class DrivingStep {
		private final List<LatLng> wayPoints;

		DrivingStep(LatLng from, LatLng to) {
			this.wayPoints = Arrays.asList(from, to);
		}

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}
	}

	String title;
	int distance;
	int duration;
	RouteNode starting;
	RouteNode terminal;
	List<DrivingStep> steps;

	public String getTitle() {
		return title;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<DrivingStep> getAllStep() {
		return steps;
	}
}
