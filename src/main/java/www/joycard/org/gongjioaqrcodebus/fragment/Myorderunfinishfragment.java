/*
 * Shows the signed-in user's orders of business type 4 in a pull-to-refresh list, ten rows per
 * page. getdata loads page one and loadnext appends later pages. Both post the plain session id
 * with an encrypted JSON request, decrypt the reply, store the parsed MyOrder in myOrderobj and
 * signal the Handler, which alone changes the list, the no-data view and the refresh indicator.
 * Pulling down calls getdata, pulling up calls loadnext, and a result code 10000 back from the
 * detail screen reloads. onCreateView must run before any request, since it reads the session,
 * phone and key that the requests use.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import www.joycard.org.gongjioaqrcodebus.activity.DetailOrderActivity;
import www.joycard.org.gongjioaqrcodebus.bean.MyOrder;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * The fragment registers itself as its own list's refresh listener, so the two pull directions map
 * to a full reload and a next-page load.
 */
public class Myorderunfinishfragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Opened in onAttach; supplies user_session and user_phone, and the handler's 100001 branch
     * clears it.
     */
    SharedPreferences user_data;
    private String phone_id;
    private String TAG = "MYPRDER";
    Activity MContext;
    private String user_session;
    private String user_phone;
    private MyBaseAdapter adapter;
    /**
     * Backs the adapter. GETDATA replaces its contents, LOADNEXT appends to it, and NODATA empties
     * it.
     */
    private List<MyOrder.Data> MyorderunFinishList = new ArrayList<>();
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Handoff between the network callbacks and the handler: each callback writes it before
     * sending GETDATA or LOADNEXT, and the handler reads its data list.
     */
    private MyOrder myOrderobj;
    /**
     * Replaced in onCreateView by the value stored under encrypt. Both requests encrypt their JSON
     * with it and decrypt the reply content with it, and getdata sends nothing while it is empty.
     */
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    private boolean downToReFreshState = false;
    private RelativeLayout rl_nodata;
    /**
     * Message codes for the handler; each callback picks one of them to say how its request ended.
     */
    private int GETDATA = 101;
    private int LOADNEXT = 110;
    private int NODATA = 102;
    private int NOMOREDATA = 120;
    private int ERROR = 150;
    /**
     * Number of the last page held in the list; only loadnext and the GETDATA branch change it.
     */
    private int page = 1;
    private boolean refeashState;
    private LinearLayout loadprogress;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        user_data = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        MContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorderfinish_fragment, null);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_pro);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        loadprogress = (LinearLayout) view.findViewById(R.id.ll_loadprogress);
        // Read once per view creation; a later change to the stored session reaches this fragment
        // only when its view is built again.
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        encryptString = getActivity().getSharedPreferences("EncryptString", Context.MODE_PRIVATE).getString("encrypt", "");
        refeashState = getActivity().getSharedPreferences("refeash_state", Context.MODE_PRIVATE).getBoolean("refeashState", false);
        // Only warns here; getdata still runs below, returns early on the empty key and hides the
        // spinner.
        if (encryptString.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", MContext);
        }
        // The spinner is shown for the first load only. getdata hides it on every exit path, while
        // loadnext never touches it.
        loadprogress.setVisibility(View.VISIBLE);
        getdata();
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps report positions one ahead of the list index, so tapping the first order
                // gives 1, which becomes index 0.
                position = position - 1;
                Log.i(TAG, "onItemClick: " + position + "=====================" + MyorderunFinishList.get(position).ACCOUNT_NO + "----------------------" + MyorderunFinishList.get(position).BALANCE);
                Intent intent = new Intent(getActivity(), DetailOrderActivity.class);
                intent.putExtra("order_num", MyorderunFinishList.get(position).ACCOUNT_NO);
                intent.putExtra("order_state", MyorderunFinishList.get(position).STATUS);
                Log.i("获取到未支付类型", MyorderunFinishList.get(position).STATUS);
                intent.putExtra("order_type", MyorderunFinishList.get(position).DEAL_TYPE);
                intent.putExtra("BALANCE", MyorderunFinishList.get(position).BALANCE);
                intent.putExtra("PAY_TYPE", "4");
                // Request code 101 is not checked; onActivityResult reloads on result code 10000
                // alone.
                Myorderunfinishfragment.this.startActivityForResult(intent, 101);
            }
        });
        adapter = new MyBaseAdapter();
        mPullToRefreshListView.setAdapter(adapter);
        return view;
    }

    /**
     * Fetches the first page and, through GETDATA, replaces the whole list; a decrypted reply
     * whose code is not "1" leads to NODATA, which empties it. Used for the first load, for
     * pull-down and on return from the detail screen.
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
        Log.i(TAG, "getdata: " + user_phone);
        Map<String, String> params = new HashMap<>();
        params.put("USER_PHONE", user_phone);// 用户手机号码,
        // The first load always asks for page 1; loadnext asks for later pages of the same 10 rows.
        params.put("currentPage", "1");// 当前页码,
        params.put("showCount", "10");// 每页显示数量
        params.put("type", "4");// 业务类型,
        // Gson turns the four params into a flat JSON object, which is encrypted and sent as the
        // json form field next to the plain sbsessionid field.
        Gson gson = new Gson();
        String json1 = gson.toJson(params);
        String json = CommonUtil.Encrypt(encryptString, json1);
        OkGo.post(Urls.MYORDER)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", json)
                .isMultipart(true)
                .execute(new AbsCallback<MyOrder>() {

                    @Override
                    public MyOrder convertSuccess(Response response) throws Exception {
                        // Returns null after only buffering the body here; onSuccess
                        // reads it itself, and a response body can be read only once. The
                        // companyResult passed to onSuccess is therefore always null.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(MyOrder companyResult, Call call, Response response) {
                        loadprogress.setVisibility(View.GONE);
                        try {
                            // Reads the body that convertSuccess buffered; a read failure ends in
                            // ERROR.
                            String result = response.body().string();
                            Log.i(TAG, "onSuccess: --------------------" + result);
                            String content;
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            map = gson.fromJson(result, Map.class);
                            // Gson reads untyped JSON numbers as Double, so status 1001 arrives as
                            // 1001.0 and the checks below compare doubles.
                            double status = (double) map.get("status");
                            // Only status 1001 carries an encrypted "content" field; 1000 also
                            // logs the server message, and every status other than 1001 sends
                            // the error message.
                            if (1001 == status) {
                                content = (String) map.get("content");
                                String jsonString = CommonUtil.Decrypt(encryptString, content);
                                Log.i(TAG, "onSuccess1212121212: " + jsonString);
                                Map<String, Object> map_json = new HashMap<>();
                                Gson gson_json = new Gson();
                                map_json = gson_json.fromJson(jsonString, Map.class);
                                // The inner code is a string, and only "1" counts as data.
                                String code = (String) map_json.get("code");
                                if ("1".equals(code)) {
                                    // The shared field is set before the message is sent, so the
                                    // handler finds this page when it runs.
                                    myOrderobj = gson.fromJson(jsonString, MyOrder.class);
                                    handler.sendEmptyMessage(GETDATA);
                                } else {
                                    handler.sendEmptyMessage(NODATA);
                                }
                            }
                            if (1000 == status) {
                                Log.i(TAG, "onSuccess:statusstatus " + map.get("message"));
                            }
                            if (1001 != status) {
                                handler.sendEmptyMessage(ERROR);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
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

    /**
     * Asks for the page after page and, through LOADNEXT, appends its rows. Unlike getdata it does
     * not check the key or touch the spinner.
     */
    private void loadnext() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, MContext);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        // page is raised before the request is sent, lowered again when that page fails or is
        // empty, and set back to 1 by a successful first-page load, so a reload restarts paging.
        page += 1;
        Map<String, String> params = new HashMap<>();
        params.put("USER_PHONE", user_phone);// 用户手机号码,
        // After a first load, page is 1, so the first pull-up sends currentPage 2 for rows 11 to
        // 20; if that fails, page drops back to 1 and the next pull-up asks for 2 again.
        params.put("currentPage", page + "");// 当前页码,
        params.put("showCount", "10");// 每页显示数量
        params.put("type", "4");// 业务类型,
        Gson gson = new Gson();
        String json1 = gson.toJson(params);
        String json = CommonUtil.Encrypt(encryptString, json1);
        OkGo.post(Urls.MYORDER)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", json)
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
                    public void onSuccess(MyOrder companyResult, Call call, Response response) {
                        try {
                            String result = response.body().string();
                            Log.i(TAG, "onSuccess: --------------------" + result);
                            String content;
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            map = gson.fromJson(result, Map.class);
                            double status = (double) map.get("status");
                            if (1001 == status) {
                                content = (String) map.get("content");
                                String jsonString = CommonUtil.Decrypt(encryptString, content);
                                Log.i(TAG, "onSuccess: --------------------" + jsonString);
                                Map<String, Object> map_json = new HashMap<>();
                                Gson gson_json = new Gson();
                                map_json = gson_json.fromJson(jsonString, Map.class);
                                String code = (String) map_json.get("code");
                                if ("1".equals(code)) {
                                    myOrderobj = new MyOrder();
                                    myOrderobj = gson.fromJson(jsonString, MyOrder.class);
                                    handler.sendEmptyMessage(LOADNEXT);
                                } else {
                                    // A refused or empty page is not counted, so page stays at the
                                    // last page that returned rows.
                                    page -= 1;
                                    handler.sendEmptyMessage(NOMOREDATA);
                                }
                            }
                            if (1000 == status) {
                                Log.i(TAG, "onSuccess:statusstatus " + map.get("message"));
                            }
                            // Status 1000 and any other status besides 1001 also undo the
                            // increment and report ERROR.
                            if (1001 != status) {
                                page -= 1;
                                handler.sendEmptyMessage(ERROR);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                            page -= 1;
                            handler.sendEmptyMessage(ERROR);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        page -= 1;
                        handler.sendEmptyMessage(ERROR);
                    }

                });

    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Each branch ends the pull animation, so the list does not stay in the
     * refreshing state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                // The list is replaced rather than appended to, and the next pull-up then asks for
                // page 2.
                page = 1;
                List<MyOrder.Data> list = myOrderobj.data;
                MyorderunFinishList.clear();
                MyorderunFinishList.addAll(list);
                adapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == LOADNEXT) {
                // Rows came back, so the no-data view that a pull hid stays hidden.
                rl_nodata.setVisibility(View.GONE);
                List<MyOrder.Data> l = myOrderobj.data;
                MyorderunFinishList.addAll(l);
                adapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == NOMOREDATA) {
                // The no-data view appears only when nothing is listed; with rows present, the old
                // list stays and only the toast tells the user.
                if (MyorderunFinishList.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                }
                CommonUtil.showToast("没有更多的数据了", MContext);
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == NODATA) {
                // Empties the list as well as showing the no-data view, unlike ERROR, which leaves
                // existing rows in place.
                MyorderunFinishList.clear();
                adapter.notifyDataSetChanged();
                rl_nodata.setVisibility(View.VISIBLE);
                mPullToRefreshListView.onRefreshComplete();
            }
            if (msg.what == ERROR) {
                if (MyorderunFinishList.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                }
                mPullToRefreshListView.onRefreshComplete();
                CommonUtil.showToast(Commons.connection_error, MContext);
            }
            // Not one of the named codes. It clears every saved user value, including the session,
            // so later loads stop at the empty-session check.
            if (msg.what == 100001) {
                CommonUtil.showToast(Commons.tips, MContext);
                SharedPreferences.Editor editor = user_data.edit();
                editor.clear();
                editor.commit();
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // rl_nodata is null until onCreateView has run.
        if (rl_nodata != null) {
            rl_nodata.setVisibility(View.GONE);
        }
        downToReFreshState = true;
        getdata();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (rl_nodata != null) {
            rl_nodata.setVisibility(View.GONE);
        }
        loadnext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the current list unchanged.
        if (resultCode == 10000) {
            Log.i(TAG, "onActivityResult: 5555555555555555say:hello");
            getdata();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request still running under tag(this), whether it came from getdata or
        // loadnext.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Holds the four text views of a row; it is stored on the row with setTag, so a recycled row
     * skips findViewById.
     */
    private static class ViewHolder {
        public TextView order_type;
        public TextView order_time;
        public TextView order_balance;
        public TextView order_state;
    }

    class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the shared list, so each notifyDataSetChanged in the handler
            // redraws from its current contents.
            return MyorderunFinishList.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity().getApplicationContext(), R.layout.item_myorder_list, null);
                holder = new ViewHolder();
                holder.order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
                holder.order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.order_balance = (TextView) convertView.findViewById(R.id.tv_order_balance);
                holder.order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                convertView.setTag(holder);
            } else {
                // A recycled row carries the holder set when it was first inflated.
                holder = (ViewHolder) convertView.getTag();
            }
            // Type and state are the same fixed texts on every row; only time and amount come from
            // the order.
            holder.order_type.setText("账户退款");
            holder.order_state.setText("退款成功");
            holder.order_time.setText(MyorderunFinishList.get(position).APP_TIME);
            // BALANCE is appended to an empty string before formatting, so formatnum receives text
            // whatever the field's type is.
            holder.order_balance.setText(CommonUtil.formatnum(MyorderunFinishList.get(position).BALANCE + ""));
            return convertView;
        }
    }
}
