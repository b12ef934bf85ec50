/*
 * Shows a list of bus transfer plans between two points, fetched from Baidu Map's transit route
 * search with the EBUS_TRANSFER_FIRST policy. onCreateView reads the start and end coordinates and
 * names from the fragment arguments and starts the search. The search calls back
 * onGetTransitRouteResult, which drops routes with long walks or with certain line types and turns
 * the rest into display rows. Those rows reach the list through a Handler message that swaps them
 * into the adapter's backing list. Tapping a row opens a map screen with the matching route line,
 * looked up by its index in the full search result.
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

/*
换乘优先页面*/

public class ExchangFirstfragment extends Fragment implements OnGetRoutePlanResultListener
{
    private boolean downToReFreshState = false;
    private ListView lv_plan;
    private MyBaseAdapter adapter;
    /**
     * Holds every route from the last successful search, including the filtered-out ones; each
     * row's positionnum indexes into this list.
     */
    private List<TransitRouteLine> routelinesList;
    /**
     * Created in onCreateView and destroyed and nulled in onDestroyView, so it only exists while
     * the view does.
     */
    RoutePlanSearch mSearch = null;
    private double startlatitude,startlongitude,endlatitude,endlongitude;
    private  String start,end;
    private RelativeLayout rl_nodata;
    private LinearLayout loadprogress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       View  view = inflater.inflate(R.layout.transplan_fragment, null);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);//判断是否有数据的显示
        loadprogress = (LinearLayout) view. findViewById(R.id.ll_loadprogress);//显示正在加载进度条
        // Visible from the start until a search result arrives; both the error and the success
        // branch of the transit callback hide it.
        loadprogress.setVisibility(View.VISIBLE);

        adapter = new MyBaseAdapter();
       lv_plan = (ListView) view.findViewById(R.id.lv_plan);

        lv_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("点击事件", "onItemClick: "+position);
                // A row position is not a route index, because filtered routes leave no row;
                // positionnum maps the row back to its route in routelinesList.
                TransitRouteLine chooseline = routelinesList.get(busexchangeinfolists.get(position).positionnum);
                Intent intent = new Intent(getActivity(),ExChangeDituActivity.class);
                Bundle bundle =new Bundle();
                bundle.putParcelable("chooseline", chooseline);
                bundle.putString("line",busexchangeinfolists.get(position).lines);
                bundle.putString("juli",busexchangeinfolists.get(position).juli);
                bundle.putString("start",start);
                bundle.putString("end",end);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        lv_plan.setAdapter(adapter);

        // The fragment must be created with arguments; a missing coordinate key reads as 0.0 from
        // the Bundle.
        Bundle bundle = getArguments();
        startlatitude=bundle.getDouble("startlatitude");
        startlongitude=bundle.getDouble("startlongitude");
        endlatitude=bundle.getDouble("endlatitude");
        endlongitude=bundle.getDouble("endlongitude");
        start=bundle.getString("start");
        end=bundle.getString("end");
        mSearch = RoutePlanSearch.newInstance();
        // The listener is registered before searchplans runs, so the async result is delivered to
        // this fragment's callbacks.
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

    private void searchplans() {

        // 百度地图搜索transplan
        PlanNode stNode = PlanNode.withLocation(new LatLng(startlatitude,startlongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endlatitude,endlongitude));
        TransitRoutePlanOption transitOption = new TransitRoutePlanOption();
        // The city comes from the shared Commons.city value, so the search runs in whatever city
        // is currently set there.
        transitOption.mPolicy = TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST;
        transitOption.from(stNode).city(Commons.city).to(enNode);
        mSearch.transitSearch(transitOption);
    }

    /**
     * 自定义Adapter
     */
    class MyBaseAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Counts the displayed list, which is empty until the Handler fills it, so the list
            // shows no rows while loading.
            return busexchangeinfolists.size();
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
            ViewHolder vh;
            // Reuses a recycled row view and its cached ViewHolder when one is offered, inflating
            // only when none exists.
            if (convertView == null) {
                convertView = View.inflate(getActivity()
                        .getApplicationContext(), R.layout.item_plan_list, null);
                vh = new ViewHolder();
                vh.tv_xuhao=(TextView) convertView.findViewById(R.id.tv_xuhao);
                vh.transline_num = (TextView) convertView.findViewById(R.id.tv_transline_num);
                vh.transline_time = (TextView) convertView.findViewById(R.id.tv_transline_time);
                vh.transline_stopnum = (TextView) convertView.findViewById(R.id.tv_transline_stopnum);
                vh.transline_juli = (TextView) convertView.findViewById(R.id.tv_transline_juli);
                convertView.setTag(vh);
            } else {

                vh = (ViewHolder) convertView.getTag();

            }
            //第一名显示不同的图片
            if(position==0){
                // The top-ranked row gets its own badge and colour. Because row views are
                // recycled, both branches set background, colour and number so a reused view never
                // keeps the other style.
                vh.tv_xuhao.setBackground(getResources().getDrawable(R.mipmap.busline_numr));
                vh.tv_xuhao.setTextColor(getResources().getColor(R.color.title_color));
                vh.tv_xuhao.setText((position+1)+"");

            }else {
                vh.tv_xuhao.setBackground(getResources().getDrawable(R.mipmap.busline_num));
                vh.tv_xuhao.setTextColor(getResources().getColor(R.color.line_grey));
                vh.tv_xuhao.setText((position+1)+"");
            }


            vh.transline_num.setText(busexchangeinfolists.get(position).lines);
            vh.transline_time.setText("约 "+busexchangeinfolists.get(position).time);
            vh.transline_stopnum.setText("途径 "+busexchangeinfolists.get(position).stopnum+"站");
            vh.transline_juli.setText("约 "+busexchangeinfolists.get(position).juli+"公里");

            return convertView;
        }

    }

    private static class ViewHolder
    {
        public TextView tv_xuhao,transline_num, transline_time,transline_stopnum,transline_juli;
    }


    /**
     * busexchangeinfos is rebuilt in each transit callback, while busexchangeinfolists is the
     * adapter's list and only changes inside handleMessage.
     */
    List<ExBusexchangeinfo> busexchangeinfos;
    private List<ExBusexchangeinfo> busexchangeinfolists = new ArrayList<>();
    private static final int GETDATA=1100;
    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed the
     * fragment.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==GETDATA){
                // Clearing before addAll replaces the old rows instead of appending a second
                // search's results.
                busexchangeinfolists.clear();
                busexchangeinfolists.addAll(busexchangeinfos);
                // An empty list here means every returned route was filtered out, so the no-data
                // view is shown instead.
                if(busexchangeinfolists.size()>0){
                    rl_nodata.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                }else {
                    rl_nodata.setVisibility(View.VISIBLE);
                    loadprogress.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

        };
    };

    /**
     * The fragment only issues transit searches, so this and the other non-transit callbacks are
     * left empty.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        // On a null or failed result, the spinner is hidden and a toast is shown, and the
        // displayed list is left as it was.
        if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {

                loadprogress.setVisibility(View.GONE);
                CommonUtil.showToast("抱歉，未找到乘车方案", getActivity());

                return;
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

                routelinesList = transitRouteResult.getRouteLines();
                busexchangeinfos = new ArrayList<>();
                int positionnum = 0;


                for (TransitRouteLine line : routelinesList) {
                    int juli = line.getDistance();
                    // Converts metres to kilometres with rounding mode 1 (ROUND_DOWN), e.g. 2567 m
                    // becomes 2.5, not 2.6.
                    BigDecimal bjuli= BigDecimal.valueOf((double)juli/1000).setScale(1,1);
                    Log.i("千米", "onGetTransitRouteResult1111: "+juli+"----->"+bjuli.doubleValue());
                    int time = line.getDuration();
                    // Duration is in seconds: 3725 gives hour 1 and minute 2, while 1500 gives
                    // hour 0 and minute 25.
                    int hour=time/3600;
                    int minute=(time%3600)/60;
                    Log.i("时间", "onGetTransitRouteResult: "+hour+"小时"+minute+"分");
                    List<TransitRouteLine.TransitStep> allstep = line.getAllStep();
                    // 步行距离不少于500米的方案不显示
                    boolean boo = false;
                    // boo marks the route for exclusion; this walking check and the line-type
                    // check below can both set it, and nothing resets it within a route.
                    for(int i =0;i<allstep.size();i++) {
                        Log.i("千米", "getInstructionswwwwwww:" + allstep.get(i).getInstructions());
                        String str = allstep.get(i).getInstructions();
                        // Only the text before the first comma of each step instruction is
                        // examined.
                        String []walks=str.split(",");

                        Log.i("千米", "eeewalks:" + walks[0].length());
                        if(!walks[0].equals("")) {
                            // Strips the first two characters and the last one, so a piece like
                            // "步行620米" leaves "620".
                            String walk = walks[0].substring(2, walks[0].length() - 1);
                            // Pieces that mention a road, a transfer or a stop fall into the empty
                            // branch and are ignored.
                            if(walk.contains("路")||walk.contains("换")||walk.contains("站"));
                            else {
                                Pattern pattern = Pattern.compile("[0-9]*");
                                Log.e("tag", "walks:"+walk + "matcher.matches()3:" + pattern.matcher(walk).matches());
                                // Only an all-digit remainder of 500 or more excludes the route;
                                // one such step is enough, so the loop stops.
                                if (pattern.matcher(walk).matches()&&Double.valueOf(walk) >=500) {
                                    boo = true;
                                    break;
                                }
                            }
                        }

                    }



                    String lines = "";
                    int stopnum = 0;




                    // The second pass looks only at steps with vehicle info, i.e. the ride legs,
                    // to build the line names and stop count.
                    for (int i = 0; i < allstep.size(); i++) {

                        if (allstep.get(i).getVehicleInfo() != null) {
                            Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allstep.get(i).getVehicleInfo().getTitle());
                            Log.i("解析公交换乘数据", "onGetTransitRouteResult: " + allstep.get(i).getVehicleInfo().getPassStationNum());
                            // 支线、区间、夜班、大站线路的方案不显示
                            if(allstep.get(i).getVehicleInfo().getTitle().contains("支线")||allstep.get(i).getVehicleInfo().getTitle().contains("区间")
                                    ||allstep.get(i).getVehicleInfo().getTitle().contains("夜班")||allstep.get(i).getVehicleInfo().getTitle().contains("大站")
                                    )
                                boo=true;



                           // Joins line titles in ride order with "->", e.g. titles "1路" then "5路"
                           // give "1路->5路".
                           if("".equals(lines)) {
                               lines +=allstep.get(i).getVehicleInfo().getTitle();
                           }else
                            lines += "->"+allstep.get(i).getVehicleInfo().getTitle();




                            // The stop count is the sum of passed stations over all ride legs of
                            // the route.
                            stopnum += allstep.get(i).getVehicleInfo().getPassStationNum();

                        }


                    }

                    ExBusexchangeinfo busline = new ExBusexchangeinfo();
                    // An excluded route gets no row, but it still consumes a route index below.
                    if (boo == false) {

                        // When the ride takes under an hour, the hour part is left out, e.g.
                        // "25分".
                        if(hour==0){
                            busline.time = minute + "分";
                        }else
                            busline.time = hour + "小时" + minute + "分";
                        busline.lines = lines;
                        busline.juli = bjuli.doubleValue() + "";
                        busline.stopnum = stopnum + "";
                        busline.positionnum=positionnum;
                        Log.i("最终显示数据", "onGetTransitRouteResult:----exchangeFirst " + busline.toString());
                        busexchangeinfos.add(busline);


                    }
                    // Incremented for every route, kept or not, so it always equals the route's
                    // index in routelinesList; if route 0 is excluded, the first row carries
                    // positionnum 1.
                    positionnum++;
                }

                loadprogress.setVisibility(View.GONE);
                // The finished rows are handed over by message, so the adapter's list and the
                // visibility changes are applied in handleMessage.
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
}
