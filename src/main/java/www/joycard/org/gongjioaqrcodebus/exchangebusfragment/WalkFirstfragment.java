/*
 * Runs a Baidu transit route search between two coordinates passed in the fragment arguments,
 * using the walk-first policy, and lists the resulting plans. onCreateView reads the arguments,
 * creates the RoutePlanSearch, registers this fragment as its listener and starts the search.
 * onGetTransitRouteResult drops plans that contain certain line types or a long walk, then builds
 * summary rows and posts GETDATA to mHandler. The handler copies those rows into the list that
 * backs the adapter. A tap maps the row back to its original TransitRouteLine through positionnum
 * and opens ExChangeDituActivity.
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

public class WalkFirstfragment  extends Fragment implements OnGetRoutePlanResultListener {

        /**
         * Message code posted by onGetTransitRouteResult and the only one mHandler acts on.
         */
        private static final int GETDATA = 1100;
    private boolean downToReFreshState = false;
    /**
     * Created in onCreateView, then destroyed and set to null in onDestroyView.
     */
    RoutePlanSearch mSearch = null;
    private ListView lv_plan;

    private double startlatitude;
    private double startlongitude;
    private double endlatitude;
    private double endlongitude;
    private String start;
    private String end;
    private LinearLayout loadprogress;
    /**
     * Every route line from the last successful result, unfiltered; positionnum values index into
     * this list, not into the shown rows.
     */
    private List<TransitRouteLine> routelinesList;
    /**
     * The adapter reads this list. It is refilled in place, never reassigned, so the adapter
     * always sees the same object.
     */
    private List<ExBusexchangeinfo> busexchangeinfolists=new ArrayList<>();
    private MyBaseAdapter adapter;
    private RelativeLayout rl_nodata;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if(msg.what==GETDATA) {
                // GETDATA is sent only after busexchangeinfos has been assigned, so the addAll
                // below receives the freshly built row list.
                busexchangeinfolists.clear();
                busexchangeinfolists.addAll(busexchangeinfos);
                // If filtering left no plans, the no-data view is shown instead of an empty list.
                if(busexchangeinfolists.size()>0) {
                    rl_nodata.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                }else {
                    rl_nodata.setVisibility(View.VISIBLE);
                    loadprogress.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }

    };
    /**
     * Rebuilt as a new list for each successful transit result.
     */
    List<ExBusexchangeinfo> busexchangeinfos;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transplan_fragment, null);
        rl_nodata = view.findViewById(R.id.rl_nodata);

        loadprogress = view.findViewById(R.id.ll_loadprogress);
        // Stays visible until a result arrives, or an error hides it.
        loadprogress.setVisibility(View.VISIBLE);
        //设置adapter
        adapter=new MyBaseAdapter();
        lv_plan = view.findViewById(R.id.lv_plan);
        lv_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("点击事件", "onItemClick: "+position);
                // Filtering can drop route lines, so list positions and route indexes differ. If
                // route 0 was filtered out, row 0 carries positionnum 1.
                TransitRouteLine chooseline = routelinesList.get(busexchangeinfolists.get(position).positionnum);
                Intent intent=new Intent(getActivity(), ExChangeDituActivity.class);
                Bundle bundle=new Bundle();
                // putParcelable accepts the line because TransitRouteLine is Parcelable; the other
                // extras carry the row's text and the endpoint names.
                bundle.putParcelable("chooseline",chooseline);
                bundle.putString("line",busexchangeinfolists.get(position).lines);
                bundle.putString("juli",busexchangeinfolists.get(position).juli);
                bundle.putString("start",start);
                bundle.putString("end",end);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The adapter is attached before the search starts, so a later notifyDataSetChanged from
        // the handler refreshes this list.
        lv_plan.setAdapter(adapter);

        // The arguments must be set, or the reads below fail. A missing key yields 0.0 for the
        // coordinates and null for the names.
        Bundle bundle = getArguments();
        startlatitude = bundle.getDouble("startlatitude");
        startlongitude = bundle.getDouble("startlongitude");
        endlatitude = bundle.getDouble("endlatitude");
        endlongitude = bundle.getDouble("endlongitude");
        start = bundle.getString("start");
        end = bundle.getString("end");

        // The listener is registered before searchplans runs, so the result callbacks reach this
        // fragment.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        searchplans();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroyView();
    }

    /**
     * 发起公交换乘检索（少步行优先）
     */
    private void searchplans() {
        // Both ends are plain coordinates; the search is limited to the city held in Commons.city.
        PlanNode stNode = PlanNode.withLocation(new LatLng(startlatitude,startlongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endlatitude, endlongitude));
        TransitRoutePlanOption transitRoutePlanOption=new TransitRoutePlanOption();
        transitRoutePlanOption.mPolicy=TransitRoutePlanOption. TransitPolicy. EBUS_WALK_FIRST;
        transitRoutePlanOption.from(stNode).city(Commons.city).to(enNode);
        mSearch.transitSearch(transitRoutePlanOption);
    }




    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // On failure no GETDATA message is sent, so the list and the no-data view keep their
        // current state; only the spinner is hidden.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            loadprogress.setVisibility(View.GONE);
            CommonUtil.showToast("抱歉，未找到乘车方案",getActivity());
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            routelinesList = result.getRouteLines();
            busexchangeinfos = new ArrayList<>();
            // Counts every route line, filtered or not, so a kept row's positionnum equals its
            // index in routelinesList.
            int i = 0;
            for (TransitRouteLine line : routelinesList) {
                int linedistance = line.getDistance();
                // Converts metres to kilometres and truncates to one decimal: 12345 m gives
                // 12.345, which becomes 12.3.
                double distance = BigDecimal.valueOf((double)linedistance/1000.).setScale(1,BigDecimal.ROUND_DOWN).doubleValue();
                Log.i("千米", "onGetTransitRouteResult: "+linedistance+"----->"+distance);
                // Leftover seconds are dropped. 3725 s gives hour 1 and minute 2, because 3725 %
                // 3600 = 125 and 125 / 60 = 2.
                int time = line.getDuration();    //得到秒
                int hour = time / 3600;
                int minute = (time % 3600) / 60;
                Log.i("时间", "onGetTransitRouteResult: " + hour + "小时" + minute + "分");
                List<TransitRouteLine.TransitStep> allStep = line.getAllStep();
                // flag is set when any vehicle title contains one of four keywords; walkflag is
                // set when a walking segment of at least 500 is found.
                boolean flag = false;
                boolean walkflag = false;
                for (int x = 0; x < allStep.size(); x++) {
                    Log.i("千米", "eeeegetswwww:" + allStep.get(x).getInstructions());
                    // Keeps the text before the first comma, or the whole instruction if it has no
                    // comma.
                    String sub = allStep.get(x).getInstructions().split(",")[0];
                    Log.i("千米", "eeewalks:" + sub.length());
                    String walks;
                    //提取步行里程
                    if (sub.equals("")) {
                    } else {
                        // Strips the first two characters and the last one to isolate the number.
                        // This expects sub to have at least three characters, or substring throws.
                        walks = sub.substring(2, sub.length() - 1);
                        // Segments naming a road, a transfer or a stop are not walking distances
                        // and are skipped.
                        if (walks.contains("路") || walks.contains("换") || walks.contains("站")) {

                        } else {
                            // A string of digits such as 350 matches; text with a decimal point,
                            // such as 1.2, does not, so it is never compared against the limit.
                            Pattern pattern = Pattern.compile("[0-9]*"); //判断字符串是否全部是数字
                            Log.e("tag", "walks:" + walks + "matcher.matches()1:" + pattern.matcher(walks).matches());
                            if (pattern.matcher(walks).matches()) {
                                //如果步行路段不小于500m,则认为是不合理路线过滤掉
                                if (Double.valueOf(walks) >= 500) {
                                    walkflag = true;
                                    break;
                                }
                            }
                        }
                    }

                }


                // Vehicle titles are joined in step order, so lines A then B give "A->B".
                String name = "";
                int allstopcount = 0;
                for (int j = 0; j < allStep.size(); j++) {
                    // Steps that have no vehicle info add neither a title nor a stop count.
                    if (allStep.get(j).getVehicleInfo() != null) {
                        Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allStep.get(j).getVehicleInfo().getTitle());
                        Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allStep.get(j).getVehicleInfo().getPassStationNum());
                        if(allStep.get(j).getVehicleInfo().getTitle().contains("支线")||allStep.get(j).getVehicleInfo().getTitle().contains("区间")||allStep.get(j).getVehicleInfo().getTitle().contains("夜班")||allStep.get(j).getVehicleInfo().getTitle().contains("大站")){
                            flag=true;
                        }
                        if (name.equals("")){
                            name = allStep.get(j).getVehicleInfo().getTitle();
                        }else {
                            name = name + "->" + allStep.get(j).getVehicleInfo().getTitle();
                        }
                        // Total stops passed, summed over every vehicle step of the route.
                        allstopcount = allstopcount + allStep.get(j).getVehicleInfo().getPassStationNum();
                    }
                }
                //过滤掉含支线、区间、夜班、大站线路或步行过长的方案
                if (flag == false && walkflag == false) {
                    ExBusexchangeinfo exBusexchangeinfo = new ExBusexchangeinfo();
                    // With zero hours only minutes are shown, so 45 minutes gives "45分"; otherwise
                    // hours and minutes, as in "1小时2分".
                    if (hour == 0) {
                        exBusexchangeinfo.time = minute + "分";

                    } else {
                        exBusexchangeinfo.time = hour + "小时" + minute + "分";
                    }
                    exBusexchangeinfo.lines = name;
                    // The truncated kilometre value as text, for example "12.3".
                    exBusexchangeinfo.juli = "" + distance;
                    exBusexchangeinfo.stopnum = "" + allstopcount;
                    exBusexchangeinfo.positionnum = i;
                    Log.i("最终显示数据", "onGetTransitRouteResult:----WalkFirst " + exBusexchangeinfo.toString());
                    busexchangeinfos.add(exBusexchangeinfo);
                }
                i++;

            }
            loadprogress.setVisibility(View.GONE);
            // The rows are handed over through the handler, which swaps them into the adapter list
            // and refreshes the view.
            mHandler.sendEmptyMessage(GETDATA);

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
     * Reads busexchangeinfolists directly, so its contents follow whatever the handler last copied
     * in.
     */
    class  MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return  busexchangeinfolists.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns no item object; the click handler reads busexchangeinfolists directly
            // instead of using this.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder=null;
            // New rows are inflated and get a holder stored as the tag; recycled rows reuse the
            // holder from their tag.
            if (null == view) {
                view = View.inflate(getActivity().getApplicationContext(),
                        R.layout.item_plan_list, null);
                holder=new ViewHolder();
                holder.tv_xuhao = (TextView) view.findViewById(R.id.tv_xuhao);
                holder.transline_num = (TextView) view.findViewById(R.id.tv_transline_num);
                holder.transline_time= (TextView) view.findViewById(R.id.tv_transline_time);
                holder.transline_stopnum= (TextView) view.findViewById(R.id.tv_transline_stopnum);
                holder.transline_juli= (TextView) view.findViewById(R.id.tv_transline_juli);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The first row's number uses a different background and text colour from all other
            // rows.
            if(position==0){
                holder.tv_xuhao.setBackground(getResources().getDrawable(R.mipmap.busline_numr));
                holder.tv_xuhao.setTextColor(getResources().getColor(R.color.title_color));
                holder.tv_xuhao.setText((position+1)+"");
            }else {
                holder.tv_xuhao.setBackground(getResources().getDrawable(R.mipmap.busline_num));
                holder.tv_xuhao.setTextColor(getResources().getColor(R.color.line_grey));
                holder.tv_xuhao.setText((position+1)+"");
            }
            holder.transline_num.setText(busexchangeinfolists.get(position).lines);
            holder.transline_time.setText("约 "+busexchangeinfolists.get(position).time);
            holder.transline_stopnum.setText("途径 "+busexchangeinfolists.get(position).stopnum+"站");
            holder.transline_juli.setText("约 "+busexchangeinfolists.get(position).juli+"公里");
            return view;
        }
    }

    /**
     * Holds a row's TextViews so a recycled row needs no further findViewById lookups.
     */
    private static class ViewHolder {
        public TextView tv_xuhao;
        public TextView transline_num;
        public TextView transline_time;
        public TextView transline_stopnum;
        public TextView transline_juli;
    }
}
