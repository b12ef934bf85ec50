/*
 * Shows one chosen transit route on a map, next to a step-by-step panel of its walking and bus
 * legs. onCreate reads the route and its labels from the launching Intent's extras and draws the
 * route with a route overlay. It then fills one, two or three bus legs in the panel, depending on
 * whether the route has 3, 5 or 7 steps. Tapping a bus leg opens a web page for that line in
 * WebViewBackUpActivity, using the line label shown in the panel. The header collapses or expands
 * the panel, using two boolean fields that onCreate and the toggle listener share.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.baidumap.TransitRouteOverlay;

/**
 * Keeps the map, the overlay's host map and every panel view in fields, because the click
 * listeners created in onCreate read the line-number TextViews later, after onCreate has finished.
 */
public class ExChangeDituActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView planstart,planbuxing_start,planbusstart,planend,planbuslinenum,planbus_stopnum;
    private TextView planbusend,planbuxing_end;
    private TextView plan_num,plan_juli,yincang1_linenum,yincang1_walkdesc,yincang1_start,yincang1_stopnum,yincang1_end;
    private TextView yincang2_linenum,yincang2_walkdesc,yincang2_start,yincang2_stopnum,yincang2_end;
    private LinearLayout yincang_1,yincang_2;
    private LinearLayout ll_businfo,ll_businfo1,ll_businfo2;
    private LinearLayout hide_desc;
    private ImageView back,downorup;
    private ScrollView scroll;
    /**
     * Starts true because the panel begins expanded; the toggle listener flips it together with
     * the arrow icon, so both stay in step.
     */
    private boolean show = true;//判断是否隐藏内容
    /**
     * Set to false only when the route's step count is not 3, 5 or 7; in that case the panel is
     * hidden for good and the header toggle does nothing.
     */
    private boolean flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangeditu);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The route must be in the extras under this key; further down, onCreate reads its steps
        // without a null check.
        TransitRouteLine chooseline = bundle.getParcelable("chooseline");
        String start = bundle.getString("start");
        String end = bundle.getString("end");
        // Plain labels for the header: the plan number is shown as given, and the distance is
        // wrapped with a prefix and a kilometre unit.
        String linum = bundle.getString("line");
        String juli = bundle.getString("juli");
        mMapView = findViewById(R.id.bmapView);
        hide_desc = findViewById(R.id.ll_hide_desc);
        downorup = findViewById(R.id.iv_downorup);
        ll_businfo = findViewById(R.id.ll_businfo);
        ll_businfo1 = findViewById(R.id.ll_businfo1);
        ll_businfo2 = findViewById(R.id.ll_businfo2);
        //乘公交信息点击查询页面
        ll_businfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //乘车线路查询页面
                String linenum = planbuslinenum.getText().toString();
                Log.i("点击线路", "onClick: "+linenum);

                // A title such as "12路" is cut at the last "路" to give "12", which goes into
                // LINENO. A title without that character is sent unchanged.
                if(linenum.contains("路")){
                    String line = linenum.substring(0,linenum.lastIndexOf("路"));
                    Log.i("点击线路", "onClick: "+line);
                    Intent intent1 = new Intent(ExChangeDituActivity.this,WebViewBackUpActivity.class);
                    // Only LINENO changes between requests; the other query parameters are fixed
                    // in the URL for every line.
                    intent1.putExtra("URL","http://203.0.113.1:61383/jzgj/pages/SSGJ/index.html?LINENO="+line+"&hostory=1&top_bottom_status=1&url_type=2&jingdu=113.248548&weidu=35.220963&city_name=焦作市&city_number=1&AA=2#");
                    startActivity(intent1);
                }else{
                    Intent intent2 = new Intent(ExChangeDituActivity.this,WebViewBackUpActivity.class);
                    intent2.putExtra("URL","http://203.0.113.1:61383/jzgj/pages/SSGJ/index.html?LINENO="+linenum+"&hostory=1&top_bottom_status=1&url_type=2&jingdu=113.248548&weidu=35.220963&city_name=焦作市&city_number=1&AA=2#");
                    startActivity(intent2);
                }

            }
        });
        // Same lookup as the first bus leg, but it reads the second leg's line label. That row is
        // only filled and shown for 5- and 7-step routes.
        ll_businfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linenum1 = yincang1_linenum.getText().toString();
                Log.i("点击线路", "onClick: "+linenum1);
                if(linenum1.contains("路")){
                    String line1 = linenum1.substring(0,linenum1.lastIndexOf("路"));
                    Intent intent1 = new Intent(ExChangeDituActivity.this,WebViewBackUpActivity.class);
                    intent1.putExtra("URL","http://203.0.113.1:61383/jzgj/pages/SSGJ/index.html?LINENO="+line1+"&hostory=1&top_bottom_status=1&url_type=2&jingdu=113.248548&weidu=35.220963&city_name=焦作市&city_number=1&AA=2#");
                    startActivity(intent1);
                }else{
                    Intent intent2 = new Intent(ExChangeDituActivity.this,WebViewBackUpActivity.class);
                    intent2.putExtra("URL","http://203.0.113.1:61383/jzgj/pages/SSGJ/index.html?LINENO="+linenum1+"&hostory=1&top_bottom_status=1&url_type=2&jingdu=113.248548&weidu=35.220963&city_name=焦作市&city_number=1&AA=2#");
                    startActivity(intent2);
                }
            }
        });
        // Same lookup for the third bus leg, which is only filled and shown for 7-step routes.
        ll_businfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linenum2 = yincang2_linenum.getText().toString();
                Log.i("点击线路", "onClick: "+linenum2);
                if(linenum2.contains("路")){
                    String line2 = linenum2.substring(0,linenum2.lastIndexOf("路"));
                    Intent intent1 = new Intent(ExChangeDituActivity.this,WebViewBackUpActivity.class);
                    intent1.putExtra("URL","http://203.0.113.1:61383/jzgj/pages/SSGJ/index.html?LINENO="+line2+"&hostory=1&top_bottom_status=1&url_type=2&jingdu=113.248548&weidu=35.220963&city_name=焦作市&city_number=1&AA=2#");
                    startActivity(intent1);
                }else{
                    Intent intent2 = new Intent(ExChangeDituActivity.this,WebViewBackUpActivity.class);
                    intent2.putExtra("URL","http://203.0.113.1:61383/jzgj/pages/SSGJ/index.html?LINENO="+linenum2+"&hostory=1&top_bottom_status=1&url_type=2&jingdu=113.248548&weidu=35.220963&city_name=焦作市&city_number=1&AA=2#");
                    startActivity(intent2);
                }
            }
        });
        // These views are filled right away from the extras. Every view below is filled from the
        // route's steps once the map is set up.
        plan_num = findViewById(R.id.tv_plan_num);
        plan_juli = findViewById(R.id.tv_plan_juli);
        plan_num.setText(linum);
        plan_juli.setText("距离："+juli+"公里");
        scroll = findViewById(R.id.scroll);
        planstart = findViewById(R.id.tv_planstart);
        planbuxing_start = findViewById(R.id.tv_planbuxing_start);
        planbusstart = findViewById(R.id.tv_planbusstart);
        planbuslinenum = findViewById(R.id.tv_planbuslinenum);
        planbus_stopnum = findViewById(R.id.tv_planbus_stopnum);
        planbusend = findViewById(R.id.tv_planbusend);
        yincang_1 = findViewById(R.id.ll_yincang_1);
        yincang1_walkdesc = findViewById(R.id.tv_yincang1_walkdesc);
        yincang1_start = findViewById(R.id.tv_yincang1_start);
        yincang1_linenum = findViewById(R.id.tv_yincang1_linenum);
        yincang1_stopnum = findViewById(R.id.tv_yincang1_stopnum);
        yincang1_end = findViewById(R.id.tv_yincang1_end);
        yincang_2 = findViewById(R.id.ll_yincang_2);
        yincang2_walkdesc = findViewById(R.id.tv_yincang2_walkdesc);
        yincang2_start = findViewById(R.id.tv_yincang2_start);
        yincang2_linenum = findViewById(R.id.tv_yincang2_linenum);
        yincang2_stopnum = findViewById(R.id.tv_yincang2_stopnum);
        yincang2_end = findViewById(R.id.tv_yincang2_end);
        planbuxing_end = findViewById(R.id.tv_planbuxing_end);
        planend = findViewById(R.id.tv_planend);
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        //设置实时路况
        mBaiduMap.setTrafficEnabled(true);
        //地图图层设置为普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 公交路线覆盖物
        TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
        mBaiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(chooseline);
        overlay.addToMap();
        // zoomToSpan fits the whole route first. The fixed zoom of 14 is then applied as a later
        // status update, so that update decides the final zoom level.
        overlay.zoomToSpan();
        //设置地图缩放级别
        MapStatus ms=new MapStatus.Builder().zoom(14).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
        //最终主要的步骤
        List<TransitRouteLine.TransitStep> step = chooseline.getAllStep();
        Log.i("换乘的步骤", "onCreate: "+step.size());

        planstart.setText(start);
        planend.setText(end);
        // For every step, the stop name is taken as the text after the last "到达". For example,
        // "步行300米到达人民广场" gives lastIndexOf + 2 → "人民广场". " 上车" or " 下车" is then appended.
        if (step.size()==3){
            // The "" prefix turns the instruction into a String before it goes to setText.
            planbuxing_start.setText(""+step.get(0).getInstructions());

            Log.i("步行到达的站", "onCreate: "+step.get(0).getInstructions().substring(step.get(0).getInstructions().lastIndexOf("到达")+2));
            planbusstart.setText(step.get(0).getInstructions().substring(step.get(0).getInstructions().lastIndexOf("到达")+2)+"    上车");
            //百度地图数据标准，实际上 step.get(i)的值0,2步行，1,3公交
            Log.i("百度地图数据", "onCreate: "+step.get(1).getVehicleInfo().getPassStationNum()+"111111"+step.get(1).getVehicleInfo().getTitle());
            planbuslinenum.setText(step.get(1).getVehicleInfo().getTitle());
            // The stop count from the vehicle info is shown with a "站" suffix, for example 6 →
            // "6站".
            planbus_stopnum.setText(step.get(1).getVehicleInfo().getPassStationNum()+"站");
            Log.i("公交到达的站", "onCreate: "+step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2));
            planbusend.setText(step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2)+"    下车");
            planbuxing_end.setText(""+step.get(2).getInstructions());
        }else if (step.size()==5){
            planbuxing_start.setText(""+step.get(0).getInstructions());

            Log.i("步行到达的站", "onCreate: "+step.get(0).getInstructions().substring(step.get(0).getInstructions().lastIndexOf("到达")+2));
            planbusstart.setText(step.get(0).getInstructions().substring(step.get(0).getInstructions().lastIndexOf("到达")+2)+"    上车");
            //百度地图数据标准，实际上 step.get(i)的值0,2步行，1,3公交
            Log.i("百度地图数据", "onCreate: "+step.get(1).getVehicleInfo().getPassStationNum()+"111111"+step.get(1).getVehicleInfo().getTitle());
            planbuslinenum.setText(step.get(1).getVehicleInfo().getTitle());
            planbus_stopnum.setText(step.get(1).getVehicleInfo().getPassStationNum()+"站");
            Log.i("公交到达的站", "onCreate: "+step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2));
            planbusend.setText(step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2)+"    下车");

            yincang_1.setVisibility(View.VISIBLE);
            yincang1_walkdesc.setText(""+step.get(2).getInstructions());
            // This substring starts one character after the match, not two, and only looks for the
            // "同站换乘" marker in it. When the marker is found, the boarding stop is the stop where
            // the previous bus leg (step 1) got off.
            if (step.get(2).getInstructions().substring(step.get(2).getInstructions().lastIndexOf("到达")+1).contains("同站换乘")){
                yincang1_start.setText(step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2)+"    上车");
            }else {
                yincang1_start.setText(step.get(2).getInstructions().substring(step.get(2).getInstructions().lastIndexOf("到达")+2)+"    上车");
            }

            // Step 3 is the second bus leg, so its title, stop count and alighting stop fill the
            // first hidden block.
            yincang1_linenum.setText(step.get(3).getVehicleInfo().getTitle());
            yincang1_stopnum.setText(step.get(3).getVehicleInfo().getPassStationNum()+"站");
            yincang1_end.setText(step.get(3).getInstructions().substring(step.get(3).getInstructions().lastIndexOf("到达")+2)+"    下车");
            planbuxing_end.setText(""+step.get(4).getInstructions());
        }else if (step.size()==7){
            planbuxing_start.setText(""+step.get(0).getInstructions());

            Log.i("步行到达的站", "onCreate: "+step.get(0).getInstructions().substring(step.get(0).getInstructions().lastIndexOf("到达")+2));
            planbusstart.setText(step.get(0).getInstructions().substring(step.get(0).getInstructions().lastIndexOf("到达")+2)+"    上车");
            //百度地图数据标准，实际上 step.get(i)的值0,2步行，1,3公交
            Log.i("百度地图数据", "onCreate: "+step.get(1).getVehicleInfo().getPassStationNum()+"111111"+step.get(1).getVehicleInfo().getTitle());
            planbuslinenum.setText(step.get(1).getVehicleInfo().getTitle());
            planbus_stopnum.setText(step.get(1).getVehicleInfo().getPassStationNum()+"站");
            Log.i("公交到达的站", "onCreate: "+step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2));
            planbusend.setText(step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2)+"    下车");

            yincang_1.setVisibility(View.VISIBLE);
            yincang1_walkdesc.setText(""+step.get(2).getInstructions());
            if (step.get(2).getInstructions().substring(step.get(2).getInstructions().lastIndexOf("到达")+1).contains("同站换乘")){
                yincang1_start.setText(step.get(1).getInstructions().substring(step.get(1).getInstructions().lastIndexOf("到达")+2)+"    上车");
            }else {
                yincang1_start.setText(step.get(2).getInstructions().substring(step.get(2).getInstructions().lastIndexOf("到达")+2)+"    上车");
            }

            yincang1_linenum.setText(step.get(3).getVehicleInfo().getTitle());
            yincang1_stopnum.setText(step.get(3).getVehicleInfo().getPassStationNum()+"站");
            yincang1_end.setText(step.get(3).getInstructions().substring(step.get(3).getInstructions().lastIndexOf("到达")+2)+"    下车");

            // Both hidden blocks are made visible here; the first one was already shown a few
            // lines above.
            yincang_1.setVisibility(View.VISIBLE);
            yincang_2.setVisibility(View.VISIBLE);
            yincang2_walkdesc.setText(""+step.get(4).getInstructions());
            // On a same-station transfer, the boarding stop is taken from step 3, otherwise from
            // the text of step 4.
            if (step.get(4).getInstructions().substring(step.get(4).getInstructions().lastIndexOf("到达")+1).contains("同站换乘")){
                yincang2_start.setText(step.get(3).getInstructions().substring(step.get(3).getInstructions().lastIndexOf("到达")+2)+"    上车");
            }else {
                yincang2_start.setText(step.get(4).getInstructions().substring(step.get(4).getInstructions().lastIndexOf("到达")+2)+"    上车");
            }
            // Step 5 is the third bus leg; its title, stop count and alighting stop fill the
            // second hidden block.
            yincang2_linenum.setText(step.get(5).getVehicleInfo().getTitle());
            yincang2_stopnum.setText(step.get(5).getVehicleInfo().getPassStationNum()+"站");
            yincang2_end.setText(step.get(5).getInstructions().substring(step.get(5).getInstructions().lastIndexOf("到达")+2)+"    下车");

            planbuxing_end.setText(""+step.get(6).getInstructions());
        }else {
            // Any other step count leaves the panel unfilled, so it is hidden. Clearing flag stops
            // the header from showing it again.
            scroll.setVisibility(View.GONE);
            flag=false;
        }
        back = findViewById(R.id.ditu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Collapsing hides the panel and shows the up arrow; expanding does the reverse. show
        // records which state the panel is in, so every tap switches to the other state.
        hide_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag){
                    if (show) {
                        scroll.setVisibility(View.GONE);
                        downorup.setBackground(getResources().getDrawable(R.mipmap.sanjiaoup));
                        show=false;
                    } else {
                        scroll.setVisibility(View.VISIBLE);
                        downorup.setBackground(getResources().getDrawable(R.mipmap.sanjiaodown));
                        show=true;
                    }
                }
            }
        });
    }
    /**
     * Adds nothing beyond passing the map to TransitRouteOverlay; onCreate creates the overlay
     * through this subclass.
     */
    private class MyTransitRouteOverlay extends TransitRouteOverlay {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlays are cleared from the map first, and then the MapView gets its onDestroy
        // call. The map object is reached through the view, so this order is kept.
        mBaiduMap.clear();
        mMapView.onDestroy();
    }
}
