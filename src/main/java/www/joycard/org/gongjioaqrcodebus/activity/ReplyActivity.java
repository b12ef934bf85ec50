/*
 * Shows the reply to one submitted suggestion. onCreate reads the session id from the USER_DATA
 * preferences, a stored key from EncryptString and the SUGGESTION_ID extra, and then getReply
 * posts the session and suggestion ids. The callback keeps the raw body and checks its code, then
 * hands the outcome to the handler, which fills in the reply text or shows a toast.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.ReplyBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView reply_back;
    private String encryptString = "YOUR_ENCRYPT_KEY";
    private TextView tv_reply;
    SharedPreferences user_data;
    private String user_session;
    private String user_phone;
    private String TAG = this.getClass().getName();
    private String SUGGESTION_IDed;
    private ReplyBean replaysed;
    /**
     * Handler message codes: GETDATA shows replaysed's text, NODATA says no reply exists yet, and
     * ERROR reports a failed parse as a network problem.
     */
    private int GETDATA=101;
    private int ERROR=150;
    private int NODATA=102;
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what==GETDATA){
                String reply = replaysed.getReplay();
                Log.i(TAG, "handleMessagesssss:"+reply);
                tv_reply.setText(reply);
            }
            if (msg.what==NODATA){
                CommonUtil.showToast("您发表的内容暂时还未回复,请等待",ReplyActivity.this);
            }
            if (msg.what==ERROR){
                CommonUtil.showToast("网络异常，请检查网络",ReplyActivity.this);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        //读取存得秘钥
        SharedPreferences encrypt = getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE);
        encryptString = encrypt.getString("encrypt", "");
        //意图获取传过来的id值
        Intent intent = getIntent();
        // getStringExtra returns null when the caller did not put this extra.
        SUGGESTION_IDed = intent.getStringExtra("SUGGESTION_ID");
        initView();
        initListener();
        getReply();
    }

    private void getReply() {
        // The parameters go out as plain multipart fields without CommonUtil.Encrypt, and the
        // reply is parsed as plain JSON.
        PostRequest json = OkGo.post(Urls.Reply)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("SUGGESTION_ID",SUGGESTION_IDed)
                .isMultipart(true);

        json.execute(new AbsCallback<ReplyBean>() {
            // These callback fields carry the body from convertSuccess to onSuccess.
            // convertSuccess consumes it with string() and returns null, so the ReplyBean argument
            // is null and the stored body is parsed instead.
            Map<String,String> map=new HashMap<>();
            Gson gson=new Gson();
            String body;
            @Override
            public ReplyBean convertSuccess(Response response) throws Exception {
                body = response.body().string();
                return null;
            }

            @Override
            public void onSuccess(ReplyBean replayBean, Call call, Response response) {

                try {
                    map=gson.fromJson(body,Map.class);
                    String code = map.get("code");
                    String message = map.get("message");
                    // Only code "1" means a reply exists. The body is then parsed a second time
                    // into ReplyBean and stored in replaysed before the handler reads it.
                    if ("1".equals(code)) {
                        CommonUtil.showToast("您发表的内容已回复", ReplyActivity.this);
                        replaysed = gson.fromJson(body, ReplyBean.class);
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        handler.sendEmptyMessage(NODATA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }


            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport failures show their own toast directly, without going through the
                // handler.
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败请检查网络连接或稍后重试",ReplyActivity.this);

            }
        });
    }

    @Override
    protected void initView() {
        reply_back = (ImageView) findViewById(R.id.reply_back);
        tv_reply =(TextView) findViewById(R.id.tv_reply);

    }

    private void initListener() {
        reply_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.reply_back:
                finish();
                break;
        }

    }
}
