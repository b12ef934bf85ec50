/*
 * Opens a Baidu map centred on one point, given as latitude and longitude string extras, and
 * places a marker there. A pop-up window pinned to the point shows name, address, an optional
 * phone, the week, am and pm times, and type. The window is shown at start, and tapping the marker
 * toggles it, with SHOWINFOWINDOW tracking whether it is currently visible. onDestroy releases the
 * MapView and clears its overlays.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import www.joycard.org.gongjioaqrcodebus.R;

public class DituActivity extends BaseActivity {
    private String latitude;//纬度
    private String longitude;//经度
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageView back;
    private String name;
    private String address;
    private String phone;
    private String week;
    private String am;
    private String pm;
    private String type;
    /**
     * Starts true because onCreate shows the info window before any tap can happen. Each marker
     * click flips it, so it must stay in step with hideInfoWindow and showInfoWindow calls.
     */
    private boolean SHOWINFOWINDOW = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ditu);
        latitude = getIntent().getStringExtra("LATITUDE");
        longitude = getIntent().getStringExtra("LONGITUDE");
        name = getIntent().getStringExtra("NAME");
        address = getIntent().getStringExtra("ADDRESS");
        phone = getIntent().getStringExtra("PHONE");
        week = getIntent().getStringExtra("WEEK");
        am = getIntent().getStringExtra("MORNING");
        pm = getIntent().getStringExtra("AFTERNOON");
        type = getIntent().getStringExtra("TYPE");
        back = (ImageView) findViewById(R.id.ditu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置为普通地图
        //显示地图出现标记
        LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.dingwei);
        MarkerOptions options = new MarkerOptions().position(ll).icon(bitmap);
        mBaiduMap.addOverlay(options);
        // Centres the camera on the same point at zoom level 17, so the marker and its window open
        // in view.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(17).build());
        mBaiduMap.setMapStatus(mapStatusUpdate);
        //显示自定义覆盖物
        View administrative = getLayoutInflater().inflate(R.layout.info_window, null);
        LinearLayout ll_tel = (LinearLayout) administrative.findViewById(R.id.ll_tel);
        TextView tv_title = (TextView) administrative.findViewById(R.id.tv_title);
        TextView tv_address = (TextView) administrative.findViewById(R.id.tv_adress);
        TextView tv_number = (TextView) administrative.findViewById(R.id.tv_number);
        TextView tv_time_week = (TextView) administrative.findViewById(R.id.tv_time_week);
        TextView tv_time_am = (TextView) administrative.findViewById(R.id.tv_time_am);
        TextView tv_time_pm = (TextView) administrative.findViewById(R.id.tv_time_pm);
        TextView tv_yewu = (TextView) administrative.findViewById(R.id.tv_yewu);
        tv_title.setText(name);
        tv_address.setText(address);
        // The phone row is shown only when a non-empty phone was passed. The other fields are set
        // even when their extras are empty or missing.
        if (TextUtils.isEmpty(phone)) {
            ll_tel.setVisibility(View.GONE);
        } else {
            ll_tel.setVisibility(View.VISIBLE);
            tv_number.setText(phone);
        }
        tv_time_week.setText(week);
        tv_time_am.setText(am);
        tv_time_pm.setText(pm);
        tv_yewu.setText(type);
        // The window is anchored to the marker's point with a y offset of -50, so it is drawn
        // shifted from the point rather than directly over the icon.
        InfoWindow mInfoWindow = new InfoWindow(administrative, ll, -50);
        mBaiduMap.showInfoWindow(mInfoWindow);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // If the window is showing it is hidden; otherwise the same InfoWindow built above
                // is shown again. Only one marker is added in this activity, so every marker tap
                // lands here.
                if (SHOWINFOWINDOW) {
                    mBaiduMap.hideInfoWindow();
                    SHOWINFOWINDOW = false;
                } else {
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    SHOWINFOWINDOW = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the MapView release its resources together with the activity, and the following
        // line removes the marker and window overlays.
        mMapView.onDestroy();
        //退出的时候清除地图上的覆盖物；
        mBaiduMap.clear();
    }
}
