/*
 * Lists the user's orders in a pull-to-refresh list, ten rows per page. Session, phone and
 * encryption key come from shared preferences. getdata fetches page 1 and loadnext fetches the
 * following page. Both send an encrypted JSON query with the session id and decrypt the reply.
 * Network callbacks only store the parsed MyOrder in myOrderobj and post a message code. The
 * handler then replaces or appends MyorderFinishList, shows the empty view, toasts, or wipes the
 * saved login, and every branch ends the refresh animation. Tapping a row opens
 * DetailOrderActivity, and a result code of 10000 reloads page 1.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.DetailOrderActivity;
import www.joycard.org.gongjioaqrcodebus.bean.MyOrder;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class Myorderallfragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private String TAG = "Myorderfinishfragment";
    private PullToRefreshListView mPullToRefreshListView;
    private MyBaseAdapter adapter;
    /**
     * Backing list for MyBaseAdapter. Page 1 replaces it and later pages append to it. It is
     * changed only inside the handler, each time followed by notifyDataSetChanged.
     */
    private List<MyOrder.Data> MyorderFinishList = new ArrayList<MyOrder.Data>();
    /**
     * Last parsed reply. A network callback writes it and the handler reads it when GETDATA or
     * LOADNEXT arrives.
     */
    private MyOrder myOrderobj;
    SharedPreferences user_data;
    private String user_session,user_phone;
    /**
     * Replaced in onCreateView by the value stored under "encrypt" in the EncryptString
     * preferences. An empty value makes both getdata and loadnext return without a request.
     */
    private String encryptString = "YOUR_ENCRYPT_KEY";

    private String phone_id;
    private RelativeLayout rl_nodata;
    private boolean downToReFreshState = false;
    /**
     * Last page loaded. loadnext raises it before asking and lowers it again when that page fails.
     * For example, from page 2 a failed pull-up asks for 3 and falls back to 2. GETDATA resets it
     * to 1.
     */
    private int page = 1;
    Activity MContext;
    /**
     * Message codes posted by the callbacks. The handler also reacts to the literal 100001, which
     * is posted when the server reports status 1000.
     */
    private int GETDATA = 101;
    private int LOADNEXT = 110;
    private int NODATA = 102;
    private int NOMOREDATA = 120;
    private int ERROR = 150;
    private LinearLayout loadprogress;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                // A fresh first page restarts paging, so the next pull-up asks for page 2.
                page = 1;
                List<MyOrder.Data> data = myOrderobj.data;
                MyorderFinishList.clear();
                MyorderFinishList.addAll(data);
                adapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == LOADNEXT) {
                rl_nodata.setVisibility(View.GONE);
                List<MyOrder.Data> data = myOrderobj.data;
                MyorderFinishList.addAll(data);
                adapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == NOMOREDATA) {
                // Rows already shown stay. The empty view appears only if nothing was loaded
                // before.
                if (MyorderFinishList.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                }
                CommonUtil.showToast("没有更多的数据了", MContext);
                mPullToRefreshListView.onRefreshComplete();

            }
            if (msg.what == NODATA) {
                // Page 1 came back with a code other than "1", so old rows are dropped and the
                // empty view is shown.
                MyorderFinishList.clear();
                adapter.notifyDataSetChanged();
                rl_nodata.setVisibility(View.VISIBLE);
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == ERROR) {
                if (MyorderFinishList.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                }
                mPullToRefreshListView.onRefreshComplete();
                CommonUtil.showToast(Commons.connection_error, MContext);
            }

            if(msg.what==100001){
                CommonUtil.showToast(Commons.tips,MContext);
                // Status 1000 wipes every value in USER_DATA. The session already read into
                // user_session stays in memory until the view is created again.
                SharedPreferences.Editor editor = user_data.edit();
                editor.clear();
                editor.commit();
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opened here so that onCreateView can read the session and phone from it.
        user_data = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        MContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorderfinish_fragment, null);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_pro);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        loadprogress= (LinearLayout) view.findViewById(R.id.ll_loadprogress);

        // Missing values default to empty strings. getdata and loadnext treat an empty session as
        // not logged in.
        user_session = user_data.getString("user_session", "");
        user_phone= user_data.getString("user_phone","");

        SharedPreferences config = getActivity().getSharedPreferences("EncryptString", Context.MODE_PRIVATE);
        encryptString = config.getString("encrypt", "");
        // With no stored key, only the toast appears here. getdata below then hides the progress
        // bar and returns without a request.
        if (encryptString.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", MContext);
        }

        mPullToRefreshListView.setOnRefreshListener(this);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头占第0位，下标需减一
                int index = position - 1;
                Log.i(TAG, "onItemClick: " + index + "=====================" + (MyorderFinishList.get(index)).ACCOUNT_NO + "----------------------"+(MyorderFinishList.get(index)).PAY_TYPE);

                /**
                 * 跳Activity
                 */
                Intent i = new Intent(getActivity(), DetailOrderActivity.class);
                i.putExtra("order_num", (MyorderFinishList.get(index)).ACCOUNT_NO);
                i.putExtra("order_state", (MyorderFinishList.get(index)).STATUS);
                i.putExtra("order_type", (MyorderFinishList.get(index)).DEAL_TYPE);
                i.putExtra("BALANCE", (MyorderFinishList.get(index)).BALANCE);
                // Only "-1" is passed through. Every other PAY_TYPE, null included, is sent as
                // "1".
                if("-1".equals((MyorderFinishList.get(index)).PAY_TYPE)){
                    i.putExtra("PAY_TYPE", "-1");
                }else {
                    i.putExtra("PAY_TYPE", "1");
                }

                // onActivityResult checks only the result code, not this request code 100.
                startActivityForResult(i, 100);
            }
        });

        adapter = new MyBaseAdapter();
        mPullToRefreshListView.setAdapter(adapter);
        // The bar is hidden again by getdata's early returns or by either network callback.
        loadprogress.setVisibility(View.VISIBLE);
        getdata();

        return view;
    }


    /**
     * Asks for page 1, ten rows, type 1. The query map becomes JSON, is encrypted with
     * encryptString, and is posted as the multipart field json next to sbsessionid.
     */
    private void getdata() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, MContext);
            loadprogress.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        if (encryptString.isEmpty()) {
            loadprogress.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        Map<String, String> mapper = new HashMap<>();
        mapper.put("USER_PHONE", user_phone);
        mapper.put("currentPage", "1");
        mapper.put("showCount", "10");
        mapper.put("type","1");
        String jsonString = new Gson().toJson(mapper);
        String encryptdata = CommonUtil.Encrypt(encryptString, jsonString);
        OkGo.<MyOrder>post(Urls.MYORDER)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encryptdata)
                .isMultipart(true)
                .execute(new AbsCallback<MyOrder>() {
                    @Override
                    public MyOrder convertSuccess(Response response) throws Exception {
                        // Buffers the whole body and returns null, so onSuccess can read the raw
                        // text with body().string(). The MyOrder argument it receives is therefore
                        // null.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(MyOrder myOrder, Call call, Response response) {
                        loadprogress.setVisibility(View.GONE);
                        try {
                            String data = response.body().string();
                            Log.i("**********", "onSuccess: "+data);
                            Map<String, String> mp = new HashMap<>();
                            Gson mGson = new Gson();

                            Map rmapdata = mGson.fromJson(data, Map.class);//判断
                            // Gson turns JSON numbers in a raw Map into Double, hence the cast and
                            // the double comparison. A reply of {"status":1001,...} gives 1001.0,
                            // which equals 1001.
                            double status = (Double) rmapdata.get("status");
                            if (1001 == status) {
                                String content = (String) rmapdata.get("content");
                                // Only a 1001 reply carries the encrypted content string. It is
                                // decrypted with the same key that encrypted the query.
                                String json = CommonUtil.Decrypt(encryptString, content);
                                Log.i(TAG, "onSuccess1212121212: " + json);
                                Map<String, String> mapcode = new HashMap<>();
                                Gson gson = new Gson();
                                mapcode = gson.fromJson(json, Map.class);
                                String code = mapcode.get("code");
                                // A code of "1" means orders were returned. Anything else is shown
                                // as an empty list.
                                if ("1".equals(code)) {
                                    myOrderobj = new MyOrder();
                                    myOrderobj = mGson.fromJson(json, MyOrder.class);
                                    handler.sendEmptyMessage(GETDATA);
                                } else {
                                    handler.sendEmptyMessage(NODATA);
                                }
                            }

                            // 1000 triggers the logout message. Any status other than 1000 or 1001
                            // is an error. 1001 was already handled above, so neither branch fires
                            // for it.
                            if(1000==status){
                                handler.sendEmptyMessage(100001);
                            } else if (1001 != status) {
                                handler.sendEmptyMessage(ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Decrypt or parse failures land here, including a missing status,
                            // which fails when the null is unboxed. The user then sees the
                            // connection error.
                            handler.sendEmptyMessage(ERROR);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        loadprogress.setVisibility(View.GONE);
                        handler.sendEmptyMessage(ERROR);
                    }
                });


    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (rl_nodata != null) {
            rl_nodata.setVisibility(View.GONE);
        }
        downToReFreshState = true;
        // Pull-down always reloads from page 1 rather than re-requesting the current page.
        getdata();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (rl_nodata != null) {
            rl_nodata.setVisibility(View.GONE);
        }
        loadnext();
    }

    /**
     * Same encrypted request as getdata, but for the next page. The progress bar is not shown, and
     * the list is appended to instead of replaced.
     */
    private void loadnext() {

        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, MContext);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        if (encryptString.isEmpty()) {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        ++page;
        Map<String, String> mapper = new HashMap<>();
        mapper.put("USER_PHONE", user_phone);
        mapper.put("currentPage", "" + page);
        mapper.put("showCount", "10");
        mapper.put("type","1");
        String jsonString = new Gson().toJson(mapper);
        String encryptdata = CommonUtil.Encrypt(encryptString, jsonString);
        OkGo.<MyOrder>post(Urls.MYORDER)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encryptdata)
                .isMultipart(true)
                .execute(new AbsCallback<MyOrder>() {
                    @Override
                    public MyOrder convertSuccess(Response response) throws Exception {
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(MyOrder myOrder, Call call, Response response) {
                        try {
                            String data = response.body().string();
                            Log.i(TAG, "onSuccess: --------------------" + data);
                            Map<String, String> mp = new HashMap<>();
                            Gson mGson = new Gson();

                            Map rmapdata = mGson.fromJson(data, Map.class);//判断
                            double status = (Double) rmapdata.get("status");
                            if (1001 == status) {
                                String content = (String) rmapdata.get("content");
                                String json = CommonUtil.Decrypt(encryptString, content);
                                Log.i(TAG, "onSuccess1212121212: " + json);
                                Map<String, String> mapcode = new HashMap<>();
                                Gson gson = new Gson();
                                mapcode = gson.fromJson(json, Map.class);
                                String code = mapcode.get("code");
                                if ("1".equals(code)) {
                                    myOrderobj = mGson.fromJson(json, MyOrder.class);
                                    handler.sendEmptyMessage(LOADNEXT);
                                } else {
                                    // A code other than "1" is treated as the end of the list. The
                                    // page bump is undone so the next pull-up asks for the same
                                    // page again.
                                    --page;
                                    handler.sendEmptyMessage(NOMOREDATA);
                                }
                            }

                            if(1000==status){
                                handler.sendEmptyMessage(100001);
                            } else if (1001 != status) {
                                // Unknown statuses undo the bump too. A 1000 reply does not undo
                                // it.
                                --page;
                                handler.sendEmptyMessage(ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            --page;
                            handler.sendEmptyMessage(ERROR);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A network failure also undoes the bump, so a retry asks for the same
                        // page.
                        --page;
                        handler.sendEmptyMessage(ERROR);
                    }

                });
    }

    /**
     * Caches a row's four text views, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView order_type;
        public TextView order_balance;
        public TextView order_time;
        public TextView order_state;
    }

    class MyBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MyorderFinishList.size();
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
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                // New rows are inflated with the application context. A recycled convertView is
                // reused through the holder stored in its tag.
                view = View.inflate(getActivity().getApplicationContext(), R.layout.item_myorder_list, null);
                holder = new ViewHolder();
                holder.order_type = (TextView) view.findViewById(R.id.tv_order_type);
                holder.order_time = (TextView) view.findViewById(R.id.tv_order_time);
                holder.order_balance = (TextView) view.findViewById(R.id.tv_order_balance);
                holder.order_state = (TextView) view.findViewById(R.id.tv_order_state);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Rows with PAY_TYPE "-1" get the gift-amount label. Both kinds show the same success
            // status text.
            if("-1".equals((MyorderFinishList.get(position)).PAY_TYPE)){
                holder.order_type.setText("赠送金额（可消费不可退）");
                holder.order_state.setText("充值成功");
            }else{
                holder.order_type.setText("账户充值");
                holder.order_state.setText("充值成功");
            }
            holder.order_time.setText(MyorderFinishList.get(position).APP_TIME);
            holder.order_balance.setText(CommonUtil.formatnum(MyorderFinishList.get(position).BALANCE+""));


            return view;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag and clearing the queue stop late replies from touching rl_nodata, the
        // adapter or the list after the view is gone.
        OkGo.getInstance().cancelTag(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies here. The detail screen's result code 10000 reloads page 1.
        if (resultCode == 10000) {
            Log.i(TAG, "onActivityResult: 222222222222222222say:hello");
            getdata();
        }
    }


}
