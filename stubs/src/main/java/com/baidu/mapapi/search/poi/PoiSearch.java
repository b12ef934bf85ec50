// Plain stand-in for the Baidu place search service (map service): with no place data, an in-city search answers,
// on the main thread, one plain place named by the keyword, placed near the device's fix (none without a fix).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Collections;

public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        PoiInfo poi = new PoiInfo();
        poi.name = option.mKeyword;
        poi.city = option.mCity;
        BDLocation fix = LocationClient.getDeviceLocation();
        if (fix.getLatitude() != Double.MIN_VALUE) {
            // Each keyword gets its own spot within about a kilometre of the device.
            int hash = option.mKeyword == null ? 0 : option.mKeyword.hashCode();
            poi.location = new LatLng(fix.getLatitude() + (hash % 100) / 10000.0,
                    fix.getLongitude() + ((hash / 100) % 100) / 10000.0);
        }
        final PoiResult result = new PoiResult(Collections.singletonList(poi));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener: results still pending are not delivered. */
    public void destroy() {
        listener = null;
    }
}
