// Plain stand-in for the Baidu search SDK's place entry (map service).
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public enum POITYPE { POINT, BUS_STATION, BUS_LINE, SUBWAY_LINE }

    public String name;
    public String uid;
    public String city;
    public String address;
    public com.baidu.mapapi.model.LatLng location;
    public POITYPE type = POITYPE.POINT;
}
