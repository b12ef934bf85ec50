// Plain stand-in for the Baidu route planning service (map service): with no map data, a transit search answers one route, a single walk from start to end (none from a place to itself), on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {

    /** Walking pace used for the duration, metres per second. */
    private static final double WALK_SPEED = 1.2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result;
        LatLng from = option.mFrom == null ? null : option.mFrom.getLocation();
        LatLng to = option.mTo == null ? null : option.mTo.getLocation();
        if (from == null || to == null) {
            result = new TransitRouteResult(Collections.<TransitRouteLine>emptyList());
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else if (from.equals(to)) {
            // Like the service, no route between a place and itself.
            result = new TransitRouteResult(Collections.<TransitRouteLine>emptyList());
            result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        } else {
            int metres = (int) Math.round(distance(from, to));
            TransitRouteLine.TransitStep walk = new TransitRouteLine.TransitStep(
                    TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null,
                    "步行" + metres + "米,到达终点", new ArrayList<>(Arrays.asList(from, to)), null);
            TransitRouteLine line = new TransitRouteLine(metres, (int) Math.round(metres / WALK_SPEED),
                    new ArrayList<>(Collections.singletonList(walk)));
            result = new TransitRouteResult(Collections.singletonList(line));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener: results still pending are not delivered. */
    public void destroy() {
        listener = null;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
