// Plain stand-in for the Baidu search SDK's place detail result (map service); this stand-in makes no detail searches.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private String name;
    private String address;

    public String getName() { return name; }

    public String getAddress() { return address; }
}
