/*
 * Displays expandable problem and answer rows loaded once by a multipart POST that carries the
 * stored session id and TYPE "6". onCreate loads the session, starts the request, binds listeners
 * and sets the adapter. The OkGo callback stores the body text in convertSuccess, then onSuccess
 * checks "code", parses it into qrcode and messages the Handler, which appends the rows to
 * qrcodedatas. The Handler, the item listener and MyAdapter all read qrcodedatas on the main
 * thread, and each row's selected flag controls its answer's visibility.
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
import www.joycard.org.gongjioaqrcodebus.bean.BusQrcodeBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class BusQrcodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_problemlist;
    private TextView tv_answer;
    private ListView lv_wenti;
    private BusQrcodeBean qrcode;
    /**
     * Adapter rows. Filled only from handleMessage on GETDATA, by appending.
     */
    private List<BusQrcodeBean.DataBean> qrcodedatas = new ArrayList<>();
    SharedPreferences user_data;

    private String encryptString = "2a0c5639#25#cc#45f783#49317a#2f1@@3aeda557#29d#267#8fb507#b842d#1ce5fbe4#15dbec85";
    private MyAdapter adapter;

    /**
     * Distinct what codes that route onSuccess outcomes to branches of handleMessage.
     */
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;
    private String user_session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_lv);
        Context context = getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", context.MODE_PRIVATE);
        initView();
        // Must be set before initData builds the request. An absent session gives the empty
        // string.
        user_session = user_data.getString("user_session", "");
        // Runs asynchronously. Its results reach the Handler through the main looper only after
        // onCreate returns, by which time the adapter below exists.
        initData();
        initListener();
        adapter = new MyAdapter();
        lv_wenti.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        iv_problemlist = (ImageView) findViewById(R.id.iv_problemlist);
        lv_wenti = (ListView) findViewById(R.id.lv_wenti);
        tv_answer = (TextView) findViewById(R.id.tv_answered);

    }

    private void initData() {

        PostRequest postRequest = OkGo.<BusQrcodeBean>post(Urls.AskedQuestions)
                .tag(this)
                .params("TYPE", "6", new boolean[0])
                .params("sbsessionid", user_session, new boolean[0]);
        postRequest.isMultipart(true);

        postRequest.execute(new AbsCallback<BusQrcodeBean>() {

            // Passes the body text from convertSuccess to onSuccess, which receives a null bean.
            private String body;

            // Returns null after reading the body off the main thread. onSuccess gets a null bean
            // and parses the kept body text itself.
            @Override
            public BusQrcodeBean convertSuccess(Response response) throws Exception {
                body = response.body().string();
                return null;
            }

            @Override
            public void onSuccess(BusQrcodeBean busQrcodeBean, Call call, Response response) {
                Map<String, String> hashMap = new HashMap<>();
                Gson gson = new Gson();
                // A generic Map parse exposes code and message before the typed parse. Success
                // means code is the JSON string "1".
                Map map = gson.fromJson(body, Map.class);
                String code = (String) map.get("code");
                String message = (String) map.get("message");
                if ("1".equals(code)) {
                    // Kept in a field for handleMessage to read on GETDATA.
                    qrcode = gson.fromJson(body, BusQrcodeBean.class);
                    handler.sendEmptyMessage(GETDATA);
                } else {
                    // The server's message is toasted, and NODATA follows with a generic
                    // no-more-data toast.
                    CommonUtil.showToast(message, BusQrcodeActivity.this);
                    handler.sendEmptyMessage(NODATA);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only a network-failure toast. handler receives nothing on this path.
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", BusQrcodeActivity.this);
            }
        });
    }


    /**
     * Created with the activity on the main thread, so messages are handled there, where views and
     * qrcodedatas may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                List<BusQrcodeBean.DataBean> data = qrcode.getData();
                // Appends rather than replaces, then asks the ListView to rebind.
                qrcodedatas.addAll(data);
                adapter.notifyDataSetChanged();
            }
            if (msg.what == NODATA) {
                CommonUtil.showToast("没有更多的数据了", BusQrcodeActivity.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("网络异常，请检查网络", BusQrcodeActivity.this);
            }
        }
    };


    private void initListener() {
        iv_problemlist.setOnClickListener(this);
        lv_wenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into qrcodedatas because getCount is its size and the
                // list has no headers.
                BusQrcodeBean.DataBean dataBean = qrcodedatas.get(position);
                // Flips the flag. For example, one tap on row 2 reveals its answer, and a second
                // tap hides it.
                if (dataBean.isSelected()) {
                    dataBean.setSelected(false);
                } else {
                    dataBean.setSelected(true);
                }
                // The flip only shows after rebinding, since getView reads selected.
                adapter.notifyDataSetChanged();
            }
        });
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return qrcodedatas.size();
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
            // Inflates and caches the TextViews only when no recycled view is passed in. Otherwise
            // it reuses the cached holder.
            if (view == null) {
                view = View.inflate(BusQrcodeActivity.this, R.layout.activity_wenti_item, null);
                holder = new ViewHolder();
                holder.tv_yue_chaxun = (TextView) view.findViewById(R.id.tv_chuli);
                holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BusQrcodeBean.DataBean dataBean = qrcodedatas.get(position);
            boolean selected = dataBean.isSelected();
            // Visibility must be set in both cases, or a recycled row could keep the answer
            // visibility of the row it showed before.
            if (selected) {
                holder.tv_answer.setVisibility(View.VISIBLE);
            } else {
                holder.tv_answer.setVisibility(View.GONE);
            }
            holder.tv_yue_chaxun.setText(qrcodedatas.get(position).getPROBLEM());
            holder.tv_answer.setText(qrcodedatas.get(position).getANSWER());
            return view;
        }
    }

    private static class ViewHolder {
        private TextView tv_answer;
        private TextView tv_yue_chaxun;
    }

    ;

    /**
     * Finishes the activity when the back image is tapped. Other ids fall through.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_problemlist:
                finish();
                break;
        }
    }
}
