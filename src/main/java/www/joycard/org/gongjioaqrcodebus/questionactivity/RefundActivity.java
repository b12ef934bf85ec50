/*
 * Shows the refund question-and-answer list with the same layout and flow as the common-question
 * screen, but posts TYPE 4 to the same endpoint. convertSuccess reads the raw body into a field of
 * the callback, and onSuccess parses that string. Code "1" stores a RefundBean and sends GETDATA,
 * which the handler turns into appended entries and an adapter refresh. Other codes toast the
 * server message and send NODATA. Tapping a row flips the entry's selected flag, so getView shows
 * or hides its answer.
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
import www.joycard.org.gongjioaqrcodebus.bean.RefundBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_problemlist;
    private ListView lv_wenti;
    /**
     * Adapter data, only appended to, so each GETDATA adds entries without clearing earlier ones.
     */
    private List<RefundBean.DataBean> dataed = new ArrayList<>();
    private MyAdapter adpater;
    private String user_session;
    private TextView tv_answer;
    private String encryptString="ENCRYPT_KEY_PLACEHOLDER";
    /**
     * Written by the callback just before GETDATA is sent and read by the handler.
     */
    private RefundBean refunds;
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;
    /**
     * Bound to the main thread because it is created as a field of the activity. Messages
     * therefore run after onCreate ends, once adpater exists.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==GETDATA){
                List<RefundBean.DataBean> data = refunds.getData();
                dataed.addAll(data);
                adpater.notifyDataSetChanged();
            }
            if (msg.what==NODATA){
                CommonUtil.showToast("没有更多的数据了",RefundActivity.this);
            }
            if (msg.what==ERROR){
                CommonUtil.showToast("网络异常，请检查网络",RefundActivity.this);
            }
        }
    };
    SharedPreferences user_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_lv);
        Context context=getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        initView();
        // Must be read before initData, which sends it. A missing key sends an empty string.
        user_session = user_data.getString("user_session", "");
        // Called before the adapter is created. This works because results reach the adapter only
        // through the handler, after onCreate has finished.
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
        // Same endpoint as the common-question list; only TYPE 4 differs, sent together with
        // sbsessionid.
        PostRequest<RefundBean> params = OkGo.<RefundBean>post(Urls.AskedQuestions)
                .tag(this)
                .params("TYPE", "4")
                .params("sbsessionid", user_session)
                .isMultipart(true);
        params.execute(new AbsCallback<RefundBean>() {
            // Holds the raw body between convertSuccess, which runs first, and onSuccess. It
            // belongs to this single request's callback.
            private String result;

            @Override
            public void onSuccess(RefundBean refundBean, Call call, Response response) {
                    Map<String,Object> datas = new HashMap<>();
                    Gson gson = new Gson();
                    // A generic map is parsed first just to read code and message.
                    Map map = gson.fromJson(result, Map.class);
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    // Only "1" leads to parsing the full RefundBean. Any other code shows the
                    // server's message, followed by the handler's no-more-data toast.
                    if ("1".equals(code)){
                        refunds = gson.fromJson(result, RefundBean.class);
                        handler.sendEmptyMessage(GETDATA);
                    }else{
                        CommonUtil.showToast(message,RefundActivity.this);
                        handler.sendEmptyMessage(NODATA);
                    }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Failures only show a toast and send nothing to the handler, so the list keeps
                // its current entries.
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试",RefundActivity.this);
            }

            @Override
            public RefundBean convertSuccess(Response response) throws Exception {
                // The raw body is read here, off the main thread; with no typed result, onSuccess
                // gets null and parses the stored body itself.
                result = response.body().string();
                return null;
            }
        });
    }

    private void initListener() {
        iv_problemlist.setOnClickListener(this);
        lv_wenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag on the data entry so the expand state survives view recycling.
                // The refresh redraws the rows.
                RefundBean.DataBean dataBea = dataed.get(position);
                if (dataBea.isSelected()) {
                    dataBea.setSelected(false);
                } else {
                    dataBea.setSelected(true);
                }
                adpater.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_problemlist:
                finish();
                break;
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataed.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when none can be reused. Otherwise the ViewHolder comes back
            // from the tag.
            if (convertView == null) {
                convertView = View.inflate(RefundActivity.this, R.layout.activity_wenti_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_yue_chaxun = (TextView) convertView.findViewById(R.id.tv_chuli);
                viewHolder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set visibility, so a reused row never keeps another entry's expanded
            // answer.
            if (dataed.get(position).isSelected()) {
                viewHolder.tv_answer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_answer.setVisibility(View.GONE);
            }
            // The question text goes into the tv_chuli view, held here as tv_yue_chaxun.
            viewHolder.tv_yue_chaxun.setText(dataed.get(position).getPROBLEM());
            viewHolder.tv_answer.setText(dataed.get(position).getANSWER());
            return convertView;
        }
    }

    /**
     * Caches one row's question and answer views.
     */
    private static class ViewHolder {
        private TextView tv_yue_chaxun;
        private TextView tv_answer;
    }

}
