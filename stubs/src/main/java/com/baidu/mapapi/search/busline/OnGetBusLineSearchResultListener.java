// Plain stand-in for the Baidu search SDK's bus line result listener (map service).
package com.baidu.mapapi.search.busline;

public interface OnGetBusLineSearchResultListener {

    void onGetBusLineResult(BusLineResult result);
}
