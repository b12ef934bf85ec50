/*
 * Draws one Baidu Map transit route. setData stores the route, and getOverlayOptions builds a
 * polyline for each step that has two or more points, plus start and end markers. addToMap adds
 * these to the map and keeps the overlays it gets back. zoomToSpan and onMarkerClick work only
 * from those kept overlays, so both do nothing useful until addToMap has run.
 */
package www.joycard.org.gongjioaqrcodebus.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * 公交换乘路线覆盖物：起点、终点标记和每一段的折线（步行绿色，乘车蓝色）
 */
public class TransitRouteOverlay implements BaiduMap.OnMarkerClickListener {

    /**
     * ARGB colour with alpha 0xAA, so route lines are partly see-through over the map.
     */
    private static final int COLOR_WALK = 0xAA2E7D32;
    private static final int COLOR_BUS = 0xAA0000FF;

    protected final BaiduMap mBaiduMap;
    private TransitRouteLine mRouteLine;
    /**
     * Filled only by addToMap, with the overlays the map returns; zoomToSpan and onMarkerClick
     * read it.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();

    public TransitRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(TransitRouteLine line) {
        mRouteLine = line;
    }

    /**
     * The start marker sits on the first way point of the route and the end marker on the last.
     */
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // With no route set, the result is empty and addToMap draws nothing.
        if (mRouteLine == null) return options;
        List<LatLng> all = new ArrayList<>();
        for (TransitRouteLine.TransitStep step : mRouteLine.getAllStep()) {
            List<LatLng> points = step.getWayPoints();
            // A step with no way points adds neither a line nor marker positions.
            if (points == null || points.isEmpty()) continue;
            // Points of every step are collected here, even from single-point steps that get no
            // line. For example, steps with 3, 1 and 4 points give two polylines, while all holds
            // 8 points: the start marker goes on the first and the end marker on the eighth.
            all.addAll(points);
            if (points.size() > 1) {
                // Only the walking step type gets COLOR_WALK; any other step type is drawn with
                // COLOR_BUS.
                boolean walk = step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING;
                options.add(new PolylineOptions().width(10).color(walk ? COLOR_WALK : COLOR_BUS).points(points));
            }
        }
        // Markers are added only if at least one point was collected.
        if (!all.isEmpty()) {
            options.add(new MarkerOptions().position(all.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.qidian)));
            options.add(new MarkerOptions().position(all.get(all.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.dingwei)));
        }
        return options;
    }

    public void addToMap() {
        for (OverlayOptions option : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * Moves the map so the whole route is in view. Does nothing before addToMap.
     */
    public void zoomToSpan() {
        // Bounds grow to cover every marker position and every polyline point that addToMap added.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                }
            }
        }
        // With no overlays added, the map status is left unchanged.
        if (!mOverlayList.isEmpty()) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * A tap on this route's start or end marker is consumed; other markers are left to the map.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker is a kind of Overlay, so this looks the tapped marker up among the overlays from
        // addToMap. Before addToMap the list is empty and every tap passes on to the map.
        return mOverlayList.contains(marker);
    }
}
