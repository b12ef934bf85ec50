/*
 * Lists problem and answer texts that the user taps to expand, loaded once from the server by a
 * multipart POST with the stored session id and TYPE "2". onCreate reads the session and fires the
 * request, then attaches the click listeners and the adapter. The OkGo callback buffers the body
 * off the main thread and reads it in onSuccess. It checks the "code" field, parses the bean into
 * balancebean and signals handler, which copies the rows into data and refreshes the ListView. The
 * item listener and getView share data and each row's selected flag, which controls whether the
 * answer is visible.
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
import www.joycard.org.gongjioaqrcodebus.bean.BalanceEnquiryBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class BalanceEnquiryActivity extends BaseActivity implements View.OnClickListener {


    private ImageView iv_problemlist;
    private TextView tv_answered;

    SharedPreferences user_data;

    private BalanceEnquiryBean balancebean;
    /**
     * Rows bound by the adapter. It is appended to on each GETDATA message, never cleared.
     */
    private List<BalanceEnquiryBean.DataBean> data = new ArrayList<>();

    private String user_session;

    private MyAdapter adpater;


    private String encryptString = "2a0c5639#25#cc#45f783#49317a#2f1@@3aeda557#29d#267#8fb507#b842d#1ce5fbe4#15dbec85";

    private ListView lv_wenti;
    /**
     * what codes for handler messages. Only ERROR is sent from the IOException path, so each must
     * differ from the others.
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
        // Must be read before initData, which puts it into the request. A missing session becomes
        // the empty string.
        user_session = user_data.getString("user_session", "");
        // The adapter is created after the request starts, but no result can reach handler before
        // onCreate returns, because callbacks and messages both wait their turn on the main
        // looper.
        initData();
        intListener();
        adpater = new MyAdapter();
        lv_wenti.setAdapter(adpater);
    }

    @Override
    protected void initView() {
        iv_problemlist = (ImageView) findViewById(R.id.iv_problemlist);
        lv_wenti = (ListView) findViewById(R.id.lv_wenti);
        tv_answered = (TextView) findViewById(R.id.tv_answered);
    }

    private void initData() {
        PostRequest postRequest = OkGo.<BalanceEnquiryBean>post(Urls.AskedQuestions)
                .tag(this)
                .params("sbsessionid", user_session, new boolean[0])
                .params("TYPE", "2", new boolean[0]);
        postRequest.isMultipart(true);

        postRequest.execute(new com.lzy.okgo.callback.AbsCallback<BalanceEnquiryBean>() {

            // Buffers the whole body here, off the main thread, and returns null. onSuccess then
            // receives a null bean and reads the buffered body itself.
            @Override
            public BalanceEnquiryBean convertSuccess(Response response) throws Exception {
                // Asking for Long.MAX_VALUE bytes pulls the entire body into the source's buffer,
                // or stops at its end.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(BalanceEnquiryBean balanceEnquiryBean, Call call, Response response) {
                try {
                    // This string() call drains the buffer filled in convertSuccess rather than
                    // waiting on the network.
                    String string = response.body().string();
                    Map<String, String> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    // A loose Map parse lets code and message be checked before building the bean.
                    // Only a code equal to the string "1" counts as success.
                    Map map = gson.fromJson(string, Map.class);
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    if ("1".equals(code)) {
                        // Stored in a field because handler reads it later, when GETDATA is
                        // processed.
                        balancebean = gson.fromJson(string, BalanceEnquiryBean.class);
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        // Shows the server's message, then NODATA adds a generic no-more-data
                        // toast.
                        CommonUtil.showToast(message, BalanceEnquiryActivity.this);
                        handler.sendEmptyMessage(NODATA);
                    }
                } catch (IOException e) {
                    // Only an IOException from reading the body is caught here. It is reported to
                    // the user through the ERROR message.
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", BalanceEnquiryActivity.this);
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and can
     * update views and data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                List<BalanceEnquiryBean.DataBean> data1 = balancebean.getData();
                // Appends the parsed rows, then notifyDataSetChanged makes the ListView rebind
                // from data.
                data.addAll(data1);
                adpater.notifyDataSetChanged();
            }
            if (msg.what == NODATA) {
                CommonUtil.showToast("没有更多的数据了", BalanceEnquiryActivity.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("网络异常，请检查网络", BalanceEnquiryActivity.this);
            }
        }
    };

    private void intListener() {
        iv_problemlist.setOnClickListener(this);
        lv_wenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly because getCount returns data.size() and no
                // header rows are added.
                BalanceEnquiryBean.DataBean dataBean = data.get(position);

                // Toggles the row. For example, a first tap on row 1 sets selected true and its
                // answer appears, and a second tap hides it.
                boolean selected = dataBean.isSelected();
                if (selected) {
                    dataBean.setSelected(false);
                } else {
                    dataBean.setSelected(true);
                }
                adpater.notifyDataSetChanged();
            }
        });
    }


    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the row id passed to onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views cached in a ViewHolder tag only when ListView
            // has nothing to recycle.
            if (view == null) {
                view = View.inflate(BalanceEnquiryActivity.this, R.layout.activity_wenti_item, null);
                holder = new ViewHolder();
                holder.tv_yue_chaxun = (TextView) view.findViewById(R.id.tv_chuli);
                holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BalanceEnquiryBean.DataBean dataBean = data.get(position);
            boolean selected = dataBean.isSelected();
            // Visibility is set on every bind because recycled rows carry over the state of the
            // row they showed before.
            if (selected) {
                holder.tv_answer.setVisibility(View.VISIBLE);
            } else {
                holder.tv_answer.setVisibility(View.GONE);
            }
            holder.tv_yue_chaxun.setText(data.get(position).getPROBLEM());
            holder.tv_answer.setText(data.get(position).getANSWER());
            return view;
        }
    }

    private static class ViewHolder {
        private TextView tv_answer;
        private TextView tv_yue_chaxun;
    }

    ;


    /**
     * Only the back image is handled, and it finishes the activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_problemlist:
                finish();
                break;
        }

    }
}
