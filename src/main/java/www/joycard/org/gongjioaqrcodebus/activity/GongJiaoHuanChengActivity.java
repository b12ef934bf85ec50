/*
 * Lets the user pick a start and an end place, each through its own picker screen started for a
 * result, then runs a Baidu transit route search between their coordinates in the city held by
 * Commons.city. onActivityResult stores the picked names and coordinates in fields, and onResume
 * and searchline copy them onto the two labels. The search answers asynchronously through the
 * route listener callbacks. Each returned route becomes a Busexchangeinfo holding its duration
 * text, its joined line titles and its numbered step instructions, and the whole list is handed to
 * TransferPlanActivity. The search object is created in onCreate and released in onDestroy.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.Busexchangeinfo;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

public class GongJiaoHuanChengActivity extends FragmentActivity implements View.OnClickListener, OnGetRoutePlanResultListener {
    private ImageView huanchengchaxuan;
    private ImageView exchange;
    private Button serch;
    /**
     * Name and coordinates of the start place, filled from a picker result with result code 1000;
     * the coordinates stay 0 until then.
     */
    private String startplace;
    private double startlatitude;
    private double startlongitude;
    /**
     * Name and coordinates of the end place, filled from a picker result with result code 1001.
     */
    private String endtplace;
    private double endlatitude;
    private double endlongitude;
    private TextView start;
    private TextView end;
    /**
     * Rebuilt on each successful transit result, with one entry per returned route.
     */
    ArrayList<Busexchangeinfo> busexchangeinfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongjiaohuancheng);
        initView();
        initListener();
        // The listener must be registered before any search, since results come back only through
        // this activity's callbacks.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
    }

    private void initView() {
        huanchengchaxuan = (ImageView) findViewById(R.id.huanchengchaxuan);
        exchange = (ImageView) findViewById(R.id.iv_exchange);
        serch = (Button) findViewById(R.id.serch);
        start = (TextView) findViewById(R.id.tv_start);
        end = (TextView) findViewById(R.id.tv_end);

    }

    private void initListener() {
        huanchengchaxuan.setOnClickListener(this);
        serch.setOnClickListener(this);
        start.setOnClickListener(this);
        end.setOnClickListener(this);
        exchange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huanchengchaxuan:
                finish();
                break;
            case R.id.iv_exchange:
                exchangesearchline();
                break;
            case R.id.serch:
                searchline();
                break;

            case R.id.tv_start://起点

                // Request codes 100 and 101 are passed here, but onActivityResult tells the two
                // pickers apart by result code alone.
                startActivityForResult(new Intent(GongJiaoHuanChengActivity.this, SuggestStartActivity.class), 100);
                break;
            case R.id.tv_end:
                startActivityForResult(new Intent(GongJiaoHuanChengActivity.this, SuggestEndActivity.class), 101);
                break;
        }
    }

    /**
     * Swaps the start and end names and coordinates, after checking that both labels hold text,
     * and shows the swapped names on the labels.
     */
    private void exchangesearchline() {
        if (start.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入开始位置", GongJiaoHuanChengActivity.this);
            return;
        }
        if (end.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入结束位置", GongJiaoHuanChengActivity.this);
            return;
        }
        String temp = startplace;
        startplace = endtplace;
        endtplace = temp;
        start.setText(startplace);
        end.setText(endtplace);
        // Latitude and longitude move as a pair, so each end keeps a matching point.
        double latitudetemp = startlatitude;
        double longitudetemp = startlongitude;
        startlatitude = endlatitude;
        startlongitude = endlongitude;
        endlatitude = latitudetemp;
        endlongitude = longitudetemp;

        PlanNode startlocal = PlanNode.withLocation(new LatLng(startlatitude, startlongitude));
        PlanNode endlocal = PlanNode.withLocation(new LatLng(endlatitude, endlongitude));
    }

    /**
     * Both labels must be non-empty; otherwise a toast asks for the missing place and no search is
     * made.
     */
    private void searchline() {
        if (start.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入开始位置", GongJiaoHuanChengActivity.this);
            return;
        }
        if (end.getText().toString().isEmpty()) {
            CommonUtil.showToast("请输入结束位置", GongJiaoHuanChengActivity.this);
            return;
        }
        // The labels are reset from the stored fields, so the search uses the names and
        // coordinates last set by a picker or a swap.
        start.setText(startplace);
        end.setText(endtplace);

        PlanNode startlocal = PlanNode.withLocation(new LatLng(startlatitude, startlongitude));
        PlanNode endlocal = PlanNode.withLocation(new LatLng(endlatitude, endlongitude));
        // The search runs asynchronously, and its outcome arrives in onGetTransitRouteResult.
        mSearch.transitSearch((new TransitRoutePlanOption()).from(startlocal).city(Commons.city).to(endlocal));

    }


    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        // A null result or any error code ends with a "no plan found" toast and opens no new
        // screen.
        if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            CommonUtil.showToast("抱歉，未找到乘车方案", GongJiaoHuanChengActivity.this);
            return;
        }
        if (transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            CommonUtil.showToast("抱歉，未找到乘车方案", GongJiaoHuanChengActivity.this);
        } else {
            List<TransitRouteLine> routeLines = transitRouteResult.getRouteLines();
            // A new list replaces the old one, so each search hands a fresh list to the next
            // screen.
            busexchangeinfos=new ArrayList<>();
            for (TransitRouteLine routeLine : routeLines) {
                // Duration is split into whole hours and leftover minutes, and the seconds are
                // dropped: 3725 gives 3725/3600 = 1 hour, and 3725%3600 = 125, so 125/60 = 2
                // minutes, shown as 1小时2分.
                int duration = routeLine.getDuration();
                int hour=duration/3600;
                int minute=duration%3600/60;
                Log.i("时间", "onGetTransitRouteResult: "+hour+"小时"+minute+"分");
                List<TransitRouteLine.TransitStep> allStep = routeLine.getAllStep();
                String lines="";
                String desc="";
                for (int i = 0; i < allStep.size(); i++) {
                    // Only steps that carry vehicle info add to the line titles, and the titles
                    // are joined with "-": two such steps titled A and B give A-B.
                    if(allStep.get(i).getVehicleInfo()!=null){
                            Log.i("解析公交换乘数据", "onGetTransitRouteResult: "+allStep.get(i).getVehicleInfo().getTitle() );
                            if("".equals(lines)){
                                lines=allStep.get(i).getVehicleInfo().getTitle();
                            }else {
                                lines=lines+"-"+allStep.get(i).getVehicleInfo().getTitle();
                            }
                    }

                    // Every step, with or without a vehicle, adds a numbered instruction. A
                    // newline follows each one except the last, so three steps read 1、…, 2、…, 3、…
                    // on separate lines with no trailing break.
                    if(i<allStep.size()-1){
                        desc=desc+(i+1)+"、"+allStep.get(i).getInstructions()+"\n";
                    }else {
                        desc=desc+(i+1)+"、"+allStep.get(i).getInstructions();
                    }
                }
                Busexchangeinfo busexchangeinfo=new Busexchangeinfo();
                busexchangeinfo.time=hour+"小时"+minute+"分";
                busexchangeinfo.lines=lines;
                busexchangeinfo.desc=desc;
                Log.i("最终显示数据", "onGetTransitRouteResult: "+busexchangeinfo.toString());
                busexchangeinfos.add(busexchangeinfo);
            }
            // The list goes to TransferPlanActivity under the key "data"; if no routes came back,
            // the screen still opens with an empty list.
            Intent intent=new Intent(GongJiaoHuanChengActivity.this,TransferPlanActivity.class);
            intent.putExtra("data",busexchangeinfos);
            startActivity(intent);
        }
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    RoutePlanSearch mSearch = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search object created in onCreate.
        mSearch.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers are told apart only by result code: 1000 sets the start place and 1001 the end
        // place, and a missing coordinate extra defaults to 0.
        if (resultCode == 1000) {
            Log.i("开始位置", "onActivityResult: " + data.getStringExtra("placename"));
            Log.i("开始位置", "onActivityResult: " + data.getDoubleExtra("latitude", 0));
            Log.i("开始位置", "onActivityResult: " + data.getDoubleExtra("longitude", 0));
            startplace = data.getStringExtra("placename");
            startlatitude = data.getDoubleExtra("latitude", 0);
            startlongitude = data.getDoubleExtra("longitude", 0);
        }
        if (resultCode == 1001) {
            Log.i("结束位置", "onActivityResult: " + data.getStringExtra("placename"));
            Log.i("结束位置", "onActivityResult: " + data.getDoubleExtra("latitude", 0));
            Log.i("结束位置", "onActivityResult: " + data.getDoubleExtra("longitude", 0));
            endtplace = data.getStringExtra("placename");
            endlatitude = data.getDoubleExtra("latitude", 0);
            endlongitude = data.getDoubleExtra("longitude", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so the labels show a place that was just picked.
        start.setText(startplace);
        end.setText(endtplace);
    }

    @Override
    public Resources getResources() {
        // Resets the resources to a default configuration on every call, so system settings such
        // as font scale do not change how this screen's resources resolve.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
}
