/*
 * Lists the user's submitted feedback entries with their text and creation time and reloads them
 * every time the screen resumes. onCreate only reads the session and phone from preferences and
 * binds the views. onResume calls initData, which posts the phone and session, buffers the body in
 * convertSuccess, parses it in onSuccess into feed and signals the handler. The handler replaces
 * back, the list behind MyAdapter, with the new rows. Tapping a row opens ReplyActivity for that
 * entry; tapping ll_yijian opens FeedBackActivity, and coming back from it triggers onResume and a
 * fresh load.
 */
package www.joycard.org.gongjioaqrcodebus.questionactivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ReplyActivity;
import www.joycard.org.gongjioaqrcodebus.bean.SuggestionListBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 意见反馈查询 界面
 */
public class ProblemAndSuggestion extends BaseActivity implements View.OnClickListener {

    private ListView lv_problem;
    private ImageView yijian_back;
    /**
     * The list behind MyAdapter and the item click. The handler clears and refills it, so repeated
     * loads replace the rows rather than duplicating them.
     */
    private List<SuggestionListBean.DataBean> back = new ArrayList<>();
    private LinearLayout ll_yijian;
    private MyAdapter adapter;
    private ProblemAndSuggestion msuggestion;
    /**
     * Set in onSuccess just before GETDATA is sent; the handler reads its rows there.
     */
    private SuggestionListBean feed;
    SharedPreferences user_data;
    private String user_session;
    private String user_phone;
    private float ux;


    private float x;
    private Button curDel_btn;
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    private int GETDATA = 101;
    private int ERROR = 150;
    private int NODATA = 102;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repely_list);
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        getApplicationContext();
        encryptString = getSharedPreferences("EncryptString", MODE_PRIVATE).getString("encrypt", "");

        // No data is loaded here, because onResume always follows onCreate and calls initData.
        initView();
        initListener();
        adapter = new MyAdapter();
        lv_problem.setAdapter(adapter);

    }


    private void initData() {
        PostRequest request = OkGo.post(Urls.BACK_LIST)//
                .tag(this)
                .params("USER_PHONE", user_phone)
                .params("sbsessionid", user_session);
        request.execute(new AbsCallback<SuggestionListBean>() {
            @Override
            public SuggestionListBean convertSuccess(Response response) throws Exception {
                // Buffers the whole body so onSuccess can read it with string(). The null return
                // means the bean argument of onSuccess is null, so onSuccess parses the body
                // itself.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }


            @Override
            public void onSuccess(SuggestionListBean bean, Call call, Response response) {
                try {
                    String src = response.body().string();
                    Gson gson = new Gson();
                    feed = gson.fromJson(src, SuggestionListBean.class);
                    // Code "1" means the rows are valid. Any other code shows the server's message
                    // and then, through NODATA, a second toast, while back keeps its rows.
                    if ("1".equals(feed.getCode())) {
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        CommonUtil.showToast(feed.getMessage(), ProblemAndSuggestion.this);
                        handler.sendEmptyMessage(NODATA);
                    }
                } catch (IOException e) {
                    // A failed body read is logged and reported through handler, and the list
                    // keeps its previous rows.
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败,请检查网络连接或稍后重试", ProblemAndSuggestion.this);
            }

        });

    }



    @Override
    protected void initView() {

        yijian_back = (ImageView) findViewById(R.id.yijian_back);
        lv_problem = (ListView) findViewById(R.id.lv_problem);
        ll_yijian = (LinearLayout) findViewById(R.id.ll_yijian);
        // The position indexes back directly. This matches the visible rows because back changes
        // only in the handler, which then calls notifyDataSetChanged.
        lv_problem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(ProblemAndSuggestion.this, ReplyActivity.class);
                intent.putExtra("SUGGESTION_ID", back.get(position).getSUGGESTION_ID());
                // ReplyActivity receives the entry's SUGGESTION_ID together with the session id
                // under "sbsessionid".
                intent.putExtra("sbsessionid", user_session);
                startActivity(intent);
            }
        });


    }

    private void initListener() {
        yijian_back.setOnClickListener(this);
        ll_yijian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yijian_back:
                finish();
                break;
            case R.id.ll_yijian:
                Intent intent = new Intent(ProblemAndSuggestion.this, FeedBackActivity.class);
                // FeedBackActivity returns result code 2 with the new entry's details. The list
                // shows that entry because onResume reloads everything when this screen is back in
                // front.
                startActivityForResult(intent, 1);

                break;
        }
    }





    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return back.size();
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

            // The view-holder pattern: the row is inflated and its TextViews looked up only when
            // no recycled view is given.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ProblemAndSuggestion.this, R.layout.activity_replay_item, null);
                holder.answer_suggess = (TextView) convertView.findViewById(R.id.answer_suggess);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both texts are set on every bind, so a recycled view never shows the previous row's
            // content.
            holder.answer_suggess.setText(back.get(position).getADVICE());
            holder.time.setText(back.get(position).getCREATETIME());
            return convertView;
        }

    }

    private static class ViewHolder {
        private TextView answer_suggess;
        private TextView time;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == GETDATA) {
                List<SuggestionListBean.DataBean> data = feed.getData();
                // Clearing before addAll makes the list mirror the latest response exactly; with 3
                // rows shown and a response of 2, the list ends up with 2 rows.
                back.clear();
                back.addAll(data);
                adapter.notifyDataSetChanged();
            }
            if (msg.what == NODATA) {
                CommonUtil.showToast("没有更多的数据了", ProblemAndSuggestion.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("网络异常，请检查网络", ProblemAndSuggestion.this);
            }
        }
    };

}
