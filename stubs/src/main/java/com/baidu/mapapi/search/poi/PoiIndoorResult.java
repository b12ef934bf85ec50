// Plain stand-in for the Baidu search SDK's PoiIndoorResult (map service); this stand-in makes no such searches.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
