/*
 * Shows a list of question-and-answer entries fetched from the server, where tapping an entry
 * expands or collapses its answer. onCreate reads the session from the USER_DATA preferences and
 * posts it with TYPE 1 to the questions endpoint, and the callback parses the raw JSON body
 * itself. A code of "1" stores the parsed bean and sends GETDATA to the handler, which appends the
 * entries to dataBeen and refreshes MyAdapter. Other codes send NODATA and read failures send
 * ERROR, each giving a toast. Each entry's selected flag is the only expand state, and getView
 * reads it.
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
import www.joycard.org.gongjioaqrcodebus.bean.ProblemListBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class ProblemListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_problemlist;
    private ListView lv_wenti;
    /**
     * Backing list for the adapter. Entries are only ever appended, so each GETDATA message adds
     * the response's entries without clearing what is already there.
     */
    private List<ProblemListBean.DataBean> dataBeen = new ArrayList<>();
    private MyAdapter adpater;
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    private String user_session;
    private String user_phone;
    /**
     * Set by the network callback just before GETDATA is sent, then read by the handler. It holds
     * only the latest successful response.
     */
    private ProblemListBean listBean;
    private TextView tv_answer;
    /**
     * Message codes shared by the callback and the handler. The handler tests each one with a
     * separate if, so only the what value matters.
     */
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;
    /**
     * Created as a field on the main thread, so its messages run there after onCreate has
     * returned. By then adpater is set, even though initData is called before the adapter is
     * created.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==GETDATA){
                List<ProblemListBean.DataBean> data = listBean.getData();
                dataBeen.addAll(data);
                adpater.notifyDataSetChanged();
            }
            if (msg.what==NODATA){
                CommonUtil.showToast("没有更多的数据了",ProblemListActivity.this);
            }
            if (msg.what==ERROR){
                CommonUtil.showToast("网络异常，请检查网络",ProblemListActivity.this);
            }
        }
    };
    SharedPreferences user_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_lv);
        Context context=getApplicationContext();
        // The session is read after initView and before initData, because the request sends it. A
        // missing key yields an empty string, which is still sent.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        initView();
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        initListener();
        initData();
        adpater = new MyAdapter();
        lv_wenti.setAdapter(adpater);
    }

    private void initData() {
        // Posts sbsessionid and TYPE 1 as multipart form fields. tag(this) associates the request
        // with this activity.
        PostRequest<ProblemListBean> params = OkGo.<ProblemListBean>post(Urls.AskedQuestions)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("TYPE", "1")
                .isMultipart(true);
        params.execute(new AbsCallback<ProblemListBean>() {
            @Override
            public void onSuccess(ProblemListBean problemListBean, Call call, Response response) {
                try {
                    // Reads the body that convertSuccess already buffered. An IOException here
                    // sends ERROR instead of a result.
                    String result = response.body().string();
                    Map<String,Object> datas = new HashMap<>();
                    Gson gson = new Gson();
                    // Parsed first as a generic map only to read code and message, before deciding
                    // whether to parse the full bean.
                    Map map = gson.fromJson(result, Map.class);
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    // Only code "1" counts as success; for example, {"code":"1",...} becomes a
                    // ProblemListBean. Any other code shows the server's message and then the
                    // handler's no-more-data toast.
                    if ("1".equals(code)){
                        listBean = gson.fromJson(result, ProblemListBean.class);
                        handler.sendEmptyMessage(GETDATA);
                    }else{
                        CommonUtil.showToast(message,ProblemListActivity.this);
                        handler.sendEmptyMessage(NODATA);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public ProblemListBean convertSuccess(Response response) throws Exception {
                // The typed result is not used, so onSuccess receives null and reads the raw
                // response instead. The body is buffered here, off the main thread.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failures land here and only show a toast. No message reaches the handler, so the
                // list stays as it was.
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试",ProblemListActivity.this);
            }
        });
    }


    @Override
    protected void initView() {
        iv_problemlist = (ImageView) findViewById(R.id.iv_problemlist);
        lv_wenti = (ListView) findViewById(R.id.lv_wenti);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
    }

    private void initListener() {
        iv_problemlist.setOnClickListener(this);
        lv_wenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag on the data entry, not on the row view, so the expanded state
                // survives row recycling. The refresh then makes getView show or hide the answer.
                ProblemListBean.DataBean dataBean = dataBeen.get(position);
                if (dataBean.isSelected()) {
                    dataBean.setSelected(false);
                } else {
                    dataBean.setSelected(true);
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
            return dataBeen.size();
        }

        @Override
        public Object getItem(int position) {
            return dataBeen.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when the list has none to reuse. Reused rows carry their
            // ViewHolder in the tag, which saves the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(ProblemListActivity.this, R.layout.activity_wenti_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_chuli = (TextView) convertView.findViewById(R.id.tv_chuli);
                viewHolder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Visibility is set in both branches because a recycled row may still show a previous
            // entry's answer.
            if (dataBeen.get(position).isSelected()) {
                viewHolder.tv_answer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_answer.setVisibility(View.GONE);
            }
            viewHolder.tv_chuli.setText(dataBeen.get(position).getPROBLEM());
            viewHolder.tv_answer.setText(dataBeen.get(position).getANSWER());
            return convertView;
        }
    }

    /**
     * Caches the question and answer views of one row.
     */
    private static class ViewHolder {
        private TextView tv_chuli;
        private TextView tv_answer;
    }

}
