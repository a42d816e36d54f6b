// Stand-in for the Baidu search SDK's TransitRouteResult. The stand-in plans driving routes only,
// so no transit result is ever produced; the type exists for OnGetRoutePlanResultListener.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
