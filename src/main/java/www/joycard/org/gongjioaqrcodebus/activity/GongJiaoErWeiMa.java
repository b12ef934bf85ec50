/*
 * Shows the agreement screen for turning on the bus QR code and sends the turn-on request once the
 * user has ticked agreement. Tapping ll_xuanze toggles xuanzeState along with the tick icon and
 * the confirm button's look and clickability. The confirm tap reaches AskModifyState only while
 * xuanzeState is true. AskModifyState posts the session id from USER_DATA, reads a plain JSON
 * status, and for status 1001 decrypts the content with the key stored under EncryptString:
 * success records user_iskaitongqr as "1" and opens New_QRcodeAcitvity, while status 1000 goes
 * through mHandler, which clears USER_DATA.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class GongJiaoErWeiMa extends FragmentActivity implements View.OnClickListener {
    /**
     * Read from the EncryptString preferences in onCreate and used only to decrypt the content of
     * a status-1001 reply.
     */
    private String encryptString;
    private Button kaitong;//同意并开通
    private ImageView xuanze;//选择
    /**
     * Starts false, so the confirm tap sends nothing until the agreement row has been tapped once.
     */
    private boolean xuanzeState = false;//选择状态
    private String user_session;
    private ImageView back;//关闭
    private TextView tv_privacy;//隐私
    private LinearLayout tv_protocol;//协议
    private LinearLayout ll_xuanze;

    SharedPreferences user_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erweima);
        user_data = getSharedPreferences("USER_DATA",this.MODE_PRIVATE);
        // Sent as the sbsessionid form field in AskModifyState.
        user_session = user_data.getString("user_session", "");
        SharedPreferences encrypt = getSharedPreferences("EncryptString", this.MODE_PRIVATE);
        encryptString = encrypt.getString("encrypt", "");
        initView();
        initListener();
    }

    private void initView() {
        kaitong = findViewById(R.id.kaitong);
        xuanze = findViewById(R.id.xuanze);
        ll_xuanze = findViewById(R.id.ll_xuanze);
        back = findViewById(R.id.kaitongerweima_back);
        tv_protocol = findViewById(R.id.tv_protocol);
        tv_privacy = findViewById(R.id.tv_privacy);
    }

    private void initListener() {
        back.setOnClickListener(this);
        kaitong.setOnClickListener(this);
        ll_xuanze.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kaitongerweima_back:
                finish();
                break;
            case R.id.ll_xuanze:
                // Each tap flips the state. The checked branch swaps in the selector background
                // and makes kaitong clickable, and the unchecked branch restores the greyed
                // background and makes it unclickable.
                if (xuanzeState == false) {
                    xuanzeState = true;
                    xuanze.setBackground(getResources().getDrawable(R.mipmap.xuangzekaungeds));
                    //启动状态
                    kaitong.setBackground(getResources().getDrawable(R.drawable.selector_kaitong_button));
                    kaitong.setClickable(true);
                } else {
                    xuanzeState = false;
                    xuanze.setBackground(getResources().getDrawable(R.mipmap.xuanzekaung));
                    kaitong.setBackground(getResources().getDrawable(R.mipmap.ellipse_buttonbg_unclick));
                    kaitong.setClickable(false);
                }
                break;
            case R.id.kaitong://同意并开通
                // Repeats the clickability rule, so a click that arrives here with the box
                // unticked still sends no request.
                if (xuanzeState == true) {
                    AskModifyState();
                }
                break;
            case R.id.tv_protocol://协议
                // Both links open ProtocolActivity, which is told by the "item" extra whether to
                // show "protocol" or "privacy".
                Intent intent =new Intent(GongJiaoErWeiMa.this,ProtocolActivity.class);
                intent.putExtra("item","protocol");
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                Intent intent1 =new Intent(GongJiaoErWeiMa.this,ProtocolActivity.class);
                intent1.putExtra("item","privacy");
                startActivity(intent1);
                break;

        }
    }

    /**
     * 开通二维码
     */
    private void AskModifyState() {
        Log.i("session", "AskModifyState: " + user_session);
        // Unlike the requests in the forget-password screen, this body is not encrypted; the
        // session id is its only form field.
        OkGo.<Object>post(Urls.KAITONGQR).tag(this).params("sbsessionid", user_session).isMultipart(true)
                .execute(new AbsCallback<Object>() {

                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        // Buffers the whole body and returns null, so onSuccess can still read it
                        // with response.body().string().
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        try {
                            String str = response.body().string();
                            Log.i("askQR", "onSuccess: --------------------" + str);
                            Map<String, String> map0 = new HashMap<>();
                            // The outer reply is plain JSON, and Gson parses its numbers into a
                            // raw Map as Double, hence the cast. 1001 == status compares after
                            // widening the int to double.
                            Map map = new Gson().fromJson(str, Map.class);
                            double status = (Double) map.get("status");
                            if (1001 == status) {
                                String content = (String) map.get("content");
                                // Only the content of a status-1001 reply is decrypted. Its code
                                // is compared as the string "1", and any other code shows the
                                // server's message instead.
                                String de = CommonUtil.Decrypt(encryptString, content);
                                Log.i("askQR", "onSuccess: " + de);
                                Map<String, String> map01 = new HashMap<>();
                                Map<String, String> map1 = new Gson().fromJson(de, Map.class);
                                String code = map1.get("code");
                                final String message = map1.get("message");
                                if ("1".equals(code)) {//开通成功
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast("开通成功", GongJiaoErWeiMa.this);
                                            // The flag is committed before New_QRcodeAcitvity
                                            // starts, and finish() takes this screen off the back
                                            // stack so Back does not return to the agreement.
                                            SharedPreferences.Editor edit = user_data.edit();
                                            edit.putString("user_iskaitongqr", "1");
                                            edit.commit();
                                            startActivity(new Intent(GongJiaoErWeiMa.this, New_QRcodeAcitvity.class));
                                            finish();//已开通
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(message, GongJiaoErWeiMa.this);
                                        }
                                    });
                                }
                            }
                            // Status 1000 is handed to mHandler instead of touching the UI here.
                            // Statuses other than 1000 and 1001 get no feedback, and an
                            // IOException while reading the body is only printed.
                            if (1000 == status) {
                                mHandler.sendEmptyMessage(100001);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Built during activity construction on the main thread. For message 100001 it shows
     * Commons.tips and clears every entry in USER_DATA, the stored session id among them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100001) {
                CommonUtil.showToast(Commons.tips, GongJiaoErWeiMa.this);
                SharedPreferences.Editor edit = user_data.edit();
                edit.clear();
                edit.commit();
            }
        }
    };

    @Override
    public Resources getResources() {//还原字体大小
        // Applies a default configuration to the Resources object on each call, so the system font
        // scale is not applied to this screen.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }
}
