/*
 * Shows the live positions of buses along one line's stops and lets the user inspect a single
 * stop. onCreate reads the line number and code from the launching Intent, binds the views and
 * calls getMapData. getMapData parses the JSON reply into mmMap, the stop list stations and the
 * vehicle list current, then posts GETDATA to mhandler, which fills the header, redraws the list
 * and restarts the 20-second MyCount. When MyCount finishes it posts FINISH, which reloads, so the
 * screen keeps polling. Tapping a stop either opens a detail screen, when a vehicle is at that
 * stop, or expands the row and calls getData, whose result reaches the row through distances and
 * GETBUSDATA.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.StationBusBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class RealtimeBusActivity extends BaseActivity {
    /**
     * Filled nowhere in this class before being handed to RoutePlanActivity as the "arr" extra.
     */
    ArrayList<String> nameList = new ArrayList<>();
    /**
     * Taken from the "code" Intent extra; it is sent as CODE with every getMapData request and
     * forwarded to RoutePlanActivity.
     */
    String codeID;
    /**
     * Line number from the "linenum" extra; it is sent as LINE by both requests and is replaced in
     * onActivityResult.
     */
    private String linenum;
    private TextView buslinenum, busprice;
    private ImageView refresh, change;
    private TextView tv_vi_start, tv_vi_end, tv_vi_desc, notline, tvc_num;
    private TextView startbusstation, endbusstation, bustime;
    private RelativeLayout loadprogress;
    private ListView busstationlist;
    private LinearLayout LLMap;
    private MyBaseAdapter adapter;
    /**
     * Message codes for mhandler; each is matched against msg.what there, so their values must
     * stay distinct.
     */
    private int GETDATA = 1001;
    private int FINISH = 1010;
    /**
     * Direction parameter sent as TYPE by both requests; the change button flips it between "0"
     * and "1".
     */
    private String TYPE = "0";//上下行方向
    private int NOSUPPORT = 1100;
    /**
     * The change button only flips direction while this is false.
     */
    private boolean REFLAG = false;//是否为环线
    /**
     * Five-second lock that keeps the manual refresh button from being used again before it runs
     * out.
     */
    private TimeCount time;
    /**
     * Position of the expanded row in the stop list, or -1 when no row is expanded; getView shows
     * ll_bus only for this row.
     */
    private int currentItem = -1;

    /**
     * Arrival entries for the stop last queried by getData; getView shows at most the first three.
     */
    private List<StationBusBean.DataBean> distances = new ArrayList<>();

    private int GETBUSDATA = 1214;

    private StationBusBean stationbus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtimebus);
        linenum = getIntent().getStringExtra("linenum");
        codeID = getIntent().getStringExtra("code");
        buslinenum = (TextView) findViewById(R.id.tv_busline);
        busprice = (TextView) findViewById(R.id.tv_price);
        buslinenum.setText(linenum + "路");
        refresh = (ImageView) findViewById(R.id.iv_refresh);
        change = (ImageView) findViewById(R.id.iv_change);
        tv_vi_start = (TextView) findViewById(R.id.tv_vi_start);
        tv_vi_end = (TextView) findViewById(R.id.tv_vi_end);
        tv_vi_desc = (TextView) findViewById(R.id.tv_vi_desc);
        notline = (TextView) findViewById(R.id.tv_notline);
        loadprogress = (RelativeLayout) findViewById(R.id.rl_loadprogress);
        loadprogress.setVisibility(View.VISIBLE);
        startbusstation = (TextView) findViewById(R.id.tv_startbusstation);
        endbusstation = (TextView) findViewById(R.id.tv_endbusstation);
        bustime = (TextView) findViewById(R.id.tv_time);
        LLMap = (LinearLayout) findViewById(R.id.ll_realtimebus_ditu);
        busstationlist = (ListView) findViewById(R.id.lv);
        tvc_num = (TextView) findViewById(R.id.tvc_num);
        // Five seconds with one-second ticks; only onFinish does anything.
        time = new TimeCount(5000, 1000);
        LLMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mmMap starts as an empty map, so a tap before any reply arrives finds no "code"
                // and no "message" and shows Commons.connection_error.
                String code = (String) mmMap.get("code");
                // Route planning is allowed only after a reply whose code was "1" or "0", the same
                // codes that fill stations.
                if ("1".equals(code) || "0".equals(code)) {
                    startActivity(new Intent(RealtimeBusActivity.this, RoutePlanActivity.class).
                            putExtra("startStop", startstation).
                            putExtra("endStop", endstation).
                            putStringArrayListExtra("arr", nameList).
                            putExtra("linenum", linenum).
                            putExtra("code", codeID));
                } else {
                    String message = (String) mmMap.get("message");
                    if (message == null) {
                        CommonUtil.showToast(Commons.connection_error, RealtimeBusActivity.this);
                    } else {
                        CommonUtil.showToast(message, RealtimeBusActivity.this);
                    }
                }

            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRefresh is false from this tap until TimeCount finishes, so taps within five
                // seconds do nothing.
                if (isRefresh) {
                    loadprogress.setVisibility(View.VISIBLE);
                    // Collapses any expanded row, because the reload rebuilds the adapter.
                    currentItem = -1;
                    time.start();
                    isRefresh = false;
                    // Stops the polling timer so it cannot trigger a second load while this one
                    // runs; GETDATA restarts it.
                    myCount.cancel();
                    getMapData();
                }

            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any expanded row belongs to the old direction, so it is collapsed first.
                currentItem = -1;
                if (!REFLAG) {
                    if ("0".equals(TYPE)) {
                        TYPE = "1";
                    } else {
                        TYPE = "0";
                    }
                    loadprogress.setVisibility(View.VISIBLE);
                    // The polling timer is stopped here and restarted by GETDATA once the new
                    // direction has loaded.
                    myCount.cancel();
                    getMapData();
                } else {
                    CommonUtil.showToast("环线无法切换上下行", RealtimeBusActivity.this);
                }
            }
        });
        getMapData();
    }

    Map<String, Object> mMap;

    /**
     * Loads the stops and vehicle positions for the current line and direction and routes the
     * result to mhandler. Codes "1" and "0" fill stations and current, "2" shows the not-supported
     * state, and any other code only shows the server message.
     */
    private void getMapData() {
        OkGo.post(Urls.MapView)
                .tag(this)
                .params("LINE", linenum)
                .params("TYPE", TYPE)
                .params("CODE", codeID)
                .params("AREA", Commons.LUOYANG)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        // Buffers the whole body and returns null, so onSuccess receives a null
                        // object and reads the text again from response.body().
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        try {
                            String myResponse = response.body().string();
                            mmMap = new HashMap<>();
                            Gson gson = new Gson();
                            mmMap = gson.fromJson(myResponse, Map.class);
                            Log.e("tag", "260_mMap:" + mmMap.toString());
                            // Calling toString rather than a cast lets the comparisons below treat
                            // the code as text whatever JSON type it arrived in.
                            String code = mmMap.get("code").toString();
                            if ("1".equals(code)) {
                                loadprogress.setVisibility(View.GONE);
                                stations = new ArrayList<>();
                                stations = (List<Map>) mmMap.get("data");
                                current = new ArrayList<>();
                                current = (List<Map>) mmMap.get("current");
                                // A vehicle whose SITENUM is "0" is rewritten to "1"; getView
                                // matches SITENUM against each stop's LABELNO, so such a vehicle
                                // is drawn at the stop labelled "1".
                                if (current.size() > 0) {
                                    for (int j = 0; j < current.size(); j++) {
                                        if (current.get(j).get("SITENUM").equals("0")) {
                                            Map m = current.get(j);
                                            m.put("SITENUM", "1");
                                            current.set(j, m);
                                        }
                                    }
                                }
                                // The adapter is rebuilt on each successful load, so its rows
                                // always read the stations and current lists assigned just above.
                                if (stations.size() > 0) {
                                    adapter = new MyBaseAdapter();
                                    busstationlist.setAdapter(adapter);
                                    // The header text, the list refresh and the timer restart are
                                    // all done in the GETDATA branch of mhandler.
                                    mhandler.sendEmptyMessage(GETDATA);
                                    loadprogress.setVisibility(View.GONE);
                                } else {
                                    String message = (String) mmMap.get("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadprogress.setVisibility(View.GONE);
                                            CommonUtil.showToast(message, RealtimeBusActivity.this);
                                        }
                                    });
                                }
                            } else if ("2".equals(code)) {
                                String message = (String) mmMap.get("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadprogress.setVisibility(View.GONE);
                                        CommonUtil.showToast(message, RealtimeBusActivity.this);
                                    }
                                });
                                // NOSUPPORT hides the terminal and time views and shows the
                                // notline text instead.
                                mhandler.sendEmptyMessage(NOSUPPORT);
                            } else if ("0".equals(code)) {
                                // Same handling as code "1", except the progress view is hidden
                                // only once stations turns out to be non-empty.
                                stations = new ArrayList<>();
                                stations = (List<Map>) mmMap.get("data");
                                current = new ArrayList<>();
                                current = (List<Map>) mmMap.get("current");
                                if (current.size() > 0) {
                                    for (int j = 0; j < current.size(); j++) {
                                        if (current.get(j).get("SITENUM").equals("0")) {
                                            Map m = current.get(j);
                                            m.put("SITENUM", "1");
                                            current.set(j, m);
                                        }
                                    }
                                }
                                if (stations.size() > 0) {
                                    adapter = new MyBaseAdapter();
                                    busstationlist.setAdapter(adapter);
                                    mhandler.sendEmptyMessage(GETDATA);
                                    loadprogress.setVisibility(View.GONE);
                                } else {
                                    String message = (String) mmMap.get("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadprogress.setVisibility(View.GONE);
                                            CommonUtil.showToast(message, RealtimeBusActivity.this);
                                        }
                                    });
                                }
                            } else {
                                String message = (String) mmMap.get("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadprogress.setVisibility(View.GONE);
                                        CommonUtil.showToast(message, RealtimeBusActivity.this);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadprogress.setVisibility(View.GONE);
                            CommonUtil.showToast(Commons.connection_error, RealtimeBusActivity.this);
                            myCount.cancel();
                            myCount.start();
                        }
                    }

                    // Shows the not-supported state and a network toast; myCount is not restarted
                    // here, so polling resumes only through refresh, the change button or
                    // onResume.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        loadprogress.setVisibility(View.GONE);
                        mhandler.sendEmptyMessage(NOSUPPORT);
                        CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", RealtimeBusActivity.this);
                    }
                });
    }

    List<Map> stations = new ArrayList<>();
    List<Map> current = new ArrayList<>();
    Map<String, Object> mmMap = new HashMap<>();
    boolean isRefresh = true;

    /**
     * Asks for the vehicles approaching the stop whose LABELNO is s, on the current line and
     * direction. On code "1" the body is parsed into stationbus and GETBUSDATA is posted; any
     * other code posts NODATA.
     */
    private void getData(String s) {
        Log.i("站序号", "getData: " + s);
        OkGo.post(Urls.FindByName)
                .tag(this)
                .params("LINE", linenum)
                .params("TYPE", TYPE)
                .params("LABELNO", s)
                .execute(new AbsCallback<StationBusBean>() {
                    @Override
                    public StationBusBean convertSuccess(Response response) throws Exception {
                        // As in getMapData, the body is buffered and null returned, so onSuccess
                        // parses the raw text itself.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(StationBusBean bean, Call call, Response response) {

                        try {
                            String myresponse = response.body().string();
                            Log.e("tag", "myresponse：" + myresponse);
                            Gson gson = new Gson();
                            Map map = gson.fromJson(myresponse, Map.class);
                            String code = (String) map.get("code");
                            String message = (String) map.get("Message");
                            if ("1".equals(code)) {

                                Log.i("拿到车辆信息", "onSuccess: ----《》" + code);
                                // The same text is parsed twice: first into a Map to read the
                                // code, then into StationBusBean for the arrival data.
                                stationbus = gson.fromJson(myresponse, StationBusBean.class);
                                mhandler.sendEmptyMessage(GETBUSDATA);
                            } else {
                                mhandler.sendEmptyMessage(NODATA);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", RealtimeBusActivity.this);
                    }


                });

    }

    private int GETREDATA = 1212;
    /**
     * Runs on the thread that creates the activity, so every view update posted from the network
     * callbacks happens here; the branches are selected by msg.what.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                // Concatenating with "" turns a missing key into the text "null" rather than a
                // null reference.
                startstation = "" + mmMap.get("START");
                endstation = "" + mmMap.get("END");
                String price = "";
                if (mmMap.get("Price") != "") {
                    price = "" + mmMap.get("Price");
                }
                notline.setVisibility(View.GONE);
                tv_vi_end.setVisibility(View.VISIBLE);
                tv_vi_start.setVisibility(View.VISIBLE);
                tv_vi_desc.setVisibility(View.VISIBLE);
                // Null when either time is missing, and then the header texts are not set at all.
                // With startTime "06:00" and endTime "22:00" the result is "06:00-22:00".
                startendtime = (mmMap.get("startTime") == null || mmMap.get("endTime") == null) ? null
                        : mmMap.get("startTime") + "-" + mmMap.get("endTime");
                if (startendtime == null) {
                    tv_vi_end.setVisibility(View.GONE);
                } else {
                    startbusstation.setText(startstation);
                    endbusstation.setText(endstation);
                    bustime.setText(startendtime);
                    busprice.setText(price);
                }
                adapter.notifyDataSetChanged();
                // Cancelling before starting leaves exactly one countdown running, and it counts
                // the full twenty seconds from now.
                myCount.cancel();
                myCount.start();
            }
            // Fills the header like GETDATA, but it does not touch notline or the adapter, and it
            // starts the timer without cancelling it first.
            if (msg.what == GETREDATA) {
                startstation = "" + mmMap.get("START");
                endstation = "" + mmMap.get("END");
                String price = "";
                if (mmMap.get("Price") != "") {
                    price = "" + mmMap.get("Price");
                }
                tv_vi_end.setVisibility(View.VISIBLE);
                tv_vi_start.setVisibility(View.VISIBLE);
                tv_vi_desc.setVisibility(View.VISIBLE);
                startendtime = mmMap.get("startTime") + "-" + mmMap.get("endTime");
                if (startendtime == null) {
                    tv_vi_end.setVisibility(View.GONE);
                } else {
                    startbusstation.setText(startstation);
                    endbusstation.setText(endstation);
                    bustime.setText(startendtime);
                    busprice.setText(price);
                }
                myCount.start();
            }
            // Sent by MyCount after twenty seconds; it collapses the expanded row and reloads the
            // line, which is what makes the screen poll.
            if (msg.what == FINISH) {
                currentItem = -1;
                getMapData();
            }
            if (msg.what == NOSUPPORT) {
                tv_vi_end.setVisibility(View.GONE);
                tv_vi_start.setVisibility(View.GONE);
                tv_vi_desc.setVisibility(View.GONE);
                notline.setVisibility(View.VISIBLE);
            }
            if (msg.what == GETBUSDATA) {
                // The old entries are replaced, not merged; the redraw then shows them in the
                // expanded row, because ll_bus is visible only at currentItem.
                List<StationBusBean.DataBean> data = stationbus.data;
                distances.clear();
                distances.addAll(data);
                Log.i("拿到车辆信息", "handleMessage: " + distances.size());
                adapter.notifyDataSetChanged();

            }

            if (msg.what == NODATA) {
                CommonUtil.showToast("请耐心等待", RealtimeBusActivity.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("网络异常，请检查网络", RealtimeBusActivity.this);
            }

        }
    };
    private int ERROR = 150;
    private int NODATA = 102;

    /**
     * Draws one row per entry in stations and overlays the vehicles from current and the arrivals
     * from distances; it reads the activity's fields directly.
     */
    class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the stations list assigned by the latest getMapData.
            return stations.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so no row
            // carries visibility or text left over from another position.
            convertView = View.inflate(getApplicationContext(), R.layout.item_nextbus_list, null);
            ViewHolder vh = new ViewHolder();
            vh.bus_station = (TextView) convertView.findViewById(R.id.tv_station);
            vh.bus = (ImageView) convertView.findViewById(R.id.iv_bus);
            vh.view_1 = (View) convertView.findViewById(R.id.view_1);
            vh.view_2 = (View) convertView.findViewById(R.id.view_2);
            vh.bus_gone = (ImageView) convertView.findViewById(R.id.iv_bus_gone);
            vh.iv_bus1 = (ImageView) convertView.findViewById(R.id.iv_bus1);
            vh.ll_bus = (LinearLayout) convertView.findViewById(R.id.ll_bus);
            vh.tongzhan = (RelativeLayout) convertView.findViewById(R.id.rl_tongzhan);
            vh.bus_stationnum = (TextView) convertView.findViewById(R.id.tv_stationnum);
            vh.num = (TextView) convertView.findViewById(R.id.tv_num);
            vh.jizhan = (TextView) convertView.findViewById(R.id.tv_jizhan);
            vh.num2 = (TextView) convertView.findViewById(R.id.tv_num2);
            vh.jizhan2 = (TextView) convertView.findViewById(R.id.tv_jizhan2);
            vh.num3 = (TextView) convertView.findViewById(R.id.tv_num3);
            vh.jizhan3 = (TextView) convertView.findViewById(R.id.tv_jizhan3);
            vh.tvJin = (TextView) convertView.findViewById(R.id.tv_jin_bus);
            vh.tvChu = (TextView) convertView.findViewById(R.id.tv_chu_bus);

            convertView.setTag(vh);
            Log.i("tag", "" + String.valueOf(stations.get(position)));
            // The position stored here is read back by the click listener to toggle currentItem.
            vh.bus_station.setTag(position);
            vh.bus_station.setText("" + stations.get(position).get("SITENAME"));
            vh.bus_stationnum.setText("" + stations.get(position).get("LABELNO"));
            vh.view_1.setVisibility(View.INVISIBLE);
            vh.view_2.setVisibility(View.INVISIBLE);
            // view_1 is hidden only on the first row and view_2 only on the last; every row in
            // between shows both.
            if (position == 0) {
                vh.view_1.setVisibility(View.INVISIBLE);
            } else {
                vh.view_1.setVisibility(View.VISIBLE);
            }
            if (position == stations.size() - 1) {
                vh.view_2.setVisibility(View.INVISIBLE);
            } else {
                vh.view_2.setVisibility(View.VISIBLE);
            }
            // All vehicle icons start hidden, so a row shows them only if the loop below finds a
            // match.
            vh.bus.setVisibility(View.GONE);
            vh.bus_gone.setVisibility(View.INVISIBLE);
            vh.iv_bus1.setVisibility(View.GONE);
            if (current.size() > 0) {
                int jinsite = 1;
                int chusite = 1;
                // Counts the vehicles at this stop separately for IOSTATUS "1" and "2". The first
                // match in each group shows an icon, and each later match overwrites the text with
                // the running count; with three "1" vehicles the icon appears and tvJin ends as
                // "3辆".
                for (int j = 0; j < current.size(); j++) {
                    if (current.get(j).get("SITENUM").equals(stations.get(position).get("LABELNO"))) {
                        if ("1".equals(current.get(j).get("IOSTATUS"))) {
                            if (jinsite == 1) {
                                vh.bus.setVisibility(View.VISIBLE);
                                jinsite += 1;
                            } else {
                                vh.tvJin.setText(jinsite + "辆");
                                jinsite += 1;
                            }

                        } else if ("2".equals(current.get(j).get("IOSTATUS"))) {
                            if (chusite == 1) {
                                vh.iv_bus1.setVisibility(View.VISIBLE);
                                chusite += 1;
                            } else {
                                vh.tvChu.setText(chusite + "辆");
                                chusite += 1;
                            }
                        }

                    }
                }
            }
            if (currentItem == position) {
                vh.ll_bus.setVisibility(View.VISIBLE);
            } else {
                vh.ll_bus.setVisibility(View.GONE);
            }

            vh.bus_station.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With vehicles on the line, the tapped stop is first checked for one of them;
                    // without any, the row is simply toggled.
                    if (current.size() > 0) {
                        boolean cur = false;
                        int index = 0;
                        // The loop does not stop at a match, so index ends at the last vehicle
                        // whose SITENUM equals this stop's LABELNO.
                        for (int i = 0; i < current.size(); i++) {
                            if (current.get(i).get("SITENUM").equals(stations.get(position).get("LABELNO"))) {
                                cur = true;
                                index = i;
                            }
                        }
                        if (cur) {
                            Intent intent = new Intent(RealtimeBusActivity.this, DetailRealtimeBusActivity.class);
                            intent.putExtra("startStation", startstation);
                            intent.putExtra("endStation", endstation);
                            intent.putExtra("start_end_time", startendtime);
                            intent.putExtra("benzhan", "" + stations.get(position).get("SITENAME"));
                            // The last stop has no next stop, so an empty string is sent rather
                            // than reading past the end of stations.
                            if (position == stations.size() - 1) {
                                intent.putExtra("xiayizhan", "");
                            } else {
                                intent.putExtra("xiayizhan", "" + stations.get(position + 1).get("SITENAME"));
                            }
                            intent.putExtra("IOSTATUS", "" + current.get(index).get("IOSTATUS"));
                            intent.putExtra("time", "" + current.get(index).get("TIME"));
                            intent.putExtra("LINE", linenum);
                            startActivity(intent);
                        } else {
                            // A second tap on the expanded row collapses it, while a tap on
                            // another row moves the expansion there.
                            int tag = (int) v.getTag();
                            if (tag == currentItem) {
                                currentItem = -1;
                            } else {
                                currentItem = tag;
                            }
                            // The row expands at once, showing whatever distances holds until the
                            // GETBUSDATA reply replaces it.
                            MyBaseAdapter.this.notifyDataSetChanged();
                            // The query is sent even when the tap collapsed the row.
                            getData("" + stations.get(position).get("LABELNO"));
                        }
                    } else {
                        int tag = (int) v.getTag();
                        if (tag == currentItem) {
                            currentItem = -1;
                        } else {
                            currentItem = tag;
                        }
                        MyBaseAdapter.this.notifyDataSetChanged();
                        getData("" + stations.get(position).get("LABELNO"));
                    }
                }
            });
            vh.tongzhan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("同站线路", "onClick: 点击" + stations.get(position).get("SITENAME"));
                    Intent intent = new Intent(RealtimeBusActivity.this, TongzhanActivity.class);
                    intent.putExtra("sitename", "" + stations.get(position).get("SITENAME"));
                    startActivity(intent);
                }
            });
            // Fills three slots from the first entries of distances; a SUM of "0" is shown as
            // "进站", any other value as that number plus "站", and empty slots as "——". With two
            // entries whose SUM is "0" and "3", the slots read "进站", "3站", "——".
            if (distances.size() > 0) {
                if (distances.size() == 1) {
                    Log.i("distances.size() == 1", "getView: 刷新数据" + distances.get(0).SUM);
                    vh.num.setText(distances.get(0).BUSNO);
                    vh.num2.setText("");
                    vh.num3.setText("");
                    if ("0".equals(distances.get(0).SUM)) {
                        vh.jizhan.setText("进站");
                    } else {
                        vh.jizhan.setText(distances.get(0).SUM + "站");
                    }
                    vh.jizhan2.setText("——");
                    vh.jizhan3.setText("——");
                }
                if (distances.size() == 2) {
                    Log.i("distances.size() == 2", "getView: 刷新数据" + distances.get(0).SUM + "------------>" + distances.get(1).SUM + "站");
                    vh.num.setText(distances.get(0).BUSNO);
                    vh.num2.setText(distances.get(1).BUSNO);
                    vh.num3.setText("");
                    if ("0".equals(distances.get(0).SUM)) {
                        vh.jizhan.setText("进站");
                    } else {
                        vh.jizhan.setText(distances.get(0).SUM + "站");
                    }
                    if ("0".equals(distances.get(1).SUM)) {
                        vh.jizhan2.setText("进站");
                    } else {
                        vh.jizhan2.setText(distances.get(1).SUM + "站");
                    }
                    vh.jizhan3.setText("——");
                }
                if (distances.size() >= 3) {
                    Log.i("distances.size() >= 3", "getView: 刷新数据" + distances.get(0).SUM);

                    vh.num.setText(distances.get(0).BUSNO);
                    vh.num2.setText(distances.get(1).BUSNO);
                    vh.num3.setText(distances.get(2).BUSNO);
                    if ("0".equals(distances.get(0).SUM)) {
                        vh.jizhan.setText("进站");
                    } else {
                        vh.jizhan.setText(distances.get(0).SUM + "站");
                    }
                    if ("0".equals(distances.get(1).SUM)) {
                        vh.jizhan2.setText("进站");
                    } else {
                        vh.jizhan2.setText(distances.get(1).SUM + "站");
                    }
                    if ("0".equals(distances.get(2).SUM)) {
                        vh.jizhan3.setText("进站");
                    } else {
                        vh.jizhan3.setText(distances.get(2).SUM + "站");
                    }
                }
            } else {
                vh.num.setText("");
                vh.num2.setText("");
                vh.num3.setText("");
                vh.jizhan.setText("——");
                vh.jizhan2.setText("——");
                vh.jizhan3.setText("——");
            }
            return convertView;
        }
    }

    /**
     * Copied from mmMap in the GETDATA and GETREDATA branches; they are passed on to
     * RoutePlanActivity and DetailRealtimeBusActivity.
     */
    private String startstation;
    private String endstation;
    private String startendtime;

    /**
     * Plain holder for one row's views; getView fills a new one for every row it inflates.
     */
    public static class ViewHolder {
        public TextView bus_station;
        public ImageView bus;
        public View view_1;
        public View view_2;
        public ImageView bus_gone;
        public ImageView iv_bus1;
        public LinearLayout ll_bus;
        public TextView bus_stationnum;
        public RelativeLayout tongzhan;
        public TextView num;
        public TextView num2;
        public TextView num3;
        public TextView jizhan;
        public TextView jizhan2;
        public TextView jizhan3;
        public TextView tvJin;
        public TextView tvChu;
    }

    /**
     * Manual-refresh lock: onFinish sets isRefresh back to true five seconds after the refresh
     * button starts it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isRefresh = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Polling timer: twenty seconds with one-second ticks, and only onFinish acts.
     */
    MyCount myCount = new MyCount(20000, 1000);

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hands the reload to mhandler as FINISH rather than calling getMapData here.
            mhandler.sendEmptyMessage(FINISH);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts each time the screen becomes visible again.
        myCount.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops while the screen is not visible, so no reload is sent in the background.
        myCount.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback runs against the
        // destroyed views; both timers are stopped as well.
        OkGo.getInstance().cancelTag(this);
        myCount.cancel();
        time.cancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled: the returned "stopName" becomes the line number and the
        // data is reloaded for it.
        if (resultCode == 1) {
            linenum = data.getStringExtra("stopName");
            getMapData();
        }
    }
}
