// Stand-in for the Baidu search SDK's RoutePlanSearch (driving routes only). The route goes in
// straight steps from the start through the pass-by points to the end; its distance is the sum of
// the great-circle step lengths, its duration that distance at 30 km/h, and its title names the
// places of baidu_places.txt nearest to the start and the end. One route line is returned, on the
// main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	private static final double AVERAGE_SPEED_M_PER_S = 30 / 3.6;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option.from == null || option.to == null) {
			return false;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(option.from.location);
		if (option.passBy != null) {
			for (PlanNode node : option.passBy) {
				points.add(node.location);
			}
		}
		points.add(option.to.location);

		DrivingRouteLine line = new DrivingRouteLine();
		line.steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		double distance = 0;
		for (int i = 1; i < points.size(); i++) {
			distance += DistanceUtil.getDistance(points.get(i - 1), points.get(i));
			line.steps.add(new DrivingRouteLine.DrivingStep(points.get(i - 1), points.get(i)));
		}
		line.distance = (int) Math.round(distance);
		line.duration = (int) Math.round(distance / AVERAGE_SPEED_M_PER_S);
		line.starting = new RouteNode(option.from.location);
		line.terminal = new RouteNode(option.to.location);
		line.title = Places.byDistance(option.from.location).get(0).name + " - "
				+ Places.byDistance(option.to.location).get(0).name;

		final DrivingRouteResult result = new DrivingRouteResult();
		result.routeLines = Collections.singletonList(line);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}
}
