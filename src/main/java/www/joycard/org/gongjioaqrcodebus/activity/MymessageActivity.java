/*
 * Shows the signed-in user's message list. On creation it reads the session id and encryption key
 * from shared preferences, then fires two independent POST requests: one loads the messages, and
 * one sends an encrypted read call whose reply is ignored unless it fails. The load reply is a
 * status wrapper. Its encrypted content is decrypted, checked for a code, and parsed into a bean
 * kept in a field. Each callback posts a what-code to the handler, which updates the list, the
 * empty view, toasts and the stored preferences.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.MymessageBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * my的消息
 */

public class MymessageActivity extends BaseActivity {
    private ListView mymessagelv;
    /**
     * Parsed message reply, written by the load callback just before it posts GETDATA and read by
     * the handler for that code, so the assignment must stay ahead of the send.
     */
    private MymessageBean Mymessageobj;
    /**
     * Backing list the adapter counts and renders; the handler replaces it only when a reply
     * carries at least one message.
     */
    List<MymessageBean.Data> myMessageList = new ArrayList<MymessageBean.Data>();
    private MyBaseAdapter adapter;
    private LinearLayout nothing;
    private ImageView back;
    /**
     * Session id and encryption key are read once in onCreate; both requests are built from these
     * copies.
     */
    private String user_session;
    private String encryptString;
    SharedPreferences user_data;
    private String user_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        back = (ImageView) findViewById(R.id.iv_messageback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nothing = (LinearLayout) findViewById(R.id.ll_mymessage_nothing);
        mymessagelv = (ListView) findViewById(R.id.lv_mymessage);
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        SharedPreferences sharedPreferen = getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE);
        encryptString = sharedPreferen.getString("encrypt", "");
        adapter = new MyBaseAdapter();
        mymessagelv.setAdapter(adapter);
        // Neither request waits for the other, so the read call may finish before the messages are
        // shown.
        getMyMessage();
        ReadMessage();

    }

    /**
     * 读取消息
     */
    private void ReadMessage() {
        Map<String, String> map = new HashMap<>();

        map.put("USERSMESSAGE_ID", "");//未读消息id
        Gson gs = new Gson();
        String json = gs.toJson(map);

        // The request map is serialized to JSON and then encrypted with the stored key, so only
        // the ciphertext goes out in the json parameter.
        String json1 = CommonUtil.Encrypt(encryptString, json);

        OkGo.<String>post(Urls.ReadMessage)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", json1)
                .execute(new StringCallback() {


                    // A successful reply is discarded; only a failure reaches the handler, which
                    // then shows the empty view and the connection-error toast even if messages
                    // did load.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        handler.sendEmptyMessage(ERROR);
                    }
                });
    }




    /**
     * 获取我的消息内容
     */
    private void getMyMessage() {
        logDateTime();
        OkGo.<MymessageBean>post(Urls.MYMESSAGE)//
                .tag(this)//
                .params("sbsessionid", user_session)
                .execute(new AbsCallback<MymessageBean>() {

                    @Override
                    public void onSuccess(MymessageBean HomeBeanResponse, Call call, Response response) {
                        try {
                            // convertSuccess reads the body off the main thread and returns null,
                            // so the typed argument is always null and the reply is parsed here
                            // from the saved raw string.
                            logDateTime();
                            Log.i("**********", "onSuccess: " + bodyString);

                            Map status = new HashMap<>();
                            Gson gsonstatus = new Gson();

                            // Gson reads an untyped Map with every JSON number as a Double, which
                            // is why status is cast to double; a missing status unboxes null and
                            // throws, ending in the catch below.
                            status = gsonstatus.fromJson(bodyString, Map.class);


                            double status_data = (double) status.get("status");


                            // With status 1001 the content field holds an encrypted payload; for
                            // example, content that decrypts to an object with code "1" is parsed
                            // into the bean and posts GETDATA, while any other code posts NODATA.
                            if (1001 == status_data) {

                                String jiami_data = (String) status.get("content");
                                String jiemi_strinf = CommonUtil.Decrypt(encryptString, jiami_data);

                                logDateTime();
                                Log.i("okgo", "onSuccess: " + jiemi_strinf);

                                Map<String, String> jiemi_splits_datas = new HashMap<>();
                                Gson jiemi_splits_gson = new Gson();

                                jiemi_splits_datas = jiemi_splits_gson.fromJson(jiemi_strinf, Map.class);
                                // code must be a JSON string: a numeric code would come back as a
                                // Double, fail this cast and send ERROR.
                                String groups = (String) jiemi_splits_datas.get("code");

                                if ("1".equals(groups)) {
                                    Gson gs = new Gson();

                                    Mymessageobj = gs.fromJson(jiemi_strinf, MymessageBean.class);

                                    handler.sendEmptyMessage(GETDATA);

                                } else {
                                    handler.sendEmptyMessage(NODATA);
                                }

                            }




                            // Status 1000 posts 100001, which makes the handler clear the stored
                            // user data; any status other than 1000 or 1001 posts nothing and
                            // leaves the screen as it is.
                            if(1000==status_data){
                                handler.sendEmptyMessage(100001);
                            }

                        } catch (Exception e) {
                            // Any parse, decrypt or cast failure is reported to the handler as
                            // ERROR instead of propagating.
                            e.printStackTrace();
                            handler.sendEmptyMessage(ERROR);
                        }


                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        handler.sendEmptyMessage(ERROR);
                    }

                    // Filled by convertSuccess before onSuccess reads it; the field belongs to
                    // this callback instance, so each request keeps its own body.
                    private String bodyString;

                    // 不返回String直接自定义MymessageBean的回调方式
                    @Override
                    public MymessageBean convertSuccess(Response response) throws Exception {
                        bodyString = response.body().string();
                        return null;
                    }


                });


    }


    /**
     * What-codes shared by the callbacks and the handler; 100001 appears as a literal in two
     * places and must stay distinct from these.
     */
    private int GETDATA = 1010;
    private int ERROR = 1020;
    private int NODATA = 1011;
    /**
     * Built with no looper argument while the activity is constructed on the main thread, so
     * posted messages are handled on that thread, where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                logDateTime();
                List<MymessageBean.Data> groups = Mymessageobj.data;
                // An empty data list shows the empty view but leaves any previous rows in place.
                if (groups.size() > 0) {
                    myMessageList.clear();
                    myMessageList.addAll(groups);
                    adapter.notifyDataSetChanged();
                    nothing.setVisibility(View.GONE);
                } else {
                    nothing.setVisibility(View.VISIBLE);
                }
            }
            if (msg.what == NODATA) {
                nothing.setVisibility(View.VISIBLE);
            }
            if (msg.what == ERROR) {
                nothing.setVisibility(View.VISIBLE);
                CommonUtil.showToast(Commons.connection_error, MymessageActivity.this);
            }
            if(msg.what==100001){
                CommonUtil.showToast(Commons.tips, MymessageActivity.this);
                // clear removes every key in USER_DATA, session and phone included, and commit
                // writes synchronously before the handler returns.
                SharedPreferences.Editor editor = user_data.edit();
                editor.clear();
                editor.commit();
            }
        }
    };

    /**
     * Rows come straight from myMessageList by position; getItem returns null, so item lookups
     * must go through the list.
     */
    class MyBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myMessageList.size();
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
            ViewHolder holder;
            // Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_mymessage, null);
                holder = new ViewHolder();
                holder.message_title = (TextView) view.findViewById(R.id.tv_messagetitle);
                holder.message_desc = (TextView) view.findViewById(R.id.tv_messagedesc);
                holder.message_time = (TextView) view.findViewById(R.id.tv_messagetime);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // TYPE "1" wraps MSG in a completed-refund sentence; TYPE "0" shows MSG itself, or a
            // fixed refund-failure text when MSG is null.
            if ("1".equals(myMessageList.get(i).TYPE)) {
                holder.message_title.setText("【退款通知】");
                holder.message_desc.setText("您申请的退款，已经处理完成，" + myMessageList.get(i).MSG + "，已经按照充值的路径返回您的账户，请注意查收。");
            } else if ("0".equals(myMessageList.get(i).TYPE)) {
                holder.message_title.setText("【退款通知】");
                if (myMessageList.get(i).MSG == null) {
                    holder.message_desc.setText("您的退款申请，发生错误，如还需退款，请重试或联系客服");
                } else {
                    holder.message_desc.setText(myMessageList.get(i).MSG);
                }
            }
            holder.message_time.setText(myMessageList.get(i).TIME);

            return view;
        }
    }

    /**
     * Logs the current time twice, once in the default locale format and once with a pattern of
     * year, month, day, hour, minute, second and weekday name; it has no other effect.
     */
    public void logDateTime() {

        /** 时间 */
        Date currentTime = new Date();

        Log.i("消息", "时间time为： " + currentTime.toLocaleString());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E");
        //获取String类型的时间
        String nowTime = sdf.format(currentTime);
        Log.i("消息", "logDateTime: " + nowTime);
    }

    /**
     * Holds a row's three text views so getView can refill them without searching the layout
     * again.
     */
    private static class ViewHolder {
        public TextView message_title, message_desc, message_time;
    }


}
