/*
 * Lets the user search bus routes by number, keeps a search history, and opens a web page for the
 * chosen route. onCreate asks for location permission through a dialog and starts a one-shot Baidu
 * location request, whose listener posts a success or failure message to the handler. Each
 * onResume rebuilds the history list and posts a request for all lines; the line numbers feed the
 * autocomplete box. A good response is cached in "MY_PRE" and reused when the server code is not
 * "1". Searching saves the text to a comma-delimited history, then launches WebViewBackUpActivity
 * with the route, coordinates and phone.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.AllLineBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.PingYinUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.util.SearchAdapter;

//实时公交的搜索界面
public class NextBusSearchActivity extends BaseActivity {
    /**
     * Key of the history string in the "linehistory" preferences; the value looks like ",7,5,12,"
     * with the newest entry first.
     */
    private String SEARCH_HISTORY = "OLDTEXT";
    /**
     * Display copy of the history, each entry with "路" appended; replaced by initSearchHistory
     * rather than edited in place.
     */
    private List<String> mHistoryKeywords = new ArrayList<>();
    private ArrayAdapter<String> mArrAdapter;
    private AutoCompleteTextView atvRouteNumber;
    private SharedPreferences mSharePreference;
    private ListView mListView;
    private TextView clear, tv_history;
    private RelativeLayout rl_shadow;
    private TextView tv_jujue, tv_queren;
    private ImageView back;
    private TextView btn_search;
    /**
     * Line numbers taken from the all-lines response, sorted as strings, and shared by reference
     * with the autocomplete adapter.
     */
    ArrayList<String> routeLines = new ArrayList<>();
    /**
     * "MY_PRE" holds the last all-lines JSON body that had code "1", under the key "DATA".
     */
    SharedPreferences sp;
    private SharedPreferences user_data;
    /**
     * Appended to the route URL; an empty string when no phone is stored.
     */
    private String user_phone;
    private TextView exchange;
    private LocationClient mLocationClient;
    private String positionname;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Stay 0.0 until the listener runs, and jumpToContent sends whatever is present at the time.
     */
    private double loclatitude, loclongitude;
    /**
     * Kept so getData can detach the previous watcher first; getData runs after every fetch, so
     * without this each onResume would stack another watcher.
     */
    private TextWatcher routeWatcher;


    //定位成功获取定位信息之后存储
    private String locationname = "洛阳市";
    /**
     * Sent as the CODE parameter of the all-lines request and as the "code" extra; both handler
     * branches reset it to this same value.
     */
    private String locationcode = "410301";
    /**
     * Passed to EasyPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 18654;


    private String[] permissionString = new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};

    private String locationDistrict;
    /**
     * Message "what" codes sent by MyLocationListener and checked in handleMessage.
     */
    private int Locationfailed = 1020;
    private int Locationsuccess = 1010;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextbusseach);
        // Called before the LocationClient is constructed further down.
        LocationClient.setAgreePrivacy(true);
        mSharePreference = getSharedPreferences("linehistory", Activity.MODE_PRIVATE);
        sp = getSharedPreferences("MY_PRE", Context.MODE_PRIVATE);
        getApplicationContext();


        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_phone = user_data.getString("user_phone", "");
        clear = (TextView) findViewById(R.id.tv_clear);
        tv_history = (TextView) findViewById(R.id.tv_history);
        mListView = (ListView) findViewById(R.id.lv);
        exchange = (TextView) findViewById(R.id.tv_exchange);
        atvRouteNumber = (AutoCompleteTextView) findViewById(R.id.atv_route_number);
        btn_search = (TextView) findViewById(R.id.tv_button_nextbussearch);
        back = (ImageView) findViewById(R.id.nextbussearch_back);
        // Checks coarse and fine location together. The dialog only asks; the permission request
        // itself happens on confirm, and the location request below starts either way.
        if (!EasyPermissions.hasPermissions(this, permissionString)) {
            Toast.makeText(this, "当前没权限", Toast.LENGTH_SHORT).show();
            //如果没有权限就申请回调监听
            try {
                // Cancel does nothing, so the user stays on this screen without permission and the
                // location start below still runs.
                new XPopup.Builder(this).autoDismiss(true)
                        .asConfirm("温馨提示", "强烈建议打开定位权限，为您提供实时的公交位置信息，请选择是否需要获取权限。取消之后可能导致实时公交不准确",
                                "取消", "去设置",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        //用户点击去设置，申请所需的动态权限
                                        EasyPermissions.requestPermissions(NextBusSearchActivity.this, "正在申请读写权限", REQUEST_PERMISSION_CAMERA, permissionString);
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false)
                        .show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //已有权限
            Toast.makeText(this, "当前有权限", Toast.LENGTH_SHORT).show();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // save ignores empty text, while jumpToContent shows a toast and returns for it, so an
        // empty search saves nothing and opens nothing.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                jumpToContent();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanHistory();
            }
        });
        /*
         *
         * 定位洛阳公交
         *
         * */
        try {
            // ============================定位的代码==================================================================
            mLocationClient = new LocationClient(getApplicationContext());
            //通过LocationClientOption设置LocationClient相关参数
            mLocationClient.registerLocationListener(myListener); //注册监听函数
            // Single fix (scan span 0) with address data requested; the district in the result
            // decides success in the listener.
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式为高精度

            option.setCoorType("bd09ll"); // 返回百度经纬度坐标

            option.setScanSpan(0); // 0代表单次定位

            option.setOpenGps(true); // 使用gps

            option.setLocationNotify(true); // GPS有效时按照1S/1次频率输出GPS结果

            option.setIgnoreKillProcess(false); // stop的时候是否杀死定位进程

            option.setEnableSimulateGps(true); // 是否需要过滤GPS仿真结果

            option.setIsNeedAddress(true); // 需要地址信息

            option.setIsNeedLocationDescribe(true); // 需要位置描述信息

            mLocationClient.setLocOption(option);
            // Asynchronous; the result arrives later in MyLocationListener.onReceiveLocation.
            mLocationClient.start();//调用LocationClient的start()方法，便可发起定位请求
            Log.i("123123", "onCreate: 1231231");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //============================定位的代码==================================================================
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled; any other result is ignored after the super call.
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // The flag stays true only when every result is PERMISSION_GRANTED; one refusal
                // clears it and shows the toast. An empty result array, as when the request is
                // interrupted, keeps it true.
                boolean denied = true;
                //判断是否拒绝权限
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        denied = false;
                        break;
                    }
                }

                if (!denied) {
                    Toast.makeText(this, "权限被禁止，无法获取到位置信息", Toast.LENGTH_SHORT).show();
                } else {
                    //用户允许了我们申请的权限

                }
                break;
        }
    }

    /**
     * Moves the typed text to the front of the history without duplicates. Example: stored
     * ",12,5," and text "5": ",5," is found, the stored value becomes ",12,", then ",5" + ",12,"
     * gives ",5,12,". The first save starts from "," and gives ",5,". There is no limit on the
     * number of entries.
     */
    public void save() {
        String text = atvRouteNumber.getText().toString();
        Log.i("saveBus", "save: " + text);
        String temp = mSharePreference.getString(SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(text)) {
            if (temp.contains("," + text + ",")) {
                temp = temp.replace("," + text + ",", ",");
                Log.i("sp", "save: " + mSharePreference.getString(SEARCH_HISTORY, ""));
                // This intermediate write is overwritten by the next commit; only the final value
                // matters for readers.
                mSharePreference.edit().putString(SEARCH_HISTORY, temp).commit();
                Log.i("sp", "save: " + mSharePreference.getString(SEARCH_HISTORY, ""));
                mSharePreference.edit().putString(SEARCH_HISTORY, "," + text + temp).commit();
                Log.i("sp", "save: " + mSharePreference.getString(SEARCH_HISTORY, ""));
            } else {
                if (TextUtils.isEmpty(temp)) {
                    temp = ",";
                }
                mSharePreference.edit().putString(SEARCH_HISTORY, "," + text + temp).commit();
            }
        }
    }

    public void initSearchHistory() {
        String spHistory = mSharePreference.getString(SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(spHistory)) {
            // substring(1) drops the leading comma, and split drops trailing empty strings, so
            // ",7,5," gives ["7", "5"].
            String[] histories = spHistory.substring(1).split(",");
            List<String> historiesNew = new ArrayList<String>();
            for (String val : histories) {
                // The suffix is for display only; the item click below strips it again.
                historiesNew.add(val + "路");
            }
            mHistoryKeywords = historiesNew;
            if (mHistoryKeywords.size() > 0) {

                tv_history.setVisibility(View.VISIBLE);
                clear.setVisibility(View.VISIBLE);
            } else {
                tv_history.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
            }
        } else {
            mHistoryKeywords = new ArrayList<>();
            tv_history.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }
        // A new adapter is built on every call over the list just created, so earlier adapters
        // never see later changes.
        mArrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mHistoryKeywords);
        mListView.setAdapter(mArrAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Removes every "路" before jumping; setText also fires the route watcher if
                // getData has attached one.
                atvRouteNumber.setText(mHistoryKeywords.get(i).replace("路", ""));
                jumpToContent();
            }
        });
        mArrAdapter.notifyDataSetChanged();
    }

    /**
     * editor.clear wipes every key in "linehistory", not only SEARCH_HISTORY. The refresh then
     * hides the header and the clear button.
     */
    public void cleanHistory() {
        SharedPreferences.Editor editor = mSharePreference.edit();
        editor.clear();
        editor.commit();
        initSearchHistory();
        CommonUtil.showToast("历史记录清理完毕", this);
    }

    /**
     * Reads the box directly, so it serves the button, the history click and the suggestion click
     * alike.
     */
    private void jumpToContent() {
        if (atvRouteNumber.getText().toString().isEmpty()) {
            CommonUtil.showToast("线路号不能为空", this);
            return;
        }
        String number = atvRouteNumber.getText().toString();

        Intent intent = new Intent(this, WebViewBackUpActivity.class);
        // The route number goes into the query as typed, with the current coordinates and the
        // stored phone.
        intent.putExtra("URL", "http://buscard.example:9021/gjapp/static/ly_app_ssgj_nosearch/stationList.html?LINENO=" + number + "&city_number=" + "410301" + "&jingdu=" + loclongitude + "&weidu=" + loclatitude + "&city_name=洛阳市" + "&phone=" + user_phone);
        // locationcode is passed separately from the value in the URL, so the target receives
        // both.
        intent.putExtra("code", locationcode);
        startActivity(intent);
    }

    /**
     * Runs again on each return from the web page, so history saved by a search shows up, and the
     * lines are fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSearchHistory();
        getAllLines();
    }

    /*
     * 获取所有线路数据
     * */
    public void getAllLines() {
        // Tagged with this activity so OkGo can look the request up by tag.
        PostRequest postRequest = OkGo.post(Urls.ALLLINES1);
        postRequest.tag(this);
        postRequest.params("CODE", locationcode, new boolean[0]);
        postRequest.execute(new AbsCallback() {
            // Returns null after buffering the body, so onSuccess reads it itself; a response
            // body can be read only once.
            public Object convertSuccess(okhttp3.Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    // Reads the body that convertSuccess buffered; that method returns null, so
                    // the Object argument carries no data.
                    String string = response.body().string();
                    Log.e("line", "myresponse:" + string);
                    Gson gson2 = new Gson();
                    Map<String, Object> userinfo = new HashMap<>();
                    userinfo = gson2.fromJson(string, Map.class);
                    // Only a code that stringifies to exactly "1" counts as success; Gson reads
                    // JSON numbers into a Map as Double, so a numeric 1 would give "1.0".
                    if ("1".equals(userinfo.get("code").toString())) {
                        // clear removes every key in "MY_PRE" before the raw body is stored, so
                        // "DATA" is the only entry left.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.putString("DATA", string);
                        editor.commit();
                        Log.e("line", "editor:" + sp.getString("DATA", ""));
                        Gson gson = new Gson();
                        AllLineBean allLineBean = gson.fromJson(string, AllLineBean.class);
                        Log.e("line", allLineBean.message);
                        // Cleared before refilling because the same list object backs the adapter
                        // built in getData.
                        routeLines.clear();
                        for (AllLineBean.DataBean dataBean : allLineBean.data) {
                            routeLines.add(dataBean.LINENO);
                            Collections.sort(routeLines);
                        }
                        getData();
                    } else {
                        // Fallback to the cached body; if nothing was cached, the suggestions stay
                        // as they were.
                        String str = sp.getString("DATA", "");
                        if (str != "") {
                            Log.e("line", "str:" + str);
                            Gson gson = new Gson();
                            AllLineBean allLineBean = gson.fromJson(str, AllLineBean.class);
                            Log.e("line", allLineBean.message);
                            routeLines.clear();
                            for (AllLineBean.DataBean dataBean : allLineBean.data) {
                                routeLines.add(dataBean.LINENO);
                                Collections.sort(routeLines);
                            }
                            getData();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getData() {
        // Built over routeLines, so suggestions reflect the latest fill of that list.
        SearchAdapter<String> arr_adapter = new SearchAdapter<>(NextBusSearchActivity.this, android.R.layout.simple_list_item_1, routeLines, Color.WHITE);//数组适配器
        // Choosing a suggestion behaves like the search button: save first, then jump.
        atvRouteNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                save();
                jumpToContent();
            }
        });
        if (routeWatcher != null) {
            atvRouteNumber.removeTextChangedListener(routeWatcher);
        }
        routeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("okgo", "afterTextChanged: " + editable);

                // The watcher is detached around setText so the change does not re-enter
                // afterTextChanged. Example: "5路" becomes "5".
                if (editable.toString().contains("路")) {
                    atvRouteNumber.removeTextChangedListener(this);
                    atvRouteNumber.setText(editable.toString().replace("路", ""));
                    atvRouteNumber.addTextChangedListener(this);
                }
                String all_s = atvRouteNumber.getText().toString();
                // Input that CommonUtil.isChinese accepts is replaced by
                // PingYinUtil.getFirstSpell's result in upper case, again with the watcher
                // detached.
                if (!all_s.isEmpty() && CommonUtil.isChinese(all_s)) {
                    Log.i("okgo", "afterTextChanged: 纯汉字");
                    String s_str = PingYinUtil.getFirstSpell(all_s).toUpperCase();
                    //拼音缩写
                    atvRouteNumber.removeTextChangedListener(this);
                    atvRouteNumber.setText(s_str);
                    atvRouteNumber.addTextChangedListener(this);
                }
                // setText puts the cursor at the start, so it is moved back to the end after every
                // edit.
                atvRouteNumber.setSelection(atvRouteNumber.getText().toString().length());
            }
        };
        atvRouteNumber.addTextChangedListener(routeWatcher);
        // The adapter is set after the watcher, so each fetch swaps in an adapter over the
        // refreshed list.
        atvRouteNumber.setAdapter(arr_adapter);
    }

    @Override
    protected void onDestroy() {
        // mLocationClient stays null if its construction in onCreate threw.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        // Drops pending location messages so handleMessage does not touch views or the client
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs on each fix; with a scan span of 0 that is normally one call per start().
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.i("123132", "onReceiveLocation: " + "监听" + location.getAddrStr() + "111111" + location.getLocationDescribe() + "66666666666" + location.getCity() + "787878787" + location.getDistrict());
            loclatitude = location.getLatitude();
            loclongitude = location.getLongitude();
            locationDistrict = location.getDistrict();
            Log.i("信息", location.getDistrict() + "");
            int errorCode = location.getLocType();
            Log.i("获取数据", "onReceiveLocation: " + loclatitude + "--------" + loclongitude + "+++++++++" + errorCode);
            // Success needs both a real latitude and a non-null district; either missing sends
            // Locationfailed.
            if (loclatitude == Double.MIN_VALUE) {
                //获取百度默认的经纬度，也就是说定位失败
                Log.i("获取数据", "onReceiveLocation: 获取百度默认经纬度，也就是说定位失败");
                handler.sendEmptyMessage(Locationfailed);//定位失败
            } else {
                //获取到了经纬度
                //解析定位的地址
                if (locationDistrict == null) {
                    handler.sendEmptyMessage(Locationfailed);//定位失败
                } else {
                    handler.sendEmptyMessage(Locationsuccess);//定位成功
                }
            }
        }
    }

    /**
     * Created during activity construction, so it runs messages on the main thread and may update
     * views. Both branches set the same name and code and stop the client; failure only adds the
     * toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Locationsuccess) {
                locationname = "洛阳";
                locationcode = "410301";
                mLocationClient.stop();
                exchange.setText(locationname);
                positionname = locationname;
            }
            if (msg.what == Locationfailed) {
                locationname = "洛阳";
                locationcode = "410301";
                mLocationClient.stop();
                CommonUtil.showToast("定位失败，请打开定位服务开关或者授予APP定位权限", NextBusSearchActivity.this);
                exchange.setText(locationname);
                positionname = locationname;
            }
        }
    };
}
