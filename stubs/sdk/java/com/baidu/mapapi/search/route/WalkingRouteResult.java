// Stand-in for the Baidu search SDK's WalkingRouteResult. The stand-in plans driving routes only,
// so no walking result is ever produced; the type exists for OnGetRoutePlanResultListener.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
