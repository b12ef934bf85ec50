/*
 * Lets the user pick a bus trip's start and end, then opens TransferPlanActivity with both place
 * names and their coordinates. On creation it asks the Baidu location client for the device
 * position. MyLocationListener stores each fix in fields and posts a message code to handler,
 * which then fills the start field with "my location" or clears it. Picks from
 * SuggestStartActivity and SuggestEndActivity arrive in onActivityResult, and the swap button
 * exchanges both endpoints. A transit result from mSearch also leads to TransferPlanActivity. The
 * place name and coordinate fields are the state that every one of these paths reads and writes.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.ExBusexchangeinfo;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

public class ExchangeBusActivity extends FragmentActivity implements View.OnClickListener, OnGetRoutePlanResultListener {


    private ImageView huanchengchaxuan;
    private TextView start;
    private TextView end;
    private Button serch;
    private ImageView exchange;
    RoutePlanSearch mSearch = null;    // 路线规划搜索
    /**
     * Rebuilt on each successful transit result, with one entry per route line holding its
     * duration text and joined vehicle titles.
     */
    ArrayList<ExBusexchangeinfo> busexchangeinfos;

    private MyLocationListener myListener;
    public LocationClient mLocationClient = null;
    private String LocationDesc;
    /**
     * Message codes that MyLocationListener sends to handler; handleMessage ignores any other what
     * value.
     */
    private int Locationfailed = 1020;
    private int Locationsuccess = 1010;
    /**
     * Latest fix from the location callback, written before the message is sent so handler reads
     * the values of that fix.
     */
    private double loclatitude;
    private double loclongitude;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and the view updates below run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Locationsuccess) {
                // Copies the fix into the start coordinates even when there is no description, so
                // a later search uses them unless the user picks a start.
                startlatitude = loclatitude;
                startlongitude = loclongitude;
                // LocationDesc stays null when the fix had no district (see onReceiveLocation), so
                // the field is cleared and the user must pick a start.
                if (LocationDesc == null) {
                    start.setText("");
                    start.setHint("请输入起点位置");
                    CommonUtil.showToast("定位失败，请打开定位服务开关或者授予APP定位权限", ExchangeBusActivity.this);
                    startplace = "";
                } else {
                    start.setText("我的位置（" + LocationDesc + ")");
                    startplace = "我的位置（" + LocationDesc + ")";
                    // Stopping here means no later fix overwrites the start text and coordinates;
                    // when there is no description the client keeps running.
                    mLocationClient.stop();
                }

            }
            // Sent when the fix's latitude equals Double.MIN_VALUE; the start coordinates keep
            // their previous values.
            if (msg.what == Locationfailed) {
                start.setText("");
                start.setHint("请输入起点位置");
                CommonUtil.showToast("定位失败，请打开定位服务开关或者授予APP定位权限", ExchangeBusActivity.this);

                startplace = "";

            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecbus_huancheng);

        // Set before any LocationClient is constructed below.
        LocationClient.setAgreePrivacy(true);
        initView();
        initListener();
        // Seeds startplace from the layout's initial text; the string concatenation makes it
        // non-null even if no fix or pick ever arrives.
        startplace = start.getText() + "";
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        myListener = new MyLocationListener();
        // A failure while creating or configuring the client is only printed, and mLocationClient
        // may then stay null, which onDestroy checks.
        try {
            mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
            mLocationClient.registerLocationListener(myListener);    //注册监听函数

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置定位模式为高精度
            option.setCoorType("bd09ll");
            //设置返回经纬度坐标类型
            option.setScanSpan(0);
            //设置发起定位请求的间隔，单位ms
            option.setOpenGps(true);
            //使用gps
            option.setLocationNotify(true);
            //GPS有效时输出GPS结果
            option.setIgnoreKillProcess(false);
            //stop的时候是否杀死定位进程
            option.setEnableSimulateGps(true);
            //是否接受GPS仿真结果
            option.setIsNeedAddress(true);
            //需要地址信息
            option.setIsNeedLocationDescribe(true);
            //需要地址描述
            mLocationClient.setLocOption(option);
            // The fix arrives asynchronously in MyLocationListener.onReceiveLocation.
            mLocationClient.start();
            Log.i("123123", "onCreate: 1231231");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {


        huanchengchaxuan = findViewById(R.id.huanchengchaxuan);
        exchange = findViewById(R.id.iv_exchange);
        serch = findViewById(R.id.serch);
        start = findViewById(R.id.tv_start1);
        end = findViewById(R.id.tv_end);
    }

    private void initListener() {
        huanchengchaxuan.setOnClickListener(this);
        serch.setOnClickListener(this);
        start.setOnClickListener(this);
        end.setOnClickListener(this);
        exchange.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Start and end open picker screens for a result. Their answers are dispatched in
        // onActivityResult by result code (1000 for start, 1001 for end), not by the request codes
        // 100 and 101 used here.
        switch (view.getId()) {


            case R.id.huanchengchaxuan:
                finish();
                break;
            case R.id.serch:
                searchline();
                break;
            case R.id.tv_start1:
                startActivityForResult(new Intent(ExchangeBusActivity.this, SuggestStartActivity.class), 100);
                break;
            case R.id.tv_end:
                startActivityForResult(new Intent(ExchangeBusActivity.this, SuggestEndActivity.class), 101);
                break;
            case R.id.iv_exchange:
                exchangesearchline();
                break;
        }
    }

    /**
     * Current endpoints. The names mirror what the two text views show, and the coordinates stay
     * 0.0 until a location fix or a picker supplies them.
     */
    private String startplace, endtplace;
    private double startlatitude, startlongitude, endlatitude, endlongitude;


    /**
     * Checks the visible texts, then swaps names and coordinates as pairs. For example, start A
     * (30.1, 120.2) and end B (31.0, 121.5) become start B (31.0, 121.5) and end A (30.1, 120.2).
     */
    private void exchangesearchline() {

        if (start.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入开始位置", ExchangeBusActivity.this);
            return;
        }

        if (end.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入结束位置", ExchangeBusActivity.this);
            return;
        }

        String startplc;

        startplc = startplace;

        startplace = endtplace;
        endtplace = startplc;

        start.setText(startplace);
        end.setText(endtplace);

        // The old start coordinates must be saved before the end ones overwrite them, or both
        // endpoints would end up at the end position.
        double la_latitude;
        double ln_longitude;

        la_latitude = startlatitude;
        ln_longitude = startlongitude;

        startlatitude = endlatitude;
        startlongitude = endlongitude;

        endlatitude = la_latitude;
        endlongitude = ln_longitude;
    }

    /**
     * Validates the visible texts, rewrites both views from the stored names so the display
     * matches what is sent, then passes the names and coordinates to TransferPlanActivity.
     */
    private void searchline() {

        if (start.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入开始位置", ExchangeBusActivity.this);
            return;
        }

        if (end.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入结束位置", ExchangeBusActivity.this);
            return;
        }

        start.setText(startplace);
        end.setText(endtplace);

        Intent intent = new Intent(ExchangeBusActivity.this, TransferPlanActivity.class);
        intent.putExtra("start", startplace);
        intent.putExtra("startlatitude", startlatitude);
        intent.putExtra("startlongitude", startlongitude);
        intent.putExtra("endlatitude", endlatitude);
        intent.putExtra("endlongitude", endlongitude);
        intent.putExtra("end", endtplace);
        startActivity(intent);
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    /**
     * Called with mSearch's transit result; a null or failed result only shows a toast.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            CommonUtil.showToast("抱歉，未找到乘车方案", ExchangeBusActivity.this);
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<TransitRouteLine> transitRouteLines = result.getRouteLines();
            busexchangeinfos = new ArrayList<>();
            for (TransitRouteLine transitRouteLine : transitRouteLines) {
                int distance = transitRouteLine.getDistance();
                Log.i("千米", "onGetTransitRouteResult: " + distance / 1000);
                Log.i("千米", "onGetTransitRouteResult: " + distance);
                // Treats duration as seconds: 4500 gives hour = 4500 / 3600 = 1 and min = 4500 %
                // 3600 / 60 = 900 / 60 = 15, shown as "1小时15分".
                int duration = transitRouteLine.getDuration();
                int hour = duration / 3600;
                int min = duration % 3600 / 60;
                Log.i("时间", "onGetTransitRouteResult: " + hour + "小时" + min + "分");
                List<TransitRouteLine.TransitStep> allSteps = transitRouteLine.getAllStep();
                String m1 = "";
                String m2 = "";
                // Each step with a vehicle adds its title to m1, joined by "-", so titles X then Y
                // give "X-Y". Every step adds a numbered instruction to m2, with a newline after
                // all but the last.
                for (int i = 0; i < allSteps.size(); i++) {
                    if (allSteps.get(i).getVehicleInfo() != null) {
                        Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allSteps.get(i).getVehicleInfo().getTitle());
                        if ("".equals(m1)) {
                            m1 = allSteps.get(i).getVehicleInfo().getTitle();
                        } else {
                            m1 = m1 + "-" + allSteps.get(i).getVehicleInfo().getTitle();
                        }
                    }
                    if (i < allSteps.size() - 1) {
                        m2 = m2 + (i + 1) + "、" + allSteps.get(i).getInstructions() + "\n";
                    } else {
                        m2 = m2 + (i + 1) + "、" + allSteps.get(i).getInstructions();
                    }
                }
                // Only the duration text and the joined titles go into the entry.
                ExBusexchangeinfo ex = new ExBusexchangeinfo();
                ex.time = hour + "小时" + min + "分";
                ex.lines = m1;
                Log.i("最终显示数据", "onGetTransitRouteResult: " + ex.toString());
                busexchangeinfos.add(ex);
            }

            // Navigation uses the stored endpoints, not values taken from the result.
            Intent intent = new Intent(ExchangeBusActivity.this, TransferPlanActivity.class);
            intent.putExtra("start", startplace);
            intent.putExtra("startlatitude", startlatitude);
            intent.putExtra("startlongitude", startlongitude);
            intent.putExtra("endlatitude", endlatitude);
            intent.putExtra("endlongitude", endlongitude);
            intent.putExtra("end", endtplace);
            startActivity(intent);

        } else {
            CommonUtil.showToast("抱歉，未找到乘车方案", ExchangeBusActivity.this);
        }

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSearch is always assigned in onCreate before the try block, so it is destroyed without
        // a check; the location client is guarded because its creation may have failed.
        mSearch.destroy();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1000 is handled as a start pick carrying placename, latitude and longitude;
        // a missing coordinate reads as 0.
        if (resultCode == 1000) {
            Log.i("开始位置", "onActivityResult: " + data.getStringExtra("placename"));
            Log.i("开始位置", "onActivityResult: " + data.getDoubleExtra("latitude", 0));
            Log.i("开始位置", "onActivityResult: " + data.getDoubleExtra("longitude", 0));
            startplace = data.getStringExtra("placename");
            startlatitude = data.getDoubleExtra("latitude", 0);
            startlongitude = data.getDoubleExtra("longitude", 0);

            // Stopping location here keeps a late fix from replacing the chosen start through
            // handler.
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
        }
        if (resultCode == 1001) {
            Log.i("结束位置", "onActivityResult: " + data.getStringExtra("placename"));
            Log.i("结束位置", "onActivityResult: " + data.getDoubleExtra("latitude", 0));
            Log.i("结束位置", "onActivityResult: " + data.getDoubleExtra("longitude", 0));
            endtplace = data.getStringExtra("placename");
            endlatitude = data.getDoubleExtra("latitude", 0);
            endlongitude = data.getDoubleExtra("longitude", 0);
        }

        // Runs for any result code. A null or empty name leaves the old text on screen even though
        // the field now holds that value.
        if (!TextUtils.isEmpty(endtplace)) {
            end.setText(endtplace);
        }
        if (!TextUtils.isEmpty(startplace)) {
            start.setText(startplace);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies a fresh default Configuration (for example a font scale of 1) to the Resources on
     * every call, so this screen ignores such system settings.
     */
    @Override
    public Resources getResources() {//始终使用默认配置的资源
        final Resources res = super.getResources();
        Configuration config = new Configuration();//新建一个config
        config.setToDefaults();//置为默认配置
        res.updateConfiguration(config, res.getDisplayMetrics());//强制使用默认配置
        return res;
    }


    //定位回调函数
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Builds LocationDesc from district, street and location description, using those present
         * in that order, then reports success or failure to handler.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("tag", "onReceiveLocation: 监听" + location.getAddrStr() + "111111" + location.getLocationDescribe());
            loclatitude = location.getLatitude();//获取纬度信息
            loclongitude = location.getLongitude();//获取经度信息
            // District D, street S and description L give "DSL", and a missing street gives just
            // "D". A missing district leaves LocationDesc null whatever else is present.
            if (location.getDistrict() != null) {     //获取县
                if (location.getStreet() != null) {    //获取街道信息
                    if (location.getLocationDescribe() != null) {  //位置语义化信息
                        LocationDesc = location.getDistrict() + location.getStreet() + location.getLocationDescribe();
                    } else {
                        LocationDesc = location.getDistrict() + location.getStreet();
                    }
                } else {
                    LocationDesc = location.getDistrict();
                }
            } else {
                LocationDesc = location.getDistrict();
            }
            location.getRadius();
            location.getCoorType();
            int locationtype = location.getLocType();
            Log.i("获取数据", "onReceiveLocation: " + loclatitude + "--------" + loclongitude + "+++++++++" + locationtype);

            // Following its log text, the code takes a latitude of Double.MIN_VALUE as a failed
            // fix. Any other value counts as success, even when LocationDesc is null.
            if (loclatitude == Double.MIN_VALUE) {
                Log.i("获取数据", "onReceiveLocation: 获取百度默认经纬度，也就是说定位失败");
                handler.sendEmptyMessage(Locationfailed);

            } else {
                handler.sendEmptyMessage(Locationsuccess);

            }


        }
    }
}
