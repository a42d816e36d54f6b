// Stand-in for the Baidu search SDK's DrivingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	List<DrivingRouteLine> routeLines;

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
