// Plain stand-in for the Baidu search SDK's bus line request (map service).
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {

    public String mCity;
    public String mUid;

    public BusLineSearchOption city(String city) {
        mCity = city;
        return this;
    }

    public BusLineSearchOption uid(String uid) {
        mUid = uid;
        return this;
    }
}
