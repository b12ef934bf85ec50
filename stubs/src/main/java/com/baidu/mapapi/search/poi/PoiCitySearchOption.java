// Plain stand-in for the Baidu search SDK's in-city place request (map service).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    public String mCity;
    public String mKeyword;

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }
}
