// Plain stand-in for the Baidu search SDK's bus line result (map service).
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Baidu SDK's result, this stub carries only stations, with no line name or steps.
 */
public class BusLineResult extends SearchResult {

    private final List<BusStation> stations = new ArrayList<>();

    BusLineResult() {
    }

    public List<BusStation> getStations() { return stations; }

    public static class BusStation {

        private final LatLng location;

        BusStation(LatLng location) {
            this.location = location;
        }

        public LatLng getLocation() { return location; }
    }
}
