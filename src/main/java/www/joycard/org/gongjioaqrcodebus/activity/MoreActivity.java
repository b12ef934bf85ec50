/*
 * Lets the user choose and order up to seven bus-service shortcuts in a draggable grid, and opens
 * the screen behind a shortcut when it is tapped outside edit mode. initGridView reads the grid's
 * list of maps from storage, or builds it from the eight entries in images and names when nothing
 * is stored. onDestroy writes the list back and then sends a "notify" broadcast. Eight panel icons
 * mirror, through their selected state, which tags are in the grid; edit() toggles a mode in which
 * panel taps add entries through changeState, grid taps remove them and dragging reorders them. A
 * Baidu LocationClient is started from onCreate, stopped in onStop and restarted in onStart, and a
 * connectivity receiver stays registered only between onResume and onPause.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.adapter.FunctionEditAdapter;
import www.joycard.org.gongjioaqrcodebus.utils.ActivityUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.StataticKey;
import www.joycard.org.gongjioaqrcodebus.view.DragGridView;
import www.joycard.org.gongjioaqrcodebus.view.NetWorkStateReceiver;

public class MoreActivity extends BaseActivity {
    @BindView(R.id.iv_more_back)
    ImageView ivMoreBack;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.dragGridView)
    DragGridView dragGridView;
    /**
     * The eight panel icons, one per tag 0 to 7: a selected icon means that tag is already in the
     * grid, and edit() shows the icons only while edit mode is on.
     */
    @BindView(R.id.iv_qrcode_ride)
    ImageView ivQrcodeRide;
    @BindView(R.id.iv_recharge)
    ImageView ivRecharge;
    @BindView(R.id.iv_balance_querying)
    ImageView ivBalanceQuerying;
    @BindView(R.id.iv_face)
    ImageView ivFace;
    @BindView(R.id.iv_transfer_bus)
    ImageView ivTransferBus;
    @BindView(R.id.iv_realtime_bus)
    ImageView ivRealtimeBus;
    @BindView(R.id.iv_busnet)
    ImageView ivBusnet;
    @BindView(R.id.iv_payment)
    ImageView ivPayment;
    /**
     * True while edit mode is on; startAct ignores taps then, and changeState acts only then.
     */
    private boolean editFlag;
    /**
     * Always assigned the dataSourceList object itself rather than a copy, so changes made through
     * either name are seen through both.
     */
    private List<HashMap<String, Object>> copyDataSourceList;
    private FunctionEditAdapter mfunctionAdapter;
    /**
     * Written by MyLocationListener on each fix; in this class they are otherwise only logged.
     */
    private double longitude;
    private double latitude;
    private Context mContext;
    NetWorkStateReceiver netWorkStateReceiver;

    SharedPreferences user_data,sp1;
    SharedPreferences name_user;

    /**
     * Set to true in onResume when USER_DATA holds "1" under user_iskaitongqr and never set back
     * to false, so it stays true for the life of this instance; startAct uses it to pick which
     * screen tag 0 opens.
     */
    private boolean kaiTongQRState = false;
    /**
     * Grid entries in display order, each a map with item_image, item_text and an int tag; the
     * adapter is built on this same list, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> dataSourceList = new ArrayList<>();
    /**
     * All eight entries in tag order; the default grid reuses these same map objects instead of
     * copying them.
     */
    private List<HashMap<String, Object>> dataSourceRuleList = new ArrayList<>();

    int imageLength = 6;
    /**
     * Indexed by tag: images[t] and names[t] describe function t, and both arrays hold eight items
     * in the same order.
     */
    private int[] images ={R.mipmap.erweima,R.mipmap.topup,R.mipmap.billquery,
            R.mipmap.faceauthentication,R.mipmap.realtimebus,R.mipmap.gongjiaohuancheng,R.mipmap.branches,
            R.mipmap.paycast};
    /**
     * Gives the order of the default grid; each name is looked up in names to find its tag.
     */
    private String[] namesRule = {"刷码乘车","账户充值","账单查询","刷脸认证","实时公交","公交换乘","公交网点","一键缴费"};
    private String[] names =    {"刷码乘车","账户充值","账单查询","刷脸认证","实时公交","公交换乘","公交网点","一键缴费"};

    /**
     * Created in init; onStop and onStart stop and restart it with the visibility of the screen.
     */
    public LocationClient locationClient;
    private BDLocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // Binding must come after setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);
        // Runs before init() constructs the LocationClient.
        LocationClient.setAgreePrivacy(true);
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        sp1 = getSharedPreferences("NAME_PW", Context.MODE_PRIVATE);
        name_user=getSharedPreferences("NAME_USER", Context.MODE_PRIVATE);
        initGridView();
        // A failure while setting up location is printed and swallowed, so the grid built above
        // stays usable.
        try {
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the client that onStop stopped; the isStarted check skips the listener
        // registration and restart while the client is still running.
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
    }

    private void initGridView() {
        List<HashMap<String, Object>> data_list = null;
        // A null result means no saved list exists, and the default grid is built below.
        data_list=ActivityUtils.readListFromSdCard(MoreActivity.this, StataticKey.STORAGE_NAME);
        DragGridView deviceGridView = (DragGridView) findViewById(R.id.dragGridView);
        // 生成规则的list
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_image", images[i]);
            map.put("item_text", names[i]);
            map.put("tag", i);
            dataSourceRuleList.add(map);
        }

        if (data_list!=null) {
            // A saved list replaces the default grid completely, including its order.
            dataSourceList  = data_list ;
        }else {

            // 生成dataSourceList
            int no =0;
            // namesRule and names hold the same strings in the same order, so each i matches only
            // j == i; once seven entries are added, the break ends the inner loop for i = 7, so
            // the default grid is tags 0 to 6 and tag 7 is left out.
            for (int i = 0; i < namesRule.length; i++) {
                for (int j = 0; j < names.length; j++) {
                    if (namesRule[i].equals(names[j])) {
                        // 跳出循环
                        if (no==7){
                            break;
                        }
                        dataSourceList.add(dataSourceRuleList.get(j));
                        no++;
                    }
                }
            }
        }
        // Must run after dataSourceList is settled, because initView marks the icons from that
        // list.
        initView();
        mfunctionAdapter = new FunctionEditAdapter(this, dataSourceList);

        deviceGridView.setAdapter(mfunctionAdapter);
        deviceGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                // Moves one entry from index from to index to by swapping neighbours. Example:
                // [A,B,C,D] with from 0 and to 2 gives [B,A,C,D] after the first swap and
                // [B,C,A,D] after the second; the set below then writes A where it already is.
                HashMap<String, Object> temp = dataSourceList.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(dataSourceList, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(dataSourceList, i, i - 1);
                    }
                }
                dataSourceList.set(to, temp);
                mfunctionAdapter.notifyDataSetChanged();
            }

        });

        deviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap removes the entry whose tag equals the tapped view's id.
                // copyDataSourceList is the same list, so the loop's size bound shrinks as entries
                // are removed.
                if (editFlag){
                    copyDataSourceList=dataSourceList;
                    for (int i=0;i<copyDataSourceList.size();i++){
                        if ((int)copyDataSourceList.get(i).get("tag") == view.getId()){
                            // The removed tag's icon was selected, so the toggle leaves it
                            // unselected and the panel can add it again.
                            removeChangeSate(view.getId());
                            dataSourceList.remove(i);
                            mfunctionAdapter.notifyDataSetChanged();
                        }
                    }

                }else {
                    // Outside edit mode the tapped view's id is passed to startAct as the tag.
                    startAct(view.getId());
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Clears all eight icons, then selects only those whose tag is in the grid; a tag outside
        // 0 to 7 selects nothing.
        super.initView();
        ivQrcodeRide.setSelected(false);
        ivRecharge.setSelected(false);
        ivBalanceQuerying.setSelected(false);
        ivFace.setSelected(false);
        ivTransferBus.setSelected(false);
        ivRealtimeBus.setSelected(false);
        ivBusnet.setSelected(false);
        ivPayment.setSelected(false);

        for (HashMap<String, Object> data: dataSourceList) {
            initState((int) data.get("tag"));
        }

    }

    @OnClick({R.id.iv_more_back, R.id.rl_qrcode_ride, R.id.rl_recharge,
            R.id.rl_balance_querying, R.id.rl_face, R.id.rl_transfer_bus,
            R.id.rl_realtime_bus, R.id.rl_busnet, R.id.rl_payment, R.id.tv_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_more_back:
                finishActivity();
                break;
            case R.id.rl_qrcode_ride:
                changeState(0);
                startAct(0);
                break;
            case R.id.rl_recharge:
                changeState(1);
                startAct(1);
                break;
            case R.id.rl_balance_querying:
                changeState(2);
                startAct(2);
                break;
            case R.id.rl_face:
                changeState(3);
                startAct(3);
                break;
            case R.id.rl_transfer_bus:
                // The transfer row uses tag 5 and the realtime row tag 4, matching the order of
                // names and images.
                changeState(5);
                startAct(5);
                break;
            case R.id.rl_realtime_bus:
                changeState(4);
                startAct(4);
                break;
            case R.id.rl_busnet:
                changeState(6);
                startAct(6);
                break;
            case R.id.rl_payment:
                changeState(7);
                startAct(7);
                break;
            case R.id.tv_edit:
                edit();
                break;
        }
    }

    private void addViewIntoGrid(int tag) {
        copyDataSourceList=dataSourceList;
        for (HashMap<String,Object> data : copyDataSourceList){
        }
    }

    /**
     * Flips the icon's state rather than clearing it; it is called only for a tag just removed
     * from the grid, whose icon is selected.
     */
    private void removeChangeSate(int tag) {
        switch (tag){
            case 0:
                ivQrcodeRide.setSelected(!ivQrcodeRide.isSelected());
                break;
            case 1:
                ivRecharge.setSelected(!ivRecharge.isSelected());
                break;
            case 2:
                ivBalanceQuerying.setSelected(!ivBalanceQuerying.isSelected());
                break;
            case 3:
                ivFace.setSelected(!ivFace.isSelected());
                break;
            case 4:
                ivRealtimeBus.setSelected(!ivRealtimeBus.isSelected());
                break;
            case 5:
                ivTransferBus.setSelected(!ivTransferBus.isSelected());
                break;
            case 6:
                ivBusnet.setSelected(!ivBusnet.isSelected());
                break;
            case 7:
                ivPayment.setSelected(!ivPayment.isSelected());
                break;
        }
    }

    /**
     * Marks the icon for a tag as selected; unknown tags are ignored.
     */
    private void initState(int tag) {
        switch (tag){
            case 0:
                ivQrcodeRide.setSelected(true);
                break;
            case 1:
                ivRecharge.setSelected(true);
                break;
            case 2:
                ivBalanceQuerying.setSelected(true);
                break;
            case 3:
                ivFace.setSelected(true);
                break;
            case 4:
                ivRealtimeBus.setSelected(true);
                break;
            case 5:
                ivTransferBus.setSelected(true);
                break;
            case 6:
                ivBusnet.setSelected(true);
                break;
            case 7:
                ivPayment.setSelected(true);
                break;
        }
    }

    private void changeState(int tag) {
        if (!editFlag)return;
        // The size check runs before the switch, so with seven entries every panel tap in edit
        // mode shows only the toast, even for a tag that is already in the grid.
        if (dataSourceList.size()==7||dataSourceList.size()>7) {
            ActivityUtils.showToast(MoreActivity.this,"最多加载7个功能");
            return;
        }
        switch (tag){
            case 0:
                // A selected icon means the tag is already in the grid; skipping it keeps each tag
                // in the list at most once.
                if (!ivQrcodeRide.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[0]);
                    map.put("item_text", names[0]);
                    map.put("tag", 0);
                    dataSourceList.add(map);
                    ivQrcodeRide.setSelected(!ivQrcodeRide.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (!ivRecharge.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[1]);
                    map.put("item_text", names[1]);
                    map.put("tag", 1);
                    dataSourceList.add(map);
                    ivRecharge.setSelected(!ivRecharge.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (!ivBalanceQuerying.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[2]);
                    map.put("item_text", names[2]);
                    map.put("tag", 2);
                    dataSourceList.add(map);
                    ivBalanceQuerying.setSelected(!ivBalanceQuerying.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (!ivFace.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[3]);
                    map.put("item_text", names[3]);
                    map.put("tag", 3);
                    dataSourceList.add(map);
                    ivFace.setSelected(!ivFace.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (!ivRealtimeBus.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[4]);
                    map.put("item_text", names[4]);
                    map.put("tag", 4);
                    dataSourceList.add(map);
                    ivRealtimeBus.setSelected(!ivRealtimeBus.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (!ivTransferBus.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[5]);
                    map.put("item_text", names[5]);
                    map.put("tag", 5);
                    dataSourceList.add(map);
                    ivTransferBus.setSelected(!ivTransferBus.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                if (!ivBusnet.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[6]);
                    map.put("item_text", names[6]);
                    map.put("tag", 6);
                    dataSourceList.add(map);
                    ivBusnet.setSelected(!ivBusnet.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
            case 7:
                if (!ivPayment.isSelected()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_image", images[7]);
                    map.put("item_text", names[7]);
                    map.put("tag", 7);
                    dataSourceList.add(map);
                    ivPayment.setSelected(!ivPayment.isSelected());
                    mfunctionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void startAct(int tag) {
        // Does nothing in edit mode, so panel taps there only add entries.
        if (editFlag)return;
        switch (tag){
            case 0://刷码乘车
                // Tags 0 to 3 need a stored user_phone: a missing or empty value opens
                // LoginActivity with request code 100 instead of the function.
                if(user_data.getString("user_phone","").equals("")){
                    startActivityForResult(new Intent(this, LoginActivity.class), 100);
                }else {
                    // kaiTongQRState decides which of the two QR screens opens.
                    if (kaiTongQRState) {
                        startActivity(new Intent(MoreActivity.this, New_QRcodeAcitvity.class));
                    } else {
                        startActivity(new Intent(MoreActivity.this, GongJiaoErWeiMa.class));
                    }
                }
                break;
            case 1://账户充值
                if(user_data.getString("user_phone","").equals("")){
                    startActivityForResult(new Intent(this, LoginActivity.class), 100);
                }else{
                    startActivity(new Intent(this, ChongZhiActivity.class));
                }
                break;
            case 2://账单查询
                if(user_data.getString("user_phone","").equals("")){
                    startActivityForResult(new Intent(this, LoginActivity.class), 100);
                }else{
                    startActivity(new Intent(this, MyOrderActivity.class));
                }
                break;
            case 3://刷脸认证
                if(user_data.getString("user_phone","").equals("")){
                    startActivityForResult(new Intent(this, LoginActivity.class), 100);
                }else {
                    startActivity(new Intent(this, FaceIdentificatActivity.class));
                }
                break;
            case 4://实时公交
                // Tags 4 to 7 show a toast and open no screen.
                CommonUtil.showToast("此功能正在开发，敬请期待!",this);
                break;
            case 5://公交换乘
                CommonUtil.showToast("此功能正在开发，敬请期待!",this);
                break;
            case 6://公交网点
                CommonUtil.showToast("此功能正在开发，敬请期待!",this);
                break;
            case 7://一键缴费
                CommonUtil.showToast("此功能正在开发，敬请期待!",this);
                break;
        }
    }

    /**
     * Toggles edit mode: the label switches between 完成 and 编辑, the panel icons are shown only
     * while editing, dragging is enabled only then, and the adapter receives the same flag before
     * redrawing.
     */
    private void edit() {
        editFlag =!editFlag;
        tvEdit.setText(editFlag?"完成":"编辑");

        ivQrcodeRide.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivRecharge.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivBalanceQuerying.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivFace.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivTransferBus.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivRealtimeBus.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivBusnet.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);
        ivPayment.setVisibility(editFlag?View.VISIBLE:View.INVISIBLE);

        dragGridView.setDragEnable(editFlag);
        mfunctionAdapter.setEditFlag(editFlag);
        mfunctionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid is saved only here, so additions, removals and reordering reach storage only
        // when the activity is destroyed; the broadcast is sent after the write.
        ActivityUtils.writeListIntoSDcard(MoreActivity.this,StataticKey.STORAGE_NAME, dataSourceList);
        sendBroadcast(new Intent("notify"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the exact string "1" turns the QR state on; a missing value reads as "" and leaves
        // it unchanged.
        if("1".equals(user_data.getString("user_iskaitongqr",""))) {
            Log.i("MainActivity", "onCreateView+++++++++: "+user_data.getString("user_iskaitongqr",""));
            kaiTongQRState = true;
        }
        // One receiver instance is kept and registered again on each resume.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each registration here is paired with the unregisterReceiver call in onPause; Android
        // throws IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver(netWorkStateReceiver, filter);
        Log.e("wl", "注册");
    }

    @Override
    protected void onPause() {
        unregisterReceiver(netWorkStateReceiver);
        Log.e("wl", "注销");
        super.onPause();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    private void init() throws Exception {
        // Uses the application context, registers the listener before start() so fixes reach it,
        // and asks for high-accuracy fixes in bd09ll coordinates with address and device
        // direction.
        locationClient = new LocationClient(this.getApplicationContext());
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 返回手机的方向
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        // 开始定位
        locationClient.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop when the screen is no longer visible and restart in onStart.
        locationClient.unRegisterLocationListener(locationListener);
        // Unregistering before stopping matches onStart, which registers the listener again before
        // restarting the client.
        locationClient.stop();
    }

    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored, so the last stored coordinates are kept.
            if (location == null) {
                return;
            }
            MoreActivity.this.longitude = location.getLongitude();
            MoreActivity.this.latitude = location.getLatitude();
            Log.e("tag", "longitude:" + longitude + ",latitude:" + latitude);

        }
    }
}
