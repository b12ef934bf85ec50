/*
 * Shows a tap-to-expand list of problem and answer texts fetched once from the server by a POST
 * with TYPE "3" and the stored session id. onCreate reads the session and starts the request, then
 * wires the listeners and attaches the adapter. The OkGo callback keeps the raw body, checks its
 * "code" field, parses the bean and signals the Handler, which appends the rows to datas and
 * refreshes the list. datas is shared by the Handler, the item-click listener and the adapter, all
 * on the main thread, and each row's selected flag decides whether its answer is shown.
 */
package www.joycard.org.gongjioaqrcodebus.questionactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.bean.BalanceBackBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class BalanceBackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_problemlist;
    private TextView tv_answer;
    private ListView lv_wenti;

    private BalanceBackBean balanceBack;
    /**
     * Rows shown by the adapter. Only the Handler fills it, on GETDATA, and it appends rather than
     * replaces.
     */
    private List<BalanceBackBean.DataBean> datas = new ArrayList<>();
    SharedPreferences user_data;

    private String encryptString = "2a0c5639#25#cc#45f783#49317a#2f1@@3aeda557#29d#267#8fb507#b842d#1ce5fbe4#15dbec85";
    private MyAdapter adpater;
    private String user_session;
    /**
     * Message what codes sent from the network callback to handler. handleMessage only needs them
     * to be distinct.
     */
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_lv);
        Context context = getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", context.MODE_PRIVATE);
        initView();
        // Read before initData because the request captures it. With no stored session, the
        // default empty string is sent.
        user_session = user_data.getString("user_session", "");
        // The request is asynchronous, so the adapter created below is set before the Handler can
        // touch it. The OkGo result and the Handler messages are both processed on the main
        // looper, which runs them only after onCreate returns.
        initData();
        initListener();
        adpater = new MyAdapter();
        lv_wenti.setAdapter(adpater);
    }

    @Override
    protected void initView() {
        iv_problemlist = (ImageView) findViewById(R.id.iv_problemlist);
        lv_wenti = (ListView) findViewById(R.id.lv_wenti);
        tv_answer = (TextView) findViewById(R.id.tv_answered);
    }


    private void initData() {

        PostRequest postRequest = OkGo.<BalanceBackBean>post(Urls.AskedQuestions)
                .tag(this)
                .params("TYPE", "3", new boolean[0])
                .params("sbsessionid", user_session, new boolean[0]);
        // Sends both params as a multipart form body.
        postRequest.isMultipart(true);

        postRequest.execute(new AbsCallback<BalanceBackBean>() {

            // Carries the body text from convertSuccess to onSuccess, since the bean passed to
            // onSuccess is null.
            private String body;

            // Reads the body here, off the main thread, and returns null. onSuccess therefore
            // gets a null bean and parses the kept text itself. A failed read reaches onError.
            @Override
            public BalanceBackBean convertSuccess(Response response) throws Exception {
                body = response.body().string();
                return null;
            }

            @Override
            public void onSuccess(BalanceBackBean balanceEnquiryBean, Call call, Response response) {
                try {
                    Map<String, String> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    // Parses the body loosely first so that code and message can be read before
                    // building the bean. Success requires code to be the JSON string "1".
                    Map map = gson.fromJson(body, Map.class);
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    if ("1".equals(code)) {
                        balanceBack = gson.fromJson(body, BalanceBackBean.class);
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        // Toasts the server's own message, and NODATA then adds a generic
                        // no-more-data toast.
                        CommonUtil.showToast(message, BalanceBackActivity.this);
                        handler.sendEmptyMessage(NODATA);
                    }
                } catch (Exception e) {
                    // Any parse or cast failure ends here and is only printed, so no rows appear
                    // and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Shows a network-failure toast. No Handler message is sent on this path.
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", BalanceBackActivity.this);
            }
        });
    }


    /**
     * Created when the activity is constructed on the main thread, so its messages run there and
     * may touch views and datas.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                List<BalanceBackBean.DataBean> data = balanceBack.getData();
                datas.addAll(data);
                adpater.notifyDataSetChanged();
            }
            if (msg.what == NODATA) {
                CommonUtil.showToast("没有更多的数据了", BalanceBackActivity.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("网络异常，请检查网络", BalanceBackActivity.this);
            }
        }
    };


    private void initListener() {
        iv_problemlist.setOnClickListener(this);
        lv_wenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BalanceBackBean.DataBean dataBean = datas.get(position);
                // Flips the row's flag. For example, tapping row 0 once shows its answer, and
                // tapping it again hides it.
                if (dataBean.isSelected()) {
                    dataBean.setSelected(false);
                } else {
                    dataBean.setSelected(true);
                }
                // Rebinding is what applies the flag, because getView reads selected to set the
                // answer's visibility.
                adpater.notifyDataSetChanged();
            }
        });
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row and caches its two TextViews in the tag only when ListView offers no
            // recycled view.
            if (view == null) {
                view = View.inflate(BalanceBackActivity.this, R.layout.activity_wenti_item, null);
                holder = new ViewHolder();
                holder.tv_yue_chaxun = (TextView) view.findViewById(R.id.tv_chuli);
                holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BalanceBackBean.DataBean dataBean = datas.get(position);
            boolean selected = dataBean.isSelected();
            // Both branches are needed because a recycled view keeps the visibility of the row it
            // last showed. Without them, an unselected row could inherit a visible answer.
            if (selected) {
                holder.tv_answer.setVisibility(View.VISIBLE);
            } else {
                holder.tv_answer.setVisibility(View.GONE);
            }
            holder.tv_yue_chaxun.setText(datas.get(position).getPROBLEM());
            holder.tv_answer.setText(datas.get(position).getANSWER());
            return view;
        }
    }

    private static class ViewHolder {
        private TextView tv_answer;
        private TextView tv_yue_chaxun;
    }

    ;

    /**
     * Closes the screen when the back image is tapped. Other view ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_problemlist:
                finish();
                break;
        }
    }
}
