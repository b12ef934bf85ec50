/*
 * Shows the amount of a refund in progress, taken from the REFUND_AMOUNT intent extra, and offers
 * cancellation only, with no modify option. The cancel link reveals the ll_tip confirm panel; its
 * confirm button calls CancelRefund, which encrypts the phone number with the stored key and posts
 * it with the session id. The response callback reports through mHandler message codes, which
 * toast, close the screen or wipe USER_DATA. Session, phone and key are loaded in onCreate, so
 * CancelRefund relies on them being set there.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 这是退款中页面（中间状态）
 */

public class RefundingActivity extends BaseActivity {
    /**
     * Message codes for mHandler; CancelSuccess closes the screen, ERROR only shows a toast.
     */
    private static final int CancelSuccess = 2020;
    private static final int ERROR =1200;
    private LinearLayout tip;
    private TextView confirm,cancel;
    private String user_session,user_phone,encryptString,refund_amount;
    private TextView tv_refund_money;
    private TextView tv_cancelrefund;
    /**
     * Source of the session and phone, and the store that message 100001 clears entirely.
     */
    private SharedPreferences user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunding);
        // A missing extra leaves this null, and the concatenation below then shows "null元".
        refund_amount=getIntent().getStringExtra("REFUND_AMOUNT");
        Log.i("tuikuan", "onCreate: refund"+refund_amount);
        user_data=getSharedPreferences("USER_DATA",MODE_PRIVATE);
        // Empty-string defaults let a user with no stored session or phone still send the request,
        // carrying empty values.
        user_session=user_data.getString("user_session","");
        user_phone=user_data.getString("user_phone","");
        // The same key encrypts the outgoing json field and decrypts the response content.
        encryptString=getSharedPreferences("EncryptString",MODE_PRIVATE).getString("encrypt","");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tip=(LinearLayout)findViewById(R.id.ll_tip);
        confirm=(TextView)findViewById(R.id.tv_queren);
        cancel=(TextView)findViewById(R.id.tv_quxiao);
        tv_refund_money=(TextView)findViewById(R.id.tv_refund_money);
        tv_refund_money.setText(refund_amount+"元");
        tv_cancelrefund=(TextView)findViewById(R.id.tv_cancelrefund);
        // Unlike the modify-capable screen, this link is always shown and only reveals the panel;
        // nothing is sent until confirm.
        tv_cancelrefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setVisibility(View.VISIBLE);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelRefund();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel, backing out without sending anything.
                tip.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * main looper, where toasts and finish() are allowed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case CancelSuccess:
                    CommonUtil.showToast("取消退款成功",RefundingActivity.this);
                    finish();
                    break;
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error,RefundingActivity.this);
                    break;
                // Wipes every key in USER_DATA with a synchronous commit and leaves the screen
                // open.
                case 100001://清除用户数据
                    CommonUtil.showToast(Commons.tips,RefundingActivity.this);
                    SharedPreferences.Editor editor=user_data.edit();
                    editor.clear();
                    editor.commit();

                    break;
            }
        }
    };
    /**
     * Sends {"USER_PHONE": phone} encrypted as the json form field plus the sbsessionid session
     * field to the cancel-refund URL.
     */
    private void CancelRefund() {
        Map<String,Object> map=new HashMap<>();
        map.put("USER_PHONE",user_phone);
        String jsonParams = new Gson().toJson(map);
        String json = CommonUtil.Encrypt(encryptString, jsonParams);//获取已加密好的参数
        OkGo.post(Urls.CancleRefund)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map<String,Object> returnMaps=new HashMap<String,Object>();
                        Gson gson=new Gson();
                        // Gson puts JSON numbers into a raw Map as Double, hence the double cast;
                        // status 1001 arrives as 1001.0 and still compares equal.
                        returnMaps=gson.fromJson(s, Map.class);
                        double status=(double) returnMaps.get("status");
                        if(1001==status){
                            String content=(String) returnMaps.get("content");
                            // On status 1001 the result sits encrypted in content; decrypted it
                            // reads like {"code":"0","message":"..."}.
                            String encrypt = CommonUtil.Decrypt(encryptString, content);
                            Log.i("TUIKUAN", "onSuccess: --------------------"+encrypt);
                            Map<String,String> maps=new HashMap<String,String>();
                            Gson gson1=new Gson();
                            maps=gson1.fromJson(encrypt, Map.class);
                            String code=maps.get("code");
                            // Code "1" closes the screen through the handler; code "0" shows the
                            // server's message on the UI thread; other codes are ignored.
                            if("1".equals(code)){
                                mHandler.sendEmptyMessage(CancelSuccess);
                            }else if("0".equals(code)){
                                final String message=maps.get("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(message,RefundingActivity.this);
                                    }
                                });

                            }
                        }
                        // This check runs apart from the 1001 branch; status 1000 triggers the
                        // user-data wipe, and other statuses do nothing.
                        if(1000==status){
                            mHandler.sendEmptyMessage(100001);
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Failures only show the connection error toast, so the user can press
                        // confirm again.
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });
    }
}
