/*
 * Shows one bus line's stations on a Baidu map and in a horizontal station list, and can centre
 * the map on a station the user taps. onCreate reads the line, station names and code from the
 * Intent, sets up the map, a Baidu POI search and device location, then calls getMapData.
 * getMapData posts LINE, TYPE, CODE and AREA to Urls.MapView. It converts each returned station
 * and vehicle from GPS to map coordinates, draws markers and a polyline, and sends GETDATA to
 * mhandler, which fills the header and list and starts myCount. The fields mMap, stations,
 * current, MyPosition and isFirstLoc are shared by the network callbacks, mhandler, the adapter
 * and MyLocationListener; a station tap sets MyPosition and goes through startMap so the next
 * location fix centres on that station.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.BuslineBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 线路地图及站点展示
 */
public class RoutePlanActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetBusLineSearchResultListener {
    /**
     * Message code that mhandler turns into header text and a fresh station list; getMapData and
     * the non-loop branch of the real-time queries send it.
     */
    private int GETDATA = 1001;
    /**
     * Message code that MyCount.onFinish sends to mhandler when its countdown ends.
     */
    private int FINISH = 1010;
    private String linenum;
    String codeID;
    ArrayList<String> nameList = new ArrayList<>();
    /**
     * Set to true by a real-time query whose response has loop "1"; once true, the change button
     * shows a toast instead of switching direction.
     */
    private boolean REFLAG = false;
    /**
     * Direction sent as the TYPE parameter, toggled between "0" and "1" by the change button; the
     * loop-line follow-up request sends the other value as (TYPE + 1) % 2.
     */
    private String TYPE = "0";
    private ImageView ivBack;
    /**
     * Three-second timer built in onCreate; its onFinish sets isRefresh back to true.
     */
    private TimeCount time;
    private TextView buslinenum;
    private MapView mapview;
    private BaiduMap baiduMap;
    private PoiSearch mSearch = null;
    private BusLineSearch mBusLineSearch = null;
    /**
     * Last successful Baidu bus line search result, overwritten by each onGetBusLineResult call.
     */
    private BusLineResult route = null;
    /**
     * Uids of the bus and subway line POIs from the latest POI search, cleared on each new result.
     */
    private List<String> busLineIDList = null;
    /**
     * Default coordinates; MyLocationListener later overwrites latitude and longitude with either
     * the device fix or the selected station.
     */
    private double latitude = 35.221860;
    private double longitude = 113.245790;
    /**
     * Computed once from the default coordinates when the object is built, so later changes to
     * latitude and longitude do not move it; onCreate uses it as the first map centre.
     */
    private LatLng startCentre = new LatLng(latitude, longitude);
    private String CityName = "洛阳";
    private RecyclerView rvAddress;
    /**
     * Parsed real-time response; only its loop field is read, to decide whether a loop line needs
     * a second request for the other direction.
     */
    private BuslineBean buslineobj;
    private TextView tv_size, tv_startbusstation, tv_endbusstation, tv_price, tv_time, tv_vi_desc;
    private ImageView change;
    private BitmapDescriptor currentMarker = null;
    /**
     * Set to NORMAL in onCreate and passed into the MyLocationConfiguration that startMap applies.
     */
    private MyLocationConfiguration.LocationMode currentMode;
    /**
     * 是否第一次定位
     */
    private boolean isFirstLoc = true;
    /**
     * Set back to true when the TimeCount finishes.
     */
    boolean isRefresh = true;
    /**
     * Index into stations of the selected station. The adapter draws that row green, and
     * MyLocationListener centres on stations.get(MyPosition) once isFirstLoc is false.
     */
    public int MyPosition = 100;
    /**
     * Sent to mhandler after the second, opposite-direction request for a loop line succeeds.
     */
    private int GETREDATA = 1212;
    /**
     * Makes mhandler hide tv_vi_desc; sent on response code "2" or on a failed real-time request.
     */
    private int NOSUPPORT = 1100;
    /**
     * "start—end" text built by mhandler, or null when either time is missing.
     */
    private String startendtime;
    /**
     * Parsed Urls.MapView response as a Gson map; mhandler reads START, END, Price, startTime and
     * endTime from it.
     */
    Map<String, Object> mMap;
    /**
     * Station maps from the response's "data" key; each carries LAT and LNG as strings and a
     * SITENAME.
     */
    List<Map> stations;
    /**
     * Vehicle positions from the response's "current" key, with LAT and LNG read the same way as
     * stations.
     */
    List<Map> current;
    /**
     * Sixty-second countdown with a one-second tick. mhandler starts it after each GETDATA, and it
     * is cancelled before a direction reload, in onStop and in onDestroy.
     */
    MyCount myCount = new MyCount(1000 * 60, 1000);

    /**
     * 地址返回的结果
     */
    private String addrStr;
    /**
     * Keeps the radius of the last fix that reported one (0 before any) and is used as the
     * accuracy of the location dot.
     */
    private float radius;
    private float direction;
    private String province;
    private String city;
    private String district;
    private String endstation;
    private String startstation;
    private String startStop;
    private String endStop;
    /**
     * 自定义定位监听类
     */
    private BDLocationListener locationListener;
    /**
     * 定位相关信息
     */
    private int locType;
    /**
     * 震动
     */
    private Vibrator mVibrator;
    /**
     * 定位信息
     */
    public LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_plan);

        //百度地图新增相关权限适配
        LocationClient.setAgreePrivacy(true);
        // Privacy consent is set for both the location client and the map SDK before
        // SDKInitializer.initialize is called.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());

        linenum = getIntent().getStringExtra("linenum");
        // The caller must pass an "arr" extra: without it nameList is null and the log call below
        // throws NullPointerException.
        nameList = getIntent().getStringArrayListExtra("arr");
        codeID = getIntent().getStringExtra("code");
        Log.e("tag", "arr:" + nameList.toString());
        // Starts the station request for the current TYPE ("0" at first); its results are handled
        // in getMapData's callback.
        getMapData();

        buslinenum = findViewById(R.id.tv_busline);
        // For example, linenum "12" is shown as "12路".
        buslinenum.setText(linenum + "路");
        mapview = findViewById(R.id.mv_baidu);
        baiduMap = mapview.getMap();
        baiduMap.setTrafficEnabled(true);

        // Zoom and centre are applied as two separate status updates: level 15 around startCentre.
        MapStatusUpdate Zoom = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(Zoom);
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(startCentre);
        baiduMap.setMapStatus(center);

        // POI results go to onGetPoiResult, which starts one BusLineSearch per line POI; those
        // results reach onGetBusLineResult and add station markers.
        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(this);
        mBusLineSearch = BusLineSearch.newInstance();
        mBusLineSearch.setOnGetBusLineSearchResultListener(this);
        busLineIDList = new ArrayList<String>();
        // Searches CityName with the fixed keyword "2"; the answer arrives asynchronously in
        // onGetPoiResult.
        mSearch.searchInCity(new PoiCitySearchOption().city(CityName).keyword("2"));

        rvAddress = findViewById(R.id.rv_address);
        tv_vi_desc = findViewById(R.id.tv_vi_desc);
        tv_startbusstation = findViewById(R.id.tv_startbusstation);
        tv_endbusstation = findViewById(R.id.tv_endbusstation);
        tv_price = findViewById(R.id.tv_price);
        tv_time = findViewById(R.id.tv_time);
        change = findViewById(R.id.iv_change);
        tv_size = findViewById(R.id.tv_size);

        // Three-second total with one-second ticks.
        time = new TimeCount(3 * 1000, 1000);

        // 设置RecyclerView 布局管理器为 水平布局
        LinearLayoutManager ms = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal layout so the stations scroll sideways in route order.
        rvAddress.setLayoutManager(ms);
        // 为recyclerView 添加自定义分隔线
        rvAddress.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        // 设置recyclerView的动画
        rvAddress.setItemAnimator(new DefaultItemAnimator());

        startStop = getIntent().getStringExtra("startStop");
        endStop = getIntent().getStringExtra("endStop");
        ivBack = findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with TYPE "0" a tap sets "1" and reloads. myCount is cancelled first so
                // the countdown from the old direction does not run on after the reload.
                if (REFLAG == false) {
                    if ("0".equals(TYPE)) {
                        TYPE = "1";
                    } else {
                        TYPE = "0";
                    }
                    myCount.cancel();
                    getMapData();
                } else {
                    // Shown once a real-time response has marked the line as a loop through
                    // REFLAG.
                    CommonUtil.showToast("环线无法切换上下行", RoutePlanActivity.this);
                }
            }
        });

        /***
         * 以下是定位相关
         */
        currentMode = MyLocationConfiguration.LocationMode.NORMAL;
        //震动反馈
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        //初始化定位
        init();
    }

    /**
     * @param
     * @MethodName getMapData
     * @Description route_plan 获取路线的站点
     * @Return void
     */
    private void getMapData() {
        // Tagged with the activity so onDestroy's cancelTag drops this request if it is still
        // pending.
        PostRequest objectPostRequest = OkGo.post(Urls.MapView);
        objectPostRequest.tag(this);
        // The empty boolean array fills OkGo's trailing varargs parameter and leaves its default
        // behaviour.
        objectPostRequest.params("LINE", linenum, new boolean[0]);
        objectPostRequest.params("TYPE", TYPE, new boolean[0]);
        objectPostRequest.params("CODE", codeID, new boolean[0]);
        objectPostRequest.params("AREA", Commons.LUOYANG, new boolean[0]);
        // convertSuccess returns null, so onSuccess ignores its Object argument and reads the raw
        // body from the response itself.
        objectPostRequest.execute(new AbsCallback<Object>() {
            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    // Reads the body that convertSuccess has already buffered; this is the only
                    // call in the try block declared to throw IOException.
                    String result = response.body().string();
                    mMap = new HashMap<>();
                    Gson mGson = new Gson();
                    // Gson maps JSON objects to maps, strings to String and numbers to Double,
                    // which is why LAT and LNG must arrive as JSON strings for the casts below.
                    mMap = mGson.fromJson(result, Map.class);
                    Log.e("tag", "260_mMap:" + mMap.toString());

                    stations = new ArrayList<>();
                    // Null when the response has no "data" key; each use below checks for null and
                    // empty first.
                    stations = (List<Map>) mMap.get("data");
                    current = new ArrayList<>();
                    current = (List<Map>) mMap.get("current");

                    List<LatLng> power_supply_stations = new ArrayList<>();
                    if (stations != null && stations.size() > 0) {
                        for (int i = 0; i < stations.size(); i++) {
                            Map mPow = stations.get(i);
                            // A numeric or missing LAT makes the cast or Double.valueOf throw; the
                            // catch below handles only IOException.
                            Double latitudeWith = Double.valueOf((String) mPow.get("LAT"));
                            Double longitudeNum = Double.valueOf((String) mPow.get("LNG"));
                            LatLng lg = new LatLng(latitudeWith, longitudeNum);
                            // Converts device GPS (WGS-84) coordinates into Baidu map coordinates,
                            // so markers line up with the Baidu base map.
                            CoordinateConverter coordinateConverter = new CoordinateConverter();
                            coordinateConverter.from(CoordinateConverter.CoordType.GPS);
                            coordinateConverter.coord(lg);
                            LatLng des = coordinateConverter.convert();
                            power_supply_stations.add(des);
                        }
                    }
                    // isFirstLoc turns false after the first location fix or a station tap. After
                    // that, a reload clears old markers and lines before drawing the new
                    // direction; before it, overlays such as bus line search markers stay.
                    if (!isFirstLoc) {
                        baiduMap.clear();
                    }
                    // Vehicles are drawn only inside getOverlay, so they do not appear when the
                    // station list is empty.
                    if (stations != null && stations.size() > 0) getOverlay(power_supply_stations);
                    if (stations != null && stations.size() > 0) {
                        // Gives the list the new stations; mhandler sets a fresh adapter again
                        // when it handles GETDATA.
                        MyAdapter myAdpter = new MyAdapter(RoutePlanActivity.this, stations);
                        rvAddress.setAdapter(myAdpter);
                    }
                    // Sent even when stations is empty; the handler does nothing in that case.
                    mhandler.sendEmptyMessage(GETDATA);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Shown only when reading the body fails.
                    CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", RoutePlanActivity.this);
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Any failed request, including a server error status, ends here with the same
                // message.
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", RoutePlanActivity.this);
            }

            @Override
            public Object convertSuccess(Response response) throws Exception {
                // Reading the whole body into the source buffer happens off the main thread;
                // body().string() in onSuccess then reads it from memory.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });
    }

    /**
     * @param sites
     * @MethodName getOverlay
     * @Description 在地图上绘制站点、车辆位置和线路
     * @Return void
     */
    private void getOverlay(List<LatLng> sites) {
        // Vehicle coordinates from current, converted from GPS just like the stations so both
        // marker sets match.
        List<LatLng> powersBusLineBusStation = new ArrayList<>();

        if (current != null && current.size() > 0) {
            for (int i = 0; i < current.size(); i++) {
                Map mPow = current.get(i);
                Double latitudeWith = Double.valueOf((String) mPow.get("LAT"));
                Double longitudeNum = Double.valueOf((String) mPow.get("LNG"));
                LatLng lg = new LatLng(latitudeWith, longitudeNum);
                CoordinateConverter coordinateConverter = new CoordinateConverter();
                coordinateConverter.from(CoordinateConverter.CoordType.GPS);
                coordinateConverter.coord(lg);
                LatLng des = coordinateConverter.convert();
                powersBusLineBusStation.add(des);
            }
        }

        // One station icon per entry in sites, in list order.
        for (int i = 0; i < sites.size(); i++) {
            // 定义Maker坐标点
            LatLng point = sites.get(i);
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.qidian);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            // 在地图上添加Marker，并显示
            baiduMap.addOverlay(option);
        }

        // One bus icon per vehicle; skipped when the response had no current positions.
        if (powersBusLineBusStation.size() > 0) {
            for (int i = 0; i < powersBusLineBusStation.size(); i++) {
                // 定义Maker坐标点
                LatLng point = powersBusLineBusStation.get(i);
                // 构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.gongjiaoche);
                // 构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap);
                // 在地图上添加Marker，并显示
                baiduMap.addOverlay(option);
            }
        }

        // Joins the stations in list order into a 5-pixel line; 0xAA0000FF is ARGB, a partly
        // transparent blue.
        OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA0000FF).points(sites);
        baiduMap.addOverlay(ooPolyline);
    }

    /**
     * 搜索POI结果
     */
    @Override
    public void onGetPoiResult(PoiResult result) {

        // Prints and ignores an empty or failed search; busLineIDList keeps its previous contents
        // in that case.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            System.out.println("no result===" + (result == null ? null : result.error));
            return;
        }
        // Cleared only on a successful result, so the list reflects only the latest search.
        busLineIDList.clear();
        for (PoiInfo poi : result.getAllPoi()) {
            // Only line POIs lead on: each fires its own bus line search, and the results come
            // back one at a time.
            if (poi.type == PoiInfo.POITYPE.BUS_LINE || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {

                busLineIDList.add(poi.uid);
                BusLineSearchOption busLineSearchOption = new BusLineSearchOption();
                busLineSearchOption.city(CityName).uid(poi.uid);
                mBusLineSearch.searchBusLine(busLineSearchOption);
            }
        }
    }

    /**
     * 公交线路信息界面显示
     *
     * @param result
     */
    @Override
    public void onGetBusLineResult(BusLineResult result) {
        // Prints the result before the null check; string concatenation prints a null result as
        // "null".
        System.out.println(result + "===>result:::::");
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            System.out.println("===no result" + (result == null ? null : result.error));
            return;
        }
        // Each result replaces the previous one, so with several line POIs only the last answer
        // stays in route.
        route = result;
        //开始显示公交线路 设置公交站点
        for (BusLineResult.BusStation s : route.getStations()) {
            // Station positions from the Baidu search get the same icon as the server's stations.
            LatLng point = s.getLocation();
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.qidian);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            // 在地图上添加Marker，并显示
            baiduMap.addOverlay(option);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Shows a short not-found toast on any error, or a long "name: address" toast on success.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getApplication(), "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(getApplication(), result.getName() + ": " + result.getAddress(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Created while the activity is constructed, so it uses that thread's Looper and its
     * handleMessage runs there.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                if (stations != null && stations.size() > 0) {
                    // String.valueOf turns a missing START into the text "null".
                    startstation = String.valueOf(mMap.get("START"));
                    startstation = startstation + "";
                    endstation = String.valueOf(mMap.get("END"));
                    endstation = endstation + "";
                    // For example, 18 stations show as "全程18站".
                    tv_size.setText("全程" + stations.size() + "站");
                    String Price = "";
                    // Price stays empty when absent. A JSON number arrives as a Double, so a price
                    // of 2 displays as "2.0".
                    if (mMap.get("Price") == null || mMap.get("Price") == "") {
                    } else {
                        Price = mMap.get("Price") + "";
                    }
                    tv_vi_desc.setVisibility(View.VISIBLE);
                    // A missing time leaves the header unchanged.
                    startendtime = (mMap.get("startTime") == null || mMap.get("endTime") == null) ? null
                            : mMap.get("startTime") + "—" + mMap.get("endTime");
                    // For example, startTime "06:00" and endTime "21:00" produce "06:00—21:00".
                    // Station names and price are written in the same branch.
                    if (startendtime != null) {
                        tv_startbusstation.setText(startstation);
                        tv_endbusstation.setText(endstation);
                        tv_time.setText(startendtime);
                        tv_price.setText(Price);
                    }
                    // The new adapter rebinds every row, so the highlight follows the current
                    // MyPosition.
                    MyAdapter myAdpter = new MyAdapter(RoutePlanActivity.this, stations);
                    rvAddress.setAdapter(myAdpter);
                    // The one-minute countdown begins only after the station data has been shown.
                    myCount.start();
                }
            }
            if (msg.what == NOSUPPORT) {
                // Hides the description row when the line does not support real-time data or the
                // request failed.
                tv_vi_desc.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Countdown whose ticks do nothing; only its finish matters, when it sends FINISH to mhandler.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            mhandler.sendEmptyMessage(FINISH);
        }
    }

    /**
     * Real-time query for LINE, TYPE and AREA, without CODE. Codes "0" or "1" count as success,
     * "2" means not supported, and any other code shows the server's Message.
     */
    private void searchbusline() {
        PostRequest postRequest = OkGo.post(Urls.REALTIMEBUS);
        postRequest.tag(this);
        postRequest.params("LINE", linenum, new boolean[0]);
        postRequest.params("TYPE", TYPE, new boolean[0]);
        postRequest.params("AREA", Commons.LUOYANG, new boolean[0]);
        postRequest.execute(new AbsCallback<Object>() {
            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    String result = response.body().string();
                    String Message;
                    Map mMap = new HashMap();
                    Gson mGson = new Gson();
                    mMap = mGson.fromJson(result, Map.class);
                    // The cast requires code to be a JSON string; a numeric code parsed by Gson as
                    // a Double would throw ClassCastException.
                    String code = (String) mMap.get("code");
                    Log.e("tag", "539_mMap:" + mMap.toString());
                    if ("1".equals(code) || "0".equals(code)) {
                        mGson = new Gson();
                        buslineobj = mGson.fromJson(result, BuslineBean.class);
                        // Logs the opposite direction; with TYPE "1" it prints 0.
                        Log.i("环线第二次请求TYPE", "onSuccess: " + (Integer.parseInt(TYPE) + 1) % 2);
                        // A loop line marks REFLAG and asks for the other direction as well; other
                        // lines go straight to GETDATA.
                        if ("1".equals(buslineobj.loop)) {
                            REFLAG = true;
                            Log.i("环线第二次请求", "onSuccess: 修改标志" + REFLAG);
                            PostRequest postRequest = OkGo.post(Urls.REALTIMEBUS);
                            // Inside the anonymous callback, this is the callback object, not the
                            // activity, so this nested request carries a different tag from the
                            // one onDestroy's cancelTag(this) uses.
                            postRequest.tag(this);
                            postRequest.params("LINE", linenum, new boolean[0]);
                            // TYPE is only ever "0" or "1", so this sends 1 or 0, always the
                            // opposite direction.
                            postRequest.params("TYPE", (Integer.parseInt(TYPE) + 1) % 2, new boolean[0]);
                            postRequest.params("AREA", Commons.LUOYANG, new boolean[0]);
                            postRequest.execute(new AbsCallback<Object>() {
                                @Override
                                public void onSuccess(Object o, Call call, Response response) {
                                    try {
                                        String result = response.body().string();
                                        String Message;
                                        Map mMap = new HashMap();
                                        Gson mGson = new Gson();
                                        mMap = mGson.fromJson(result, Map.class);
                                        String code = (String) mMap.get("code");
                                        if ("1".equals(code) ||
                                                "0".equals(code)) {
                                            mGson = new Gson();
                                            mhandler.sendEmptyMessage(GETREDATA);
                                        } else {
                                            Message = (String) mMap.get("Message");
                                            // The toast is posted to the UI thread; Message is
                                            // assigned only once, so the Runnable can capture it.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast(Message, RoutePlanActivity.this);
                                                }
                                            });

                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBefore(BaseRequest request) {
                                    super.onBefore(request);
                                }

                                @Override
                                public void onAfter(Object o, Exception e) {
                                    super.onAfter(o, e);
                                }

                                @Override
                                public Object convertSuccess(Response response) throws Exception {
                                    // Buffers the nested response body in the same way as the
                                    // outer request.
                                    response.body().source().request(Long.MAX_VALUE);
                                    return null;
                                }
                            });
                        } else {
                            mhandler.sendEmptyMessage(GETDATA);
                        }
                    } else if ("2".equals(code)) {
                        Message = (String) mMap.get("Message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(Message, RoutePlanActivity.this);
                            }
                        });
                        mhandler.sendEmptyMessage(NOSUPPORT);
                    } else {
                        Message = (String) mMap.get("Message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(Message, RoutePlanActivity.this);
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network or server failure hides the description instead of showing a toast.
                mhandler.sendEmptyMessage(NOSUPPORT);
            }

            @Override
            public Object convertSuccess(Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });
    }

    /**
     * Same flow as searchbusline, except that every code other than "0" or "1" only shows the
     * Message toast, and there is no onError override.
     */
    private void searchbusline_buckup() {
        PostRequest postRequest = OkGo.post(Urls.REALTIMEBUS);
        postRequest.tag(this);
        postRequest.params("LINE", linenum, new boolean[0]);
        postRequest.params("TYPE", TYPE, new boolean[0]);
        postRequest.params("AREA", Commons.LUOYANG, new boolean[0]);
        postRequest.execute(new AbsCallback<Object>() {
            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    String result = response.body().string();
                    String Message;
                    Map mMap = new HashMap();
                    Gson mGson = new Gson();
                    mMap = mGson.fromJson(result, Map.class);
                    String code = (String) mMap.get("code");
                    Log.e("tag", "645_mMap:" + mMap.toString());
                    if ("1".equals(code) || "0".equals(code)) {
                        mGson = new Gson();
                        buslineobj = mGson.fromJson(result, BuslineBean.class);
                        // As in searchbusline, a loop response sets REFLAG before asking for the
                        // opposite direction.
                        if ("1".equals(buslineobj.loop)) {
                            REFLAG = true;
                            Log.i("环线第二次请求", "onSuccess: 修改标志" + REFLAG);
                            PostRequest postRequest = OkGo.post(Urls.REALTIMEBUS);
                            postRequest.tag(this);
                            postRequest.params("LINE", linenum, new boolean[0]);
                            // Opposite direction: TYPE "0" sends 1, "1" sends 0.
                            postRequest.params("TYPE", (Integer.parseInt(TYPE) + 1) % 2, new boolean[0]);
                            postRequest.params("AREA", Commons.LUOYANG, new boolean[0]);
                            postRequest.execute(new AbsCallback<Object>() {
                                @Override
                                public void onSuccess(Object o, Call call, Response response) {
                                    try {
                                        String result = response.body().string();
                                        String Message;
                                        Map mMap = new HashMap();
                                        Gson mGson = new Gson();
                                        mMap = mGson.fromJson(result, Map.class);
                                        String code = (String) mMap.get("code");
                                        if ("1".equals(code) ||
                                                "0".equals(code)) {
                                            mGson = new Gson();
                                            // On success of the second request only GETREDATA is
                                            // sent, without parsing the body further.
                                            mhandler.sendEmptyMessage(GETREDATA);
                                        } else {
                                            Message = (String) mMap.get("Message");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast(Message, RoutePlanActivity.this);
                                                }
                                            });

                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBefore(BaseRequest request) {
                                    super.onBefore(request);
                                }

                                @Override
                                public void onAfter(Object o, Exception e) {
                                    super.onAfter(o, e);
                                }

                                @Override
                                public Object convertSuccess(Response response) throws Exception {
                                    response.body().source().request(Long.MAX_VALUE);
                                    return null;
                                }
                            });
                        } else {
                            // Non-loop lines go straight to the header and list refresh.
                            mhandler.sendEmptyMessage(GETDATA);
                        }
                    } else {
                        // Any other code, including "2", only shows the server's message.
                        Message = (String) mMap.get("Message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(Message, RoutePlanActivity.this);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Object convertSuccess(Response response) throws Exception {
                // Buffers the body off the main thread before onSuccess reads it.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });
    }

    /**
     * 框定服务器返回的数据 动态展示到 RecyclerView 上
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain a tv_address view, or this is null and binding fails.
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }

    /**
     * 站点列表适配器，使用 MyViewHolder 展示每个站点
     * 实现Adpter 的三个方法
     */
    class MyAdapter extends RecyclerView.Adapter {


        private final Context context;
        /**
         * Holds the same list it is given, not a copy, so changes to that list show up after a
         * rebind.
         */
        private final List<Map> stationsList;

        public MyAdapter(Context context, List<Map> mstations) {
            super();
            this.context = context;
            this.stationsList = mstations;
        }

        //创建 ViewHolder 指定 item 布局
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the layout size declared on the item's root
            // view.
            View view = inflater.inflate(R.layout.item_address, null);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder mholder = (MyViewHolder) holder;

            // The position is the index into stations, the same index that MyPosition and
            // MyLocationListener use.
            final Map ms = stationsList.get(position);

            // Appending "" shows a missing SITENAME as "null".
            mholder.tvAddress.setText(ms.get("SITENAME") + "");
            // Both branches set a colour because views are recycled; otherwise a reused row could
            // keep the green of another station.
            if (position == MyPosition) {
                mholder.tvAddress.setTextColor(Color.parseColor("#66CD00"));
            } else {
                mholder.tvAddress.setTextColor(context.getResources().getColor(R.color.person_textColor));
            }
            // A tap makes isFirstLoc false so later fixes centre on this station, records its
            // index, restarts location through startMap, and rebinds all rows so the old highlight
            // returns to the default colour.
            mholder.tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyViewHolder) holder).tvAddress.setTextColor(Color.parseColor("#66CD00"));
                    isFirstLoc = false;
                    MyPosition = position;
                    startMap();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return stationsList.size();
        }

    }

    /**
     * 定义自己的定位监听器类
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored and the map is left as it is.
            if (location == null) {
                return;
            }

            locType = location.getLocType();
            // The first fix centres on the device itself; after that the selected station is used
            // while any stations are loaded.
            if (isFirstLoc) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                isFirstLoc = false;
            } else {
                // 非首次定位时以选中的站点为中心
                if (stations != null && stations.size() > 0) {
                    // Requires MyPosition to be a valid index into stations. The station is
                    // converted from GPS just like its marker, so the centre lands on the marker.
                    Map mstation = stations.get(MyPosition);
                    Double latitudeWith = Double.valueOf((String) mstation.get("LAT"));
                    Double longitudeNum = Double.valueOf((String) mstation.get("LNG"));
                    LatLng ll = new LatLng(latitudeWith, longitudeNum);
                    CoordinateConverter coordinateConverter = new CoordinateConverter();
                    coordinateConverter.from(CoordinateConverter.CoordType.GPS);
                    coordinateConverter.coord(ll);
                    LatLng des = coordinateConverter.convert();
                    longitude = des.longitude;
                    latitude = des.latitude;
                } else {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
            }
            // Without a reported radius the previous value stays in place.
            if (location.hasRadius()) {
                radius = location.getRadius();
            }
            // The address is taken only from network-based fixes; other types keep the last one.
            if (locType == BDLocation.TypeNetWorkLocation) {
                addrStr = location.getAddrStr();
            }

            direction = location.getDirection();
            province = location.getProvince();
            city = location.getCity();
            district = location.getDistrict();


            // The location dot is drawn at the chosen coordinates, so after a station tap the dot
            // sits on the station, not on the device.
            MyLocationData data = new MyLocationData.Builder().accuracy(radius).direction(direction).latitude(latitude).longitude(longitude).build();
            baiduMap.setMyLocationData(data);

            // Animates the map centre to the same point as the dot.
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            baiduMap.animateMapStatus(msu);
        }
    }

    /**
     * Stops and unregisters the current client, then runs init on the UI thread, which creates a
     * new client and listener; their next fix applies the tapped station.
     */
    public void startMap() {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();

        runOnUiThread(new Runnable() {
            public void run() {
                //设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(currentMode, true, currentMarker));

                init();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        myCount.cancel();
    }

    @Override
    protected void onDestroy() {
        // Pending requests tagged with the activity are cancelled first, then location stops, the
        // searches are destroyed and the MapView is destroyed last.
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        myCount.cancel();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
        mSearch.destroy();
        mBusLineSearch.destroy();
        mapview.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When resultCode is 1, data must be non-null; the returned "stopName" becomes the line
        // number and the stations are reloaded.
        if (resultCode == 1) {
            linenum = data.getStringExtra("stopName");
            getMapData();
        }
    }

    /**
     * 初始化定位
     */
    private void init() {
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);

        // Each call builds a new LocationClient and listener and replaces the fields, so startMap
        // unregisters and stops the previous one before calling this.
        try {
            locationClient = new LocationClient(getApplicationContext());
            //创建定位监听对象
            locationListener = new MyLocationListener();
            //注册定位监听
            locationClient.registerLocationListener(locationListener);


            //LocationClientOption是百度SDK中负责请求的一个类，他定义了请求的策略
            LocationClientOption option = new LocationClientOption();
            //设置定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置返回的定位结果是百度经纬度,默认值gcj02
            option.setCoorType("bd09ll");
            //设置是否需要地址信息，默认不需要
            option.setIsNeedAddress(true);
            //设置需要设备方向信息。单位：度。
            option.setNeedDeviceDirect(true);
            //启动定位
            locationClient.setLocOption(option);
            // Starting the client makes fixes arrive in MyLocationListener.onReceiveLocation.
            locationClient.start();

        } catch (Exception e) {
            // Failures are only printed, so the map keeps working without location updates.
            e.printStackTrace();
        }
    }

    /**
     * Timer whose only effect is setting isRefresh to true when it finishes.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Runs once the three seconds have elapsed.
            isRefresh = true;
        }
    }


}
