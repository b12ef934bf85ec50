/*
 * Shows the amount of a refund in progress, taken from the REFUND_AMOUNT intent extra, and lets
 * the user modify or cancel it only when the stored CanModify flag is true. Cancelling takes two
 * taps: the cancel link reveals the ll_tip panel, and its confirm button calls CancelRefund, which
 * encrypts the user's phone number and posts it with the stored session id. The network callback
 * reports back through mHandler message codes, which toast, close the screen or wipe USER_DATA.
 * Session, phone and key are read in onCreate, so CancelRefund relies on onCreate having run
 * first.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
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

public class Refunding2Activity extends BaseActivity {
    /**
     * Message codes for mHandler; CancelSuccess closes the screen, ERROR only shows a toast.
     */
    private static final int CancelSuccess = 2020;
    private static final int ERROR =1200;
    private LinearLayout tip;
    private TextView confirm,cancel;
    private String user_session,user_phone,encryptString,refund_amount;
    private TextView tv_refund_money;
    /**
     * Refund_info supplies only the CanModify flag; USER_DATA holds the session and phone and is
     * cleared entirely on message 100001.
     */
    private SharedPreferences mRefund_info,user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunding2);
        // If the extra is absent this is null, and the concatenation further down then shows
        // "null元".
        refund_amount=getIntent().getStringExtra("REFUND_AMOUNT");
        Log.i("tuikuan", "onCreate: refund"+refund_amount);
        //得到“可否进行退款修改和退款”
        mRefund_info=getSharedPreferences("Refund_info",MODE_PRIVATE);
        user_data=getSharedPreferences("USER_DATA",MODE_PRIVATE);
        // Defaults to false, so when Refund_info has no CanModify entry both the modify and the
        // cancel links stay hidden.
        boolean canModify=mRefund_info.getBoolean("CanModify",false);
        Log.i("tuikuan", "onCreate: "+canModify);
        if(canModify){
            findViewById(R.id.tv_modify_refund).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_cancelrefund).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tv_modify_refund).setVisibility(View.GONE);
            findViewById(R.id.tv_cancelrefund).setVisibility(View.GONE);
        }
        // Empty-string defaults mean that a user with no stored session or phone still reaches
        // CancelRefund, just with empty values.
        user_session=user_data.getString("user_session","");
        user_phone=user_data.getString("user_phone","");
        // The same key encrypts the request body in CancelRefund and decrypts the response
        // content.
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
        // Starts the refund form without passing extras or finishing this screen, so pressing back
        // returns here.
        findViewById(R.id.tv_modify_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Refunding2Activity.this,TuikuanFormActivity.class);
                startActivity(intent);
            }
        });
        tip=(LinearLayout)findViewById(R.id.ll_tip);
        confirm=(TextView)findViewById(R.id.tv_queren);
        cancel=(TextView)findViewById(R.id.tv_quxiao);
        // The confirm button inside ll_tip is the only place that sends the cancel request; quxiao
        // hides the panel without any request.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelRefund();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tv_cancelrefund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setVisibility(View.VISIBLE);
            }
        });

        tv_refund_money=(TextView)findViewById(R.id.tv_refund_money);
        tv_refund_money.setText(refund_amount+"元");
    }
    /**
     * The field initializer runs while the activity is built on the main thread, so this Handler
     * uses the main looper and its cases can show toasts and call finish().
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case CancelSuccess:
                    CommonUtil.showToast("取消退款成功",Refunding2Activity.this);
                    finish();
                    break;
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error,Refunding2Activity.this);
                    break;
                // Clears every key in USER_DATA, not just the session, and commit writes
                // synchronously; the screen is left open.
                case 100001://清除用户数据
                    CommonUtil.showToast(Commons.tips,Refunding2Activity.this);
                    SharedPreferences.Editor editor=user_data.edit();
                    editor.clear();
                    editor.commit();

                    break;
            }
        }
    };
    /**
     * Builds {"USER_PHONE": phone} as JSON, encrypts it with encryptString and sends it as the
     * json form field alongside sbsessionid.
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
                        // Gson reads JSON numbers into a raw Map as Double, which is why status is
                        // cast to double; a status of 1001 arrives as 1001.0 and still equals
                        // 1001.
                        returnMaps=gson.fromJson(s, Map.class);
                        double status=(double) returnMaps.get("status");
                        if(1001==status){
                            String content=(String) returnMaps.get("content");
                            // On status 1001 the payload sits encrypted in content; decrypting it
                            // gives JSON such as {"code":"1"}, and the code string picks the
                            // outcome.
                            String encrypt = CommonUtil.Decrypt(encryptString, content);
                            Log.i("TUIKUAN", "onSuccess: --------------------"+encrypt);
                            Map<String,String> maps=new HashMap<String,String>();
                            Gson gson1=new Gson();
                            maps=gson1.fromJson(encrypt, Map.class);
                            String code=maps.get("code");
                            // Code "1" closes the screen through the handler; code "0" shows the
                            // server's message on the UI thread; any other code does nothing.
                            if("1".equals(code)){
                                mHandler.sendEmptyMessage(CancelSuccess);
                            }else if("0".equals(code)){
                                final String message=maps.get("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(message,Refunding2Activity.this);
                                    }
                                });

                            }
                        }
                        // This check runs apart from the 1001 branch; status 1000 triggers the
                        // USER_DATA wipe, and any other status is ignored.
                        if(1000==status){
                            mHandler.sendEmptyMessage(100001);
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network or HTTP failures only show the connection error toast, and the
                        // screen stays open so the user can try again.
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });
    }
}
