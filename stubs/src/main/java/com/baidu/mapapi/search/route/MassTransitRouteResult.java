// Plain stand-in for the Baidu search SDK's MassTransitRouteResult (map service); this stand-in plans no such routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
