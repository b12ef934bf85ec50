/*
 * Shows a list of public-transit plans between two coordinates passed in the fragment arguments,
 * requested from the Baidu route search with its time-first bus policy. onCreateView reads the
 * arguments, registers the fragment as the route listener and starts the search.
 * onGetTransitRouteResult turns each returned route line into a display record, dropping plans
 * with a long walk or an excluded bus type, then posts a message whose handler copies the records
 * into the list the adapter reads. Each record keeps its index in the raw route list, so a tapped
 * row opens the map screen with the matching route line.
 */
package www.joycard.org.gongjioaqrcodebus.exchangebusfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.ExChangeDituActivity;
import www.joycard.org.gongjioaqrcodebus.bean.ExBusexchangeinfo;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

/**
 * Registered as the route-plan listener of its own search object; only the transit callback does
 * any work, the other result callbacks are empty.
 */
public class TimeFirstfragment extends Fragment implements OnGetRoutePlanResultListener {


    private boolean downToReFreshState = false;
    private ListView lv_plan;
    private LinearLayout loadprogress;
    RoutePlanSearch mSearch = null;
    /**
     * Every route line of the last successful result, unfiltered; rows find their line here
     * through positionnum.
     */
    private List<TransitRouteLine> routelinesList;
    private double startlatitude;
    private double startlongitude;
    private double endlatitude;
    private double endlongitude;
    /**
     * Message code that asks the handler to publish freshly built records.
     */
    private static final int GETDATA = 1100;
    private MyBaseAdapter adapter;

    private RelativeLayout rl_nodata;

    private String start;
    private String end;
    /**
     * Records built by the latest transit result; the handler copies them into the displayed list.
     */
    List<ExBusexchangeinfo> busexchangeinfos;
    /**
     * Backing list of the adapter; the same instance is kept for the fragment's life and only its
     * contents change, in the handler.
     */
    private List<ExBusexchangeinfo> busexchangeinfolists = new ArrayList<ExBusexchangeinfo>();
    /**
     * Created without a Looper argument, so it runs messages on the looper of the thread that
     * creates the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                // Clearing before adding replaces the previous plans instead of appending to them.
                busexchangeinfolists.clear();
                busexchangeinfolists.addAll(busexchangeinfos);
                // With no plans left after filtering, the no-data view replaces the list.
                if (busexchangeinfolists.size() > 0) {

                    rl_nodata.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                } else {

                    rl_nodata.setVisibility(View.VISIBLE);
                    loadprogress.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters are not applied from a
        // container.
        View v = inflater.inflate(R.layout.transplan_fragment, null);

        rl_nodata = (RelativeLayout) v.findViewById(R.id.rl_nodata);
        loadprogress = (LinearLayout) v.findViewById(R.id.ll_loadprogress);
        // The progress bar stays visible until a transit result or an error arrives.
        loadprogress.setVisibility(View.VISIBLE);
        adapter = new MyBaseAdapter();
        lv_plan = (ListView) v.findViewById(R.id.lv_plan);
        lv_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("点击事件", "onItemClick: " + position);
                Log.i("点击事件", "onItemClick: " + busexchangeinfolists.get(position).positionnum);
                //取出所选的路线
                TransitRouteLine line = routelinesList.get(busexchangeinfolists.get(position).positionnum);
                Intent intent = new Intent(getActivity(), ExChangeDituActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("chooseline", line);
                bundle.putString("line", busexchangeinfolists.get(position).lines);
                bundle.putString("juli", busexchangeinfolists.get(position).juli);
                bundle.putString("start", start);
                bundle.putString("end", end);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        lv_plan.setAdapter(adapter);
        // The fragment needs an arguments bundle with the four coordinates and the start and end
        // names; getDouble gives 0 for a missing coordinate.
        Bundle bundle = getArguments();

        startlatitude = bundle.getDouble("startlatitude");
        startlongitude = bundle.getDouble("startlongitude");
        endlatitude = bundle.getDouble("endlatitude");
        endlongitude = bundle.getDouble("endlongitude");
        start = bundle.getString("start");
        end = bundle.getString("end");
        // A new search object on each view creation, paired with destroy in onDestroyView.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        // The search starts only after the listener is set, so its result comes back here.
        searchplans();
        return v;

    }

    @Override
    public void onDestroyView() {
        if (mSearch != null) {
            // Releases the search when the view goes; a later onCreateView creates a new one and
            // searches again.
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroyView();
    }

    //添加查询条件
    private void searchplans() {
        //定义开始点和结束点坐标
        PlanNode from = PlanNode.withLocation(new LatLng(startlatitude, startlongitude));
        PlanNode to = PlanNode.withLocation(new LatLng(endlatitude, endlongitude));
        TransitRoutePlanOption mTransitRoutePlanOption = new TransitRoutePlanOption();
        // Time-first policy; the filtering below also removes bus types not wanted in this list.
        mTransitRoutePlanOption.mPolicy = TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST;

        // The city name comes from Commons.city.
        mTransitRoutePlanOption.from(from).city(Commons.city).to(to);
        mSearch.transitSearch(mTransitRoutePlanOption);

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // On failure the progress bar is hidden and a toast shown, but the list and the no-data
        // view keep their previous state.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            loadprogress.setVisibility(View.GONE);
            CommonUtil.showToast("抱歉，未找到乘车方案", getActivity());
        } else {
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {

                loadprogress.setVisibility(View.GONE);
                CommonUtil.showToast("抱歉，未找到乘车方案", getActivity());
            } else {

                routelinesList = result.getRouteLines();
                busexchangeinfos = new ArrayList<ExBusexchangeinfo>();
                // Counts every route line, kept or dropped, so it stays equal to the index in
                // routelinesList.
                int position = 0;
                for (TransitRouteLine routeline : routelinesList) {
                    int distance = routeline.getDistance();
                    // Metres to kilometres cut down to one decimal: 12345 m gives 12.345, which
                    // ROUND_DOWN turns into 12.3.
                    double pi = distance / 1000.0;
                    BigDecimal b = BigDecimal.valueOf(pi);
                    double dd = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                    Log.i("千米", "onGetTransitRouteResult: " + distance + "----->" + dd);
                    int duration = routeline.getDuration();
                    // Seconds split into hours and leftover minutes: 3900 s gives 1 hour and 5
                    // minutes; leftover seconds are dropped.
                    int hour = duration / 3600;
                    int mi = (duration % 3600 / 60);

                    Log.i("时间", "onGetTransitRouteResult: " + hour + "小时" + mi + "分");

                    List<TransitRouteLine.TransitStep> allStep = routeline.getAllStep();
                    //步行距离不小于500时不插入该条方案
                    boolean flag = false;
                    for (int i = 0; i < allStep.size(); i++) {
                        Log.i("千米", "eeeegetswwww11111:" + allStep.get(i).getInstructions());
                        String str = allStep.get(i).getInstructions();
                        // Only the text before the first comma of each step instruction is
                        // examined.
                        String[] splits = str.split(",");
                        String walks = splits[0];
                        Log.i("千米", "eeewalks:" + walks.length());
                        if (!walks.equals("")) {
                            // Strips the first two characters and the last one, leaving the middle
                            // of the phrase, such as a walk length.
                            walks = walks.substring(2, walks.length() - 1);
                            // Texts that mention a road, a transfer or a stop are not walk lengths
                            // and are skipped.
                            if (!walks.contains("路") && !walks.contains("换") && !walks.contains("站")) {
                                // Only all-digit text is parsed as metres.
                                Pattern pattern = Pattern.compile("[0-9]*");
                                Log.e("tag", "walks:" + walks + "matcher.matches()2:" + pattern.matcher(walks).matches());
                                if (pattern.matcher(walks).matches()) {
                                    double mywalks = Double.valueOf(walks);
                                    // A single walking step of 500 m or more drops the whole plan,
                                    // and the scan stops at the first such step.
                                    if (mywalks >= 500) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    //时间优先不显示区间车，夜班车，支线，大站车
                    String lines = "";
                    int stopnum = 0;
                    // Runs even when the walk check already dropped the plan.
                    for (int i = 0; i < allStep.size(); i++) {
                        // Only steps that ride a vehicle have vehicle info; walking steps add
                        // nothing to the line text or stop count.
                        if (allStep.get(i).getVehicleInfo() != null) {
                            Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allStep.get(i).getVehicleInfo().getTitle());
                            Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allStep.get(i).getVehicleInfo().getPassStationNum());
                            // A vehicle title naming a branch, short-turn, night or express
                            // service drops the plan.
                            if (allStep.get(i).getVehicleInfo().getTitle().contains("支线")
                                    || allStep.get(i).getVehicleInfo().getTitle().contains("区间")
                                    || allStep.get(i).getVehicleInfo().getTitle().contains("夜班")
                                    || allStep.get(i).getVehicleInfo().getTitle().contains("大站")) {
                                flag = true;
                            }
                            // Titles are joined in ride order, so two rides give "A->B".
                            if ("".equals(lines)) {
                                lines = allStep.get(i).getVehicleInfo().getTitle();
                            } else {
                                lines = lines + "->" + allStep.get(i).getVehicleInfo().getTitle();
                            }
                            // Stop count is the sum of the stations passed on every ride.
                            stopnum += allStep.get(i).getVehicleInfo().getPassStationNum();
                        }

                    }
                    ExBusexchangeinfo exBusexchangeinfo = new ExBusexchangeinfo();
                    if (!flag) {
                        // The hour part is left out under one hour: 1500 s shows as 25 minutes
                        // only.
                        if (hour == 0) {
                            exBusexchangeinfo.time = mi + "分";
                        } else {
                            exBusexchangeinfo.time = hour + "小时" + mi + "分";
                        }
                        exBusexchangeinfo.lines = lines;
                        exBusexchangeinfo.juli = dd + "";
                        exBusexchangeinfo.stopnum = stopnum + "";
                        exBusexchangeinfo.positionnum = position;
                        Log.i("最终显示数据", "onGetTransitRouteResult:----TimeFirst " + exBusexchangeinfo.toString());
                        busexchangeinfos.add(exBusexchangeinfo);
                    }
                    // Incremented for dropped plans too, keeping positionnum aligned with
                    // routelinesList.
                    position++;
                }

                loadprogress.setVisibility(View.GONE);
                // Publishing goes through the handler, which swaps the records into the adapter's
                // list and refreshes it.
                mHandler.sendEmptyMessage(GETDATA);
            }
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

    /**
     * Draws each record of busexchangeinfolists as a plan row.
     */
    class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return busexchangeinfolists.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read busexchangeinfolists directly, so getItem is not needed and returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag instead of looking up their views
            // again.
            if (convertView == null) {
                convertView = View.inflate(getActivity().getApplicationContext(), R.layout.item_plan_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_xuhao = (TextView) convertView.findViewById(R.id.tv_xuhao);
                viewHolder.transline_num = (TextView) convertView.findViewById(R.id.tv_transline_num);
                viewHolder.transline_time = (TextView) convertView.findViewById(R.id.tv_transline_time);
                viewHolder.transline_stopnum = (TextView) convertView.findViewById(R.id.tv_transline_stopnum);
                viewHolder.transline_juli = (TextView) convertView.findViewById(R.id.tv_transline_juli);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The first row gets a highlighted number badge and colour; every other row gets the
            // grey style, which also resets recycled rows.
            if (position == 0) {
                viewHolder.tv_xuhao.setBackground(getResources().getDrawable(R.mipmap.busline_numr));
                viewHolder.tv_xuhao.setTextColor(getResources().getColor(R.color.title_color));
                viewHolder.tv_xuhao.setText((position + 1) + "");
            } else {
                viewHolder.tv_xuhao.setBackground(getResources().getDrawable(R.mipmap.busline_num));
                viewHolder.tv_xuhao.setTextColor(getResources().getColor(R.color.line_grey));
                viewHolder.tv_xuhao.setText((position + 1) + "");
            }

            viewHolder.transline_num.setText(busexchangeinfolists.get(position).lines);
            // Time, stop count and distance are wrapped in fixed text around the values built in
            // onGetTransitRouteResult.
            viewHolder.transline_time.setText("约 " + busexchangeinfolists.get(position).time);
            viewHolder.transline_stopnum.setText("途径 " + busexchangeinfolists.get(position).stopnum + "站");
            viewHolder.transline_juli.setText("约 " + busexchangeinfolists.get(position).juli + "公里");
            return convertView;
        }

    }

    /**
     * Caches the five text views of one row, stored as that row's tag.
     */
    private static class ViewHolder {
        public TextView transline_num;

        public TextView tv_xuhao;
        public TextView transline_time;
        public TextView transline_stopnum;
        public TextView transline_juli;
    }

}
