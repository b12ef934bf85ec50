/*
 * Shows the signed-in user's transaction records as a paged, pull-to-refresh list. onCreate reads
 * the session, phone and encryption key from preferences. initData (page 1) or pagenext (page + 1)
 * posts an encrypted JSON request of ten records per page. For a status-1001 reply, the callback
 * decrypts the content, parses it into the shared field jiao and sends a message code to the
 * handler, which replaces or extends the jiaoyi list behind MyAdaptered. Tapping a row opens
 * JiaoyiMingXiActivity with that record's account number, type and coupon flag.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.JiaoYIjiLuBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class JiaoYiJiLuActivity extends FragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView jiaoyi_backed;
    /**
     * Opened in onCreate and cleared entirely by message 100001; user_session and user_phone are
     * copied from it once and are not re-read afterwards.
     */
    SharedPreferences user_data;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * An empty value means no login; initData and pagenext check it and stop before any request is
     * built.
     */
    private String user_session;
    private String user_phone;
    private LinearLayout loadprogress;
    private String TAG = getClass().getName();
    /**
     * Hand-off between the network callbacks and the handler: each callback assigns it just before
     * sending GETDATA or LOADNEXT, and the handler then reads jiao.data.
     */
    private JiaoYIjiLuBean jiao;
    private RelativeLayout rl_nodataeds;
    /**
     * Backs the adapter and the item-click lookup, so it must only change on the main thread
     * before notifyDataSetChanged is called.
     */
    private List<JiaoYIjiLuBean.DataBean> jiaoyi = new ArrayList<>();
    private MyAdaptered adpater;
    /**
     * Number of the last page requested. pagenext raises it before sending and lowers it again on
     * most failures, and GETDATA resets it to 1, so the next pull-up always asks for the page
     * after what is shown.
     */
    private int page = 1;
    /**
     * Set on the first pull-down and never set back to false here, so the loadprogress overlay
     * appears only for the initial load.
     */
    private boolean downToReFreshState = false;
    /**
     * Message codes for the handler; status 1000 uses the literal 100001 instead of a named field.
     */
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;
    private int LOADNEXT = 110;
    private int NOMOREDATA = 120;
    /**
     * Replaced in onCreate by the "encrypt" entry of the EncryptString preferences (empty if
     * absent); used as the key for both CommonUtil.Encrypt and CommonUtil.Decrypt.
     */
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";


    /**
     * All view and list updates go through this handler. Each message also completes the
     * pull-to-refresh animation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                // Resetting page here makes a pull-up after a pull-down continue from page 2
                // rather than from the old page count.
                page = 1;
                List<JiaoYIjiLuBean.DataBean> data = jiao.data;
                jiaoyi.clear();
                jiaoyi.addAll(data);

                adpater.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == LOADNEXT) {
                rl_nodataeds.setVisibility(View.GONE);
                List<JiaoYIjiLuBean.DataBean> data = jiao.data;

                // Appends rather than replaces, so a later GETDATA is the only way to drop pages
                // already shown.
                jiaoyi.addAll(data);
                adpater.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == NOMOREDATA) {
                // The empty placeholder appears only if nothing was ever loaded; with rows already
                // shown, only the toast is given.
                if (jiaoyi.size() == 0) {
                    rl_nodataeds.setVisibility(View.VISIBLE);
                }
                CommonUtil.showToast("没有更多的数据了", JiaoYiJiLuActivity.this);
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == NODATA) {
                rl_nodataeds.setVisibility(View.VISIBLE);
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == ERROR) {
                rl_nodataeds.setVisibility(View.VISIBLE);
                mPullToRefreshListView.onRefreshComplete();
                CommonUtil.showToast(Commons.connection_error, JiaoYiJiLuActivity.this);
            }
            if (msg.what == 100001) {
                CommonUtil.showToast(Commons.tips, JiaoYiJiLuActivity.this);
                // commit writes synchronously, so the cleared preferences are on disk before the
                // handler returns.
                SharedPreferences.Editor edit = user_data.edit();
                edit.clear();
                edit.commit();
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Preferences are read before initData because it checks user_session, and initView runs
        // first because initData may call onRefreshComplete on the list view. The adapter is set
        // after initData, but the handler runs its messages only after onCreate returns, so
        // adpater is assigned by then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoyijilu);

        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        //获取加密字符串
        getApplicationContext();
        SharedPreferences encrypt_sharePerface = getSharedPreferences("EncryptString", MODE_PRIVATE);
        encryptString = encrypt_sharePerface.getString("encrypt", "");


        initView();
        initListener();
        initData();
        adpater = new MyAdaptered();
        mPullToRefreshListView.setAdapter(adpater);

    }

    private void initView() {
        jiaoyi_backed = (ImageView) findViewById(R.id.jiaoyi_backed);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.jiaoyi_lv);
        loadprogress = (LinearLayout) findViewById(R.id.ll_loadprogress);
        rl_nodataeds = (RelativeLayout) findViewById(R.id.rl_nodataeds);

        mPullToRefreshListView.setOnRefreshListener(this);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(JiaoYiJiLuActivity.this, JiaoyiMingXiActivity.class);
                // The clicked position is one ahead of the jiaoyi index: the first record arrives
                // as position 1 and is read as jiaoyi.get(0).
                intent.putExtra("account_no", jiaoyi.get(i - 1).ACCOUNT_NO);

                // A null COUPON_ID passes the first test, since "".equals(null) is false, and is
                // stopped by the null check. The extra is set to 1 only for a non-empty value and
                // is otherwise absent.
                if (!"".equals(jiaoyi.get(i - 1).COUPON_ID) && jiaoyi.get(i - 1).COUPON_ID != null) {
                    intent.putExtra("COUPON_ID", 1);
                }
                intent.putExtra("type", jiaoyi.get(i - 1).QRCODE_TYPE);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        // Without a session it only shows a toast and ends any running refresh animation; no
        // request is sent.
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", JiaoYiJiLuActivity.this);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        // Always asks for page 1 with ten records. The map is turned into JSON by Gson, encrypted
        // with encryptString, and sent as the multipart field json together with sbsessionid.
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);
        map.put("currentPage", "1");
        map.put("showCount", "10");
        String encryptedJson;
        Gson gson = new Gson();
        String requestJson = gson.toJson(map);
        encryptedJson = CommonUtil.Encrypt(encryptString, requestJson);
        Log.i(TAG, "initData: "+encryptedJson);

        // Tagged with the activity, so the request can be found by this tag through OkGo.
        OkGo.post(Urls.TransactionRecords)
                .tag(this)
                .params("json", encryptedJson)
                .params("sbsessionid", user_session)
                .isMultipart(true)
                .execute(new AbsCallback<JiaoYIjiLuBean.DataBean>() {
                    @Override
                    public JiaoYIjiLuBean.DataBean convertSuccess(Response response) throws Exception {
                        // Returns null after buffering the body off the main thread. An OkHttp body
                        // can be read only once, and onSuccess reads the raw string itself.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                    //            获取数据
                    @Override
                    public void onSuccess(JiaoYIjiLuBean.DataBean o, Call call, Response response) {

                        try {
                            String string = response.body().string();
                            Log.i("**********", "onSuccess: " + string);
                            Map<String, String> map = new HashMap<>();
                            Gson gson = new Gson();
                            Map hashMap = new HashMap<>();
                            hashMap = gson.fromJson(string, Map.class);
                            // Gson turns JSON numbers in a raw Map into Double, so a reply of
                            // {"status":1001,...} gives 1001.0, which still equals the int 1001 in
                            // the comparisons below.
                            double status = (Double) hashMap.get("status");
                            if (1001 == status) {
                                String tokenProblem = (String) hashMap.get("content");
                                //解密数据
                                String decrypt = CommonUtil.Decrypt(encryptString, tokenProblem);
                                    hashMap = new HashMap<>();
                                gson = new Gson();
                                hashMap = gson.fromJson(decrypt, Map.class);
                                Log.i(TAG, "onSuccess: " + decrypt);
                                String code = (String) hashMap.get("code");
                                if ("1".equals(code)) {
                                    //加载列表数据
                                    gson = new Gson();
                                    jiao = gson.fromJson(decrypt, JiaoYIjiLuBean.class);
                                    handler.sendEmptyMessage(GETDATA);
                                } else {
                                    // Any code other than "1" is treated as having no records, and
                                    // shows the placeholder through NODATA.
                                    CommonUtil.showToast("未查到用户交易信息", JiaoYiJiLuActivity.this);
                                    handler.sendEmptyMessage(NODATA);
                                }
                            }
                            // Status 1000 is routed to message 100001, which shows a tip and
                            // clears every stored USER_DATA entry, session included. Any other status
                            // is an error.
                            if (1000 == status) {
                                handler.sendEmptyMessage(100001);
                            } else if (1001 != status) {
                                handler.sendEmptyMessage(ERROR);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Reached if reading the body fails; the reply is treated like a
                            // network error.
                            handler.sendEmptyMessage(ERROR);
                        }
                    }

                    //异常回调
                    @Override
                    public void onError(Call call, final Response response, Exception e) {
                        super.onError(call, response, e);
                        // Ends the refresh animation and shows a toast only; the list and the
                        // placeholder are left as they were.
                        JiaoYiJiLuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("联网失败,请检查网络连接", JiaoYiJiLuActivity.this);
                                mPullToRefreshListView.onRefreshComplete();
                            }
                        });
                    }
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Skipped once a pull-down has happened, because the pull-to-refresh
                        // header already shows progress.
                        if (!downToReFreshState) {
                            loadprogress.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onAfter(JiaoYIjiLuBean.DataBean o, Exception e) {
                        super.onAfter(o, e);
                        // Runs after success or failure, so the overlay shown by onBefore is
                        // always hidden again.
                        loadprogress.setVisibility(View.GONE);
                    }

                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Hides the placeholder before reloading; GETDATA does not hide it itself, while a failed
        // reload shows it again.
        rl_nodataeds.setVisibility(View.GONE);
        downToReFreshState = true;
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        rl_nodataeds.setVisibility(View.GONE);
        pagenext();
    }

    /**
     * Example: with page 1 shown, page becomes 2 and page 2 is requested. If the reply's code is
     * not "1", page goes back to 1, so the next pull-up asks for page 2 again. There is no overlay
     * here, since onBefore and onAfter are not overridden.
     */
    private void pagenext() {

        if (user_session.isEmpty()) {

            CommonUtil.showToast("您的登陆已过期，请重新登陆", JiaoYiJiLuActivity.this);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        page++;

        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);

        map.put("currentPage", page + "");
        map.put("showCount", "10");
        Log.i(TAG, "pagenext: " + page);
        String encryptedJson;
        Gson gson = new Gson();
        String order_list = gson.toJson(map);
        encryptedJson = CommonUtil.Encrypt(encryptString, order_list);
        OkGo.post(Urls.TransactionRecords)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encryptedJson)
                .isMultipart(true)
                .execute(new AbsCallback<JiaoYIjiLuBean>() {
                    @Override
                    public JiaoYIjiLuBean convertSuccess(Response response) throws Exception {
                        // Buffers the body in the same way as the first-page request, so onSuccess
                        // can read the raw string.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                    //            获取数据
                    @Override
                    public void onSuccess(JiaoYIjiLuBean jiaoYIjiLuBean, Call call, Response response) {
                        try {
                            String string = response.body().string();
                            Log.i("**********", "onSuccess: " + string);
                            Map<String, String> map = new HashMap<>();
                            Gson gson = new Gson();
                            Map hashMap = new HashMap<>();
                            hashMap = gson.fromJson(string, Map.class);
                            double status = (Double) hashMap.get("status");
                            if (1001 == status) {
                                String tokenProblem = (String) hashMap.get("content");
                                //解密数据
                                String decrypt = CommonUtil.Decrypt(encryptString, tokenProblem);
                                Log.i(TAG, "onSuccess: " + decrypt);
                                hashMap = new HashMap<>();
                                gson = new Gson();
                                hashMap = gson.fromJson(decrypt, Map.class);
                                String code = (String) hashMap.get("code");
                                if ("1".equals(code)) {
                                    //加载列表数据
                                    gson = new Gson();
                                    jiao = gson.fromJson(decrypt, JiaoYIjiLuBean.class);
                                    handler.sendEmptyMessage(LOADNEXT);
                                } else {
                                    // A failed page is taken as the end of the records; after the
                                    // rollback, the next pull-up asks for the same page again.
                                    page--;
                                    handler.sendEmptyMessage(NOMOREDATA);
                                }
                            }
                            // Status 1000 does not lower page, unlike the other failures. A 1001
                            // reply always keeps page as it is here, because its success and
                            // no-data cases are handled above.
                            if (1000 == status) {
                                handler.sendEmptyMessage(100001);
                            } else if (1001 != status) {
                                page--;
                                handler.sendEmptyMessage(ERROR);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            page--;
                            handler.sendEmptyMessage(ERROR);
                        }
                    }

                    //异常回调
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        page--;
                        // Unlike the first-page onError, this goes through ERROR, so the
                        // placeholder and the connection-error toast are also shown.
                        handler.sendEmptyMessage(ERROR);
                    }


                });
    }

    private void initListener() {
        jiaoyi_backed.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jiaoyi_backed:
                // The back image just ends this activity.
                finish();
                break;
        }
    }

    @Override
    public Resources getResources() {

        // Resets the configuration to its defaults on every resource lookup, so settings such as
        // the system font scale do not change this screen's layout or text size.
        Resources resources = super.getResources();

        Configuration configuration = new android.content.res.Configuration();

        configuration.setToDefaults();//重置为默认值

        resources.updateConfiguration(configuration,resources.getDisplayMetrics());

        return resources;
    }


    class MyAdaptered extends BaseAdapter {

        @Override
        public int getCount() {
            // Size comes straight from jiaoyi; getItem returns null, so rows are read from jiaoyi
            // by position instead.
            return jiaoyi.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Builds the item view and its ViewHolder only when there is no view to reuse; a
            // recycled row gets its holder back from the tag.
            if (view == null) {
                view = View.inflate(JiaoYiJiLuActivity.this, R.layout.jiaoyijilu_item, null);


                viewHolder = new ViewHolder();
                viewHolder.tv_item_month = (TextView) view.findViewById(R.id.tv_item_month);
                viewHolder.tv_jiaoyi_desc = (TextView) view.findViewById(R.id.tv_jiaoyi_desc);
                viewHolder.tv_jiaoyi_desc_time = (TextView) view.findViewById(R.id.tv_jiaoyi_desc_time);
                viewHolder.tv_jiaoyi_linenum = (TextView) view.findViewById(R.id.tv_jiaoyi_linenum);
                viewHolder.tv_jiaoyi_money = (TextView) view.findViewById(R.id.tv_jiaoyi_money);
                viewHolder.tv_jiaoyi_quan = (TextView) view.findViewById(R.id.tv_jiaoyi_quan);
                viewHolder.tv_company = (TextView) view.findViewById(R.id.tv_company);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //显示月份
            String month = jiaoyi.get(i).DEAL_MONTH;
            // A month header is shown on the first row and on any row whose DEAL_MONTH differs
            // from the row before. For months "5","5","4", headers appear on rows 0 and 2. It is
            // hidden explicitly because recycled views keep their earlier visibility.
            if (i == 0) {
                viewHolder.tv_item_month.setVisibility(View.VISIBLE);
            } else if (month.equals(jiaoyi.get(i - 1).DEAL_MONTH)) {
                viewHolder.tv_item_month.setVisibility(View.GONE);
            } else {
                viewHolder.tv_item_month.setVisibility(View.VISIBLE);
            }
            // 04 为刷脸乘车，其余为刷码乘车
            if ("04".equals(jiaoyi.get(i).QRCODE_TYPE)) {
                viewHolder.tv_jiaoyi_desc.setText("刷脸乘车   ");
            } else {
                viewHolder.tv_jiaoyi_desc.setText("刷码乘车   ");
            }

            viewHolder.tv_item_month.setText(month + "月");
            viewHolder.tv_jiaoyi_desc_time.setText(jiaoyi.get(i).DEAL_TIME);
            viewHolder.tv_jiaoyi_linenum.setText("乘车路线：" + jiaoyi.get(i).BUS_LINE + "路");
            viewHolder.tv_jiaoyi_money.setText("扣款：" + jiaoyi.get(i).DEAL_MONEY + "元");

            if (!"".equals(jiaoyi.get(i).COUPON_ID) && jiaoyi.get(i).COUPON_ID != null) {
                viewHolder.tv_jiaoyi_quan.setVisibility(View.VISIBLE);
                // Set after the normal amount text, so coupon rows always show 0.0 in place of
                // DEAL_MONEY.
                viewHolder.tv_jiaoyi_money.setText("扣款： 0.0 元");
            } else {
                viewHolder.tv_jiaoyi_quan.setVisibility(View.GONE);
            }
             // Null COMPANY shows "暂无"; any other value is turned into text by the string
             // concatenation.
             if (jiaoyi.get(i).COMPANY==null){
                 viewHolder.tv_company.setText("暂无");
             }else {
                 viewHolder.tv_company.setText(""+jiaoyi.get(i).COMPANY);
             }


            return view;
        }

    }

    /**
     * Holds the row's TextViews, kept in the view's tag, so getView looks them up only once per
     * inflated row.
     */
    private static class ViewHolder {
        public TextView tv_item_month;
        public TextView tv_jiaoyi_desc;
        public TextView tv_jiaoyi_desc_time;
        public TextView tv_jiaoyi_linenum;
        public TextView tv_jiaoyi_money;
        public TextView tv_company;
        public TextView tv_jiaoyi_quan;
    }

}
