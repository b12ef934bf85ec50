// Plain stand-in for the Baidu search SDK's place search result (map service).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> allPoi = new ArrayList<>();

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi.addAll(allPoi);
    }

    public List<PoiInfo> getAllPoi() { return allPoi; }
}
