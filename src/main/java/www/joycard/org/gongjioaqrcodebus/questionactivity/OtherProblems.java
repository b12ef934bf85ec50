/*
 * Loads the questions of TYPE 5 once when the screen is created and shows each one as a row that
 * expands to reveal its answer when tapped. initData posts TYPE and the session id. convertSuccess
 * only buffers the body; onSuccess reads the raw JSON, checks its code, stores the typed result in
 * other and signals the handler. The handler, on the main thread, appends the rows to otherdata,
 * the list behind MyAdapter, and refreshes the view. A row tap toggles that row's selected flag,
 * which getView turns into the answer's visibility.
 */
package www.joycard.org.gongjioaqrcodebus.questionactivity;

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
import www.joycard.org.gongjioaqrcodebus.bean.OtherProblemsBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 问题列表，按 TYPE 5 查询
 */
public class OtherProblems extends BaseActivity implements View.OnClickListener {

    private ListView lv_wenti;
    private MyAdapter adapter;
    /**
     * The list behind MyAdapter. The handler only appends to it and never clears it, so each
     * GETDATA message adds its rows after the existing ones.
     */
    private List<OtherProblemsBean.DataBean> otherdata = new ArrayList<>();
    private TextView tv_answer;
    private ImageView iv_problemlist;
    /**
     * Holds the latest parsed response; onSuccess sets it just before sending GETDATA, and the
     * handler reads it there.
     */
    private OtherProblemsBean other;
    SharedPreferences user_data;
    private String user_session;
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    /**
     * The what codes the handler checks: GETDATA adds rows, while NODATA and ERROR only show
     * toasts.
     */
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_lv);
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        initView();
        user_session = user_data.getString("user_session", "");
        // The request starts before adapter is assigned; the handler's refresh depends on the
        // response arriving after onCreate has finished.
        initData();
        initlistener();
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

        PostRequest request = OkGo.post(Urls.AskedQuestions)//
                .tag(this)
                .params("TYPE", "5")
                .params("sbsessionid", user_session)
                .isMultipart(true);
        request.execute(new AbsCallback<OtherProblemsBean>() {
            @Override
            public void onSuccess(OtherProblemsBean bean, Call call, Response response) {
                try {
                    String src = response.body().string();
                    Map<String, String> resmap = new HashMap<>();
                    Gson gson = new Gson();
                    // The generic map parse reads only code and message. The typed parse on the
                    // next branch runs only when code is "1".
                    resmap = gson.fromJson(src, Map.class);
                    String code = resmap.get("code");
                    String message = resmap.get("message");
                    if ("1".equals(code)) {
                        other = gson.fromJson(src, OtherProblemsBean.class);
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        // Any other code shows the server's message and then, through NODATA, a
                        // second toast; otherdata stays unchanged.
                        CommonUtil.showToast(message, OtherProblems.this);
                        handler.sendEmptyMessage(NODATA);
                    }

                } catch (IOException e) {
                    // A failed body read is logged and reported through ERROR. The list stays as
                    // it was.
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", OtherProblems.this);
            }

            @Override
            public OtherProblemsBean convertSuccess(Response response) throws Exception {
                // Requesting Long.MAX_VALUE bytes buffers the whole body in the source, so
                // onSuccess can still read it with string(). Returning null is why the bean
                // argument of onSuccess is null and the body is parsed again there.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });

    }

    /* handler交互类---*/
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == GETDATA) {
                List<OtherProblemsBean.DataBean> data = other.getData();
                otherdata.addAll(data);
                adapter.notifyDataSetChanged();
            }
            if (msg.what == NODATA) {
                CommonUtil.showToast("没有更多的数据了", OtherProblems.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("网络异常，请检查网络", OtherProblems.this);
            }
        }
    };

    private void initlistener() {
        iv_problemlist.setOnClickListener(this);
        lv_wenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected flag lives on the data object, not the view, so a row keeps its
                // open or closed state when its view is recycled.
                OtherProblemsBean.DataBean dataBean = otherdata.get(position);
                if (dataBean.isSelected()) {
                    dataBean.setSelected(false);
                } else {
                    dataBean.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_problemlist) {
            finish();
        }
    }

    class MyAdapter extends BaseAdapter {
        public int getCount() {
            return otherdata.size();
        }

        /**
         * Rows are read from otherdata by position, not through getItem.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // The view-holder pattern: the row is inflated and its TextViews looked up only when
            // no recycled view is given.
            if (convertView == null) {
                view = View.inflate(OtherProblems.this, R.layout.activity_wenti_item, null);
                holder = new ViewHolder();
                holder.tv_yue_chaxun = (TextView) view.findViewById(R.id.tv_chuli);
                holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Visibility is set in both branches because a recycled view keeps whatever state its
            // previous row left.
            if (otherdata.get(position).isSelected()) {
                holder.tv_answer.setVisibility(View.VISIBLE);
            } else {
                holder.tv_answer.setVisibility(View.GONE);
            }
            holder.tv_yue_chaxun.setText(otherdata.get(position).getPROBLEM());
            holder.tv_answer.setText(otherdata.get(position).getANSWER());

            return view;
        }
    }

    private static class ViewHolder {
        private TextView tv_yue_chaxun;
        private TextView tv_answer;
    }

}
