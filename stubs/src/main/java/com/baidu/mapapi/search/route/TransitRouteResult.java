// Plain stand-in for the Baidu search SDK's transit search result (map service).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {

    private final List<TransitRouteLine> routeLines = new ArrayList<>();

    TransitRouteResult(List<TransitRouteLine> routeLines) {
        this.routeLines.addAll(routeLines);
    }

    public List<TransitRouteLine> getRouteLines() { return routeLines; }
}
