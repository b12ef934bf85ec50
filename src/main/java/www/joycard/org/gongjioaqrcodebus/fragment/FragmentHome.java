/*
 * Builds the home screen: a news ListView whose header holds an ad banner, a search bar, a help
 * icon and a grid of function shortcuts. onCreateView wires the header, rebuilds the shortcut list
 * from storage or from the built-in names, then starts the news request, the banner request and
 * Baidu location. Network callbacks hand results either straight to the banner or through the
 * handler field, which updates NewsInfoLists and refreshes the list adapter. A "notify" broadcast,
 * registered in onCreate and unregistered in onDestroy, reloads the shortcut grid. onStart and
 * onStop pause and resume the banner, pending requests and location updates.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blog.www.guideview.Guide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreActivity;
import www.joycard.org.gongjioaqrcodebus.activity.UseGuideActivity;
import www.joycard.org.gongjioaqrcodebus.activity.WebActivity;
import www.joycard.org.gongjioaqrcodebus.adapter.FunctionEditAdapter;
import www.joycard.org.gongjioaqrcodebus.auto.AutoScrollLoopViewPager;
import www.joycard.org.gongjioaqrcodebus.bean.NewsinfoBean;
import www.joycard.org.gongjioaqrcodebus.utils.ActivityUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.StataticKey;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.DragGridView;

/**
 * 首页
 */
public class FragmentHome extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    Activity activity;
    private MyBaseAdapter adapter;
    private ListView lv_zixun;
    SharedPreferences user_data;
    private boolean kaiTongQRState = false;
    private ImageView iv_help;
    private LinearLayout ly_search;
    private DragGridView dragGridView;
    /**
     * Every selectable function as a map with item_image, item_text and tag keys, where tag is the
     * index into images and names.
     */
    private List<HashMap<String, Object>> dataSourceRuleList = new ArrayList<>();
    /**
     * Backs MyBaseAdapter; the handler replaces, appends to or clears it before notifying the
     * adapter.
     */
    private List<NewsinfoBean.DataBean> NewsInfoLists = new ArrayList<>();
    private MyReceiver myReceiver;
    private AutoScrollLoopViewPager autoScrollLoopViewPager;
    private Banner banner;
    private String user_session;
    private Guide guide;
    private View v_center;
    private AlertDialog dialog;

    List<Map> mapList;
    String[] image;
    /**
     * Parallel to names: entry i of both arrays describes the same function, and they must stay
     * the same length.
     */
    private int[] images={R.mipmap.erweima,R.mipmap.topup,R.mipmap.billquery,R.mipmap.faceauthentication,
            R.mipmap.realtimebus,R.mipmap.gongjiaohuancheng,R.mipmap.branches,R.mipmap.paycast};
    /**
     * Gives the default order of the grid: each name here is looked up in names to pick the
     * matching rule entry.
     */
    private String[] namesRule = new String[]{"刷码乘车", "账户充值", "账单查询", "刷脸认证", "实时公交", "公交换乘", "公交网点", "一键缴费"};
    private String[] names ={"刷码乘车", "账户充值", "账单查询", "刷脸认证", "实时公交", "公交换乘", "公交网点", "一键缴费"} ;
    /**
     * Backs the drag grid; its last entry is always the "更多" cell, which onItemClick relies on.
     */
    private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
    public LocationClient locationClient;
    private BDLocationListener locationListener;
    private SharedPreferences locationSp;
    /**
     * Start values until the first fix arrives; MyLocationListener overwrites these shared statics
     * and also stores them as strings in the Location preferences.
     */
    public static double longitude = 112.776666;
    public static double latitude = 34.77314;
    private static final int STATR = -1 ;// 开始广播
    private static final int STOP = -2 ;// 停止广播
    public static final int UPDATE = -3 ;// 更新广播
    public static final int RECODE = -4 ;// 获取记录条数
    //当前记录条数
    private int mCount = 0 ;
    /**
     * STATR schedules an UPDATE message 2000 ms later, STOP drops any pending UPDATE, and RECODE
     * copies msg.arg1 into mCount; UPDATE itself does nothing here.
     */
    private android.os.Handler handlers = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STATR:// 开始广播
                    handlers.sendEmptyMessageDelayed(UPDATE, 2000) ;
                    break;
                case STOP:// 停止广播
                    handlers.removeMessages(UPDATE) ;
                    break;
                case UPDATE:// 更新广播
                    break;
                case RECODE:// 获取当前页面最新消息数量
                    mCount = msg.arg1;
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Message codes for the handler field; the news callbacks in getData send GETDATA, NODATA or
     * ERROR.
     */
    private int GETDATA = 101;
    private int LOADNEXT = 110;
    private int NODATA = 102;
    private int ERROR = 150;
    private NewsinfoBean Newsinfoobj;

    /**
     * 广告轮播图
     */
    private void GETCAROUSELLIST() {
        // Requests are tagged with this fragment so onStop's cancelTag call drops them.
        OkGo.get(Urls.GETCAROUSELLIST).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (s.contains("code")){
                    Map<String,Object> mData = new HashMap<>();
                    Gson gson = new Gson();
                    // Gson parses into plain maps and lists, so data is a list of maps and each
                    // PATH and URL value is read from those maps.
                    mData = gson.fromJson(s, Map.class);
                    Log.i("tag", "mData:"+mData.toString());
                    Log.i("tag", "code:"+mData.get("code").toString().trim());
                    // Matches only when code is the JSON string "1"; a JSON number would come back
                    // from Gson as a Double and take the toast branch.
                    if ("1".equals(mData.get("code"))){
                        mapList = (List) mData.get("data");
                        image = new String[mapList.size()];
                        for (int i = 0; i < mapList.size(); i++) {
                            image[i]=mapList.get(i).get("PATH").toString();
                        }
                        //如果服务器数据一条都没有  则显示一张默认图片
                        if (mapList.size()==0){
                            image = new String[1];
                            image[0] = Urls.BASE_URL + "uploadFiles/uploadImgs/20171013/658c39a406f84463a60c5c5f965331bf.png";
                        }
                        getfillData();
                    }else{
                        CommonUtil.showToast(mData.get("message").toString(),activity);
                    }

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        myReceiver = new MyReceiver() ;
        IntentFilter filter = new IntentFilter() ;
        filter.addAction("notify") ;
        // Paired with unregisterReceiver in onDestroy, so the grid keeps listening while the
        // fragment exists, even without a view.
        activity.registerReceiver(myReceiver , filter) ;

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Both preference files are opened here because onCreateView reads user_session and the
        // location listener writes to locationSp.
        user_data = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE );
        locationSp = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        lv_zixun = mView.findViewById(R.id.lv_zixun);

        //头部
        View headerView = View.inflate(getActivity(), R.layout.home_fragment_header_view, null);
        autoScrollLoopViewPager = headerView.findViewById(R.id.picslooper);
        iv_help = headerView.findViewById(R.id.iv_help);
        iv_help.setOnClickListener(this);
        user_session = user_data.getString("user_session", "");
        v_center = headerView.findViewById(R.id.v_center);
        ly_search = headerView.findViewById(R.id.ly_search);
        // The header takes ListView position 0, so news item n appears at position n + 1; the item
        // click listener subtracts one.
        lv_zixun.addHeaderView(headerView);
        //适配器
        adapter = new MyBaseAdapter();
        lv_zixun.setAdapter(adapter);
        //资讯数据
        getData();

        // Builds the dialog here because onViewCreated, which runs after this method returns,
        // calls dialog.show() or dialog.isShowing().
        showGuideView();

        //点击事件
        lv_zixun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0是头部
                if (position < 1){
                    return;
                }
                if (Commons.isNetWork){
                    Intent intent = new Intent(activity, WebActivity.class);
                    // For example, a click at position 3 opens the news at NewsInfoLists index 2,
                    // using its NEWS_ID in the preview URL.
                    intent.putExtra("URL",Urls.BASE_URL + "news/previewAppNews?NEWS_ID="+NewsInfoLists.get(position - 1).NEWS_ID);
                    intent.putExtra("TITLE","新闻详情");
                    startActivity(intent);
                }else{
                    CommonUtil.showToast(Commons.connection_error,activity);
                }
            }
        });


        dragGridView = headerView.findViewById(R.id.dragGridView);
        dragGridView.setOnItemClickListener(this);
        ly_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showToast("此功能正在开发中，敬请期待!",activity);
            }
        });

        // A stored list, when present, decides the grid's content and order; otherwise the default
        // built below is used.
        List<HashMap<String, Object>> list = ActivityUtils.readListFromSdCard(activity, StataticKey.STORAGE_NAME);

        // The rule list holds all eight functions, with tag equal to the index into images and
        // names. Both lists are rebuilt each time the view is created.
        dataSourceRuleList.clear();
        dataSourceList.clear();
        for (int i = 0; i < names.length ; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_image", images[i]) ;
            map.put("item_text", names[i]) ;
            map.put("tag", i) ;
            dataSourceRuleList.add(map) ;
        }

        // A stored list is used as it is, without the seven-item cap applied to the default.
        if (null != list){
            dataSourceList.addAll(list) ;
        }else {
            // Walks namesRule and adds the rule entry whose name matches, stopping at seven items.
            // With the current eight identical names, entries 0 to 6 are added and the eighth is
            // skipped, so the grid shows seven functions plus "更多".
            int count = 0 ;
            for (int i = 0 ; i < names.length; i++){
                for (int j = 0; j < names.length ; j++) {
                    if (namesRule[i].equals(names[j])){
                        // item的数目上限
                        if (count == 7){
                            break;
                        }
                        dataSourceList.add(dataSourceRuleList.get(j));
                        count++;
                    }
                }
            }
        }

        // Tag 100 is outside the 0 to 7 range of function tags, so this cell cannot be confused
        // with a function.
        HashMap<String, Object> map = new HashMap<>();
        map.put("item_image", R.mipmap.mores);
        map.put("item_text", "更多");
        map.put("tag", 100);
        dataSourceList.add(map);

        FunctionEditAdapter adapter = new FunctionEditAdapter(activity, dataSourceList);

        // The grid starts in non-editing mode, so it opens functions instead of being rearranged.
        adapter.setEditFlag(false);

        dragGridView.setAdapter(adapter);
        mView.setClickable(true);


        handler.sendEmptyMessage(STATR) ;
        banner = headerView.findViewById(R.id.banner);
        GETCAROUSELLIST();//网络请求广告数据并启动轮播图
        // A failure while setting up location is only printed, so the rest of the screen still
        // loads.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("okgo", "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);


        // The First_Flag preference makes the face-verification prompt appear at most once per
        // install. The flag is set only when the dialog is actually shown, so a user without a
        // session sees it on a later visit once user_session is filled.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("First_Lancher", Context.MODE_PRIVATE);
        //获取dialog 的标识值
        boolean First_Flag = sharedPreferences.getBoolean("First_Flag",false);

        if (!First_Flag) {
            if (!TextUtils.isEmpty(user_session)) {
                dialog.show();
                getActivity().getSharedPreferences("First_Lancher" ,  Context.MODE_PRIVATE ).edit().putBoolean("First_Flag",true).commit();
            }
        }else{
            // Once the flag is set, a dialog still on screen from an earlier view is closed.
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }

    }

    /**
     * Runs on the main thread, so NewsInfoLists changes and adapter refreshes happen where the UI
     * can be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // GETDATA replaces the list with the first page, LOADNEXT appends the parsed page, and
            // NODATA empties the list.
            if (msg.what==GETDATA){
                List<NewsinfoBean.DataBean> data = Newsinfoobj.data;
                NewsInfoLists.clear();
                NewsInfoLists.addAll(data);
                adapter.notifyDataSetChanged();
            }
            if (msg.what==LOADNEXT){
                List<NewsinfoBean.DataBean> data = Newsinfoobj.data;
                NewsInfoLists.addAll(data);
                adapter.notifyDataSetChanged();
            }
            if (msg.what==NODATA){
                NewsInfoLists.clear();
                adapter.notifyDataSetChanged();
            }
            if (msg.what==ERROR){
                NewsInfoLists.size();
                CommonUtil.showToast(Commons.connection_error,activity);
            }
        }
    };


    /**
     * Creates the face-verification prompt without showing it; "open" starts
     * FaceIdentificatActivity and both buttons close the dialog.
     */
    public void showGuideView() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.dialog_home , null);
        dialog.setView(view);
        // A plain ColorDrawable replaces the dialog's default window background behind the custom
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        TextView open = view.findViewById(R.id.tv_open);
        TextView close = view.findViewById(R.id.tv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("dialog", "onClick: close");
                dialog.dismiss();
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("dialog", "onClick: open");
                Intent intent = new Intent(activity,FaceIdentificatActivity.class);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner playback is resumed here and paused in onStop.
        banner.isAutoPlay(true);
        // Re-attaches the listener that onStop removed, but only on a client that is not already
        // running.
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
    }

    /**
     * Called from the banner request callback once image holds at least one URL; it configures and
     * feeds the banner.
     */
    public void getfillData() {
        //设置banner样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置是否为自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置图片集合
        banner.setImages(image, new Banner.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView imageView, Object url) {
                System.out.println("加载中");
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if(activity!=null){
                    // Prefixing an empty string turns the URL object into a String; the same
                    // drawable is shown while loading and on error.
                    Picasso.get().load("" + url).placeholder(R.mipmap.tup_11).error(R.mipmap.tup_11).into(imageView);
                    System.out.println("加载完");
                }else{
                    System.out.println("加载失败");
                }
            }
        });
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                // The click position is treated as one-based: position 1 opens mapList index 0.
                // Entries whose URL is missing or empty are ignored.
                if (mapList.size()>0){
                    //点击跳转网页
                    if(mapList.get(position-1).get("URL")!=null && !"".equals(mapList.get(position-1).get("URL"))) {
                        if (Commons.isNetWork){
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("URL", "" + mapList.get(position - 1).get("URL"));
                            startActivity(intent);
                        }else{
                            CommonUtil.showToast(Commons.connection_error,activity);
                        }
                    }
                }
            }
        });



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }


    private void getData() {
        // Always asks for the first page of ten news items; the result reaches the list only
        // through the handler.
        OkGo.post(Urls.ZiXun).tag(this)
                .params("currentPage", "1")
                .params("showCount", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (s.contains("code")){
                            Log.i("公交资讯", "onSuccess: " + s);
                            Map<String,String> mData = new HashMap<>();
                            Gson gson = new Gson();
                            mData = gson.fromJson(s, Map.class);
                            // Only the string code "1" leads to a full NewsinfoBean parse; any
                            // other code clears the list via NODATA.
                            if ("1".equals(mData.get("code"))){
                                Newsinfoobj = gson.fromJson(s,NewsinfoBean.class);
                                handler.sendEmptyMessage(GETDATA);
                            }else{
                                handler.sendEmptyMessage(NODATA);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network failures show the connection-error toast and leave the current
                        // list unchanged.
                        handler.sendEmptyMessage(ERROR);
                    }
                });
    }

    /**
     * 功能宫格点击事件，最后一项为“更多”
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Log.i("home", "点击位置：" + position);

        // The last cell is always the "更多" cell appended in onCreateView or MyReceiver; any other
        // cell passes its view id to ActivityUtils.startAct.
        if (position == dataSourceList.size() - 1) {
            Intent intent = new Intent(activity, MoreActivity.class);
            startActivity(intent);
        } else {
            ActivityUtils.startAct(false, activity, view.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the help icon is registered with this listener.
        if (v.getId() == R.id.iv_help) {
            Intent intent = new Intent(activity, UseGuideActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("okgo", "onResume: ");
        // Only the stored string "1" sets the state; it is read again on every resume.
        kaiTongQRState = false;
        if ("1".equals(user_data.getString("user_iskaitongqr", ""))) {
            Log.i("MainActivity", "onCreateView+++++++++: " + user_data.getString("user_iskaitongqr", ""));
            kaiTongQRState = true;
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(myReceiver) ;
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.isAutoPlay(false);
        // Cancels requests still running under this fragment's tag, so their callbacks do not
        // reach a stopped fragment.
        OkGo.getInstance().cancelTag(this);
        // Undoes init(): the listener registered there is removed and location updates stop until
        // onStart.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
    }

    /**
     * Creates the location client, registers MyLocationListener and starts a high-accuracy request
     * that asks for bd09ll coordinates, an address and the device direction.
     */
    private void init() throws Exception {
        //定位
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationListener = new MyLocationListener();
        //注册监听
        locationClient.registerLocationListener( locationListener );
        LocationClientOption option = new LocationClientOption();
        //设置定位模式：高精度
        option.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy);

        //返回百度经纬度坐标
        option.setCoorType( "bd09ll" );

        //需要地址信息
        option.setIsNeedAddress( true );

        //需要设备方向结果
        option.setNeedDeviceDirect( true );

        locationClient.setLocOption( option );

        //发起定位请求
        locationClient.start();

    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Null results are skipped, so the statics keep their last values.
            if (bdLocation==null){
                return;
            }
            longitude = bdLocation.getLongitude();    //获取经度信息
            latitude = bdLocation.getLatitude();    //获取纬度信息
            Log.e("tag","longitude:"+longitude+",latitude:"+latitude);
            // Stored as strings, so readers of the Location preferences must parse them back into
            // numbers.
            locationSp.edit().putString("longitude",""+longitude).commit();
            locationSp.edit().putString("latitude",""+latitude).commit();
        }
    }

    /**
     * Handles the "notify" broadcast by rebuilding the grid from the stored list. Unlike
     * onCreateView, it adds no default list here, then appends the "更多" cell so it stays last.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dataSourceList.clear();
            System.out.println("readList" + ActivityUtils.readListFromSdCard(activity, StataticKey.STORAGE_NAME));
            dataSourceList.addAll(ActivityUtils.readListFromSdCard(activity, StataticKey.STORAGE_NAME));

            HashMap<String, Object> map = new HashMap<>();
            map.put("item_image", R.mipmap.mores);
            map.put("item_text", "更多");
            map.put("tag", 100);
            dataSourceList.add(map);
            ((FunctionEditAdapter) dragGridView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Shows one row per news item; the header row is added by the ListView and is not counted in
     * getCount.
     */
    class MyBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return NewsInfoLists.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and keeps its child views in a
            // ViewHolder tag so later calls skip findViewById.
            if (view == null) {
                view = View.inflate(activity, R.layout.item_businfo, null);
                holder = new ViewHolder();
                holder.businfo_title = view.findViewById(R.id.tv_businfo_title);
                holder.iv_image = view.findViewById(R.id.iv_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.businfo_title.setText(NewsInfoLists.get(i).TITLE);
            // The same drawable is shown while the title image loads and when loading fails.
            Picasso.get().load(NewsInfoLists.get(i).TITLEPATH).placeholder(R.mipmap.tup_11).error(R.mipmap.tup_11).into(holder.iv_image);
            return view;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Caches the two child views of a news row between getView calls.
     */
    private static class ViewHolder {
        public TextView businfo_title;
        public ImageView iv_image;
    }


}
