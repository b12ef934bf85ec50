// Plain stand-in for the Baidu search SDK's PoiDetailSearchResult (map service); this stand-in makes no such searches.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
