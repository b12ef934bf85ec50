/*
 * Changes the phone number in two steps: getSms sends the new number to Urls.changePhoneSendSms,
 * and login_btn sends the entered SMS code to Urls.changePhone. Both requests encrypt a JSON map
 * with Commons.ECC_key, post it as json with user_session as sbsessionid, and decrypt the reply
 * before reading its code and message fields. A code of "1" on the first request starts the 60 s
 * MyCount, which keeps getSms unclickable. A code of "1" on the second clears user_data and moves
 * to ModifyPhoneSuccessActivity.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

public class ModifyPhoneChangeActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.Etphone)
    EditText Etphone;
    @BindView(R.id.getSms)
    TextView getSms;
    @BindView(R.id.sms)
    EditText sms;
    @BindView(R.id.login_btn)
    TextView loginBtn;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;
    /**
     * A 60 000 ms countdown with 1 000 ms ticks; it is started only by a successful code request
     * and cancelled in onDestroy.
     */
    MyCount myCount = new MyCount(60000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_change);
        // Must run after setContentView, because binding looks up the annotated views in the
        // layout that was just set.
        ButterKnife.bind(this);
        titleName.setText("更换手机号");
    }

    @Override
    protected void onDestroy() {
        myCount.cancel();
        super.onDestroy();
    }


    @OnClick({R.id.back, R.id.getSms, R.id.login_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getSms:
                // 获取验证码
                String phone = Etphone.getText().toString();
                // Only empty input is rejected here; the number's format is not checked, so any
                // non-empty text is sent as typed.
                if (TextUtils.isEmpty(phone) || phone == null) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // 网络请求
                    getSmsByChangePhone(phone);
                }
                break;
            case R.id.login_btn:
                // 更换手机号码
                String smsString = sms.getText().toString();
                if (TextUtils.isEmpty(smsString) || smsString == null) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // 网络请求
                    //防止连续点击
                    if(!CommonUtil.isFastClick()){
                        llLoadprogress.setVisibility(View.VISIBLE);
                        ChangePhone(smsString);
                    }

                }
                break;
        }
    }

    // 更换手机号 请求
    private void ChangePhone(String smsString) {
        // The map carries the user_phone field as USER_PHONE and the typed code as CODE.
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);
        map.put("CODE",smsString);

        String jsonString = new Gson().toJson(map);
        String encrypt_personal = CommonUtil.Encrypt(Commons.ECC_key, jsonString);

        OkGo.post(Urls.changePhone)
                .tag(this)
                .params("sbsessionid",user_session)
                .params("json",encrypt_personal)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Log.i("TAG--更换手机号--", "onSuccess: " + s);
                        // A reply that contains "<" is not decrypted; the method returns with the
                        // overlay already hidden and shows no message.
                        if(s.contains("<")){
                            return;
                        }else {
                            String decrypt = CommonUtil.Decrypt(Commons.ECC_key,s);
                            Log.i("TAG--更换手机号--", "onSuccess: " + decrypt);
                            // Gson reads the reply into a plain Map, so code and message are taken
                            // as strings. Putting the literal "1" first in the comparison makes a
                            // missing code give false instead of an exception.
                            Map<String,String> returnMap = new Gson().fromJson(decrypt, Map.class);
                            String code = returnMap.get("code");
                            String message = returnMap.get("message");
                            if("1".equals(code)){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ModifyPhoneChangeActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // user_data is cleared with commit() before the success
                                        // screen starts, so its stored values are already gone
                                        // when that screen opens.
                                        SharedPreferences.Editor edit = user_data.edit();
                                        edit.clear();
                                        edit.commit();
                                        startActivity(new Intent(ModifyPhoneChangeActivity.this, ModifyPhoneSuccessActivity.class));
                                        finish();
                                    }
                                });

                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ModifyPhoneChangeActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The overlay is hidden here as well, so a failed request does not
                                // leave it showing.
                                llLoadprogress.setVisibility(View.GONE);
                                Toast.makeText(ModifyPhoneChangeActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    // 获取验证码 请求
    private void getSmsByChangePhone(String phone) {
        // Requests a code for the new number; the map carries user_phone as USER_PHONE and the
        // typed number as PHONE.
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);
        map.put("PHONE", phone);

        String jsonString = new Gson().toJson(map);
        String encrypt_personal = CommonUtil.Encrypt(Commons.ECC_key, jsonString);
        Log.i("TAG--Phone", "getSmsByChangePhone: " + jsonString);
        OkGo.post(Urls.changePhoneSendSms)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encrypt_personal)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("TAG--更换手机号--获取验证码11", "onSuccess: " + s);
                        // The same rule as in ChangePhone: any reply containing "<" is dropped
                        // without decryption or a message.
                        if(s.contains("<")){
                            return;
                        }
                        String decrypt = CommonUtil.Decrypt(Commons.ECC_key, s);
                        Log.i("TAG--更换手机号--获取验证码22", "onSuccess: " + decrypt);
                        Map<String, String> returnMap = new Gson().fromJson(decrypt, Map.class);
                        String code = returnMap.get("code");
                        String message = returnMap.get("message");
                        if ("1".equals(code)) {
                            // The countdown starts only on code "1"; any other code just shows the
                            // server's message and leaves getSms clickable.
                            myCount.start();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ModifyPhoneChangeActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ModifyPhoneChangeActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ModifyPhoneChangeActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    // 内部类
    class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label becomes unclickable at the first tick, not at click time, and stays so
            // until onFinish.
            getSms.setClickable(false);
            // Whole seconds left, with the fraction dropped; for example, 30 500 ms shows 30s.
            getSms.setText(millisUntilFinished / 1000 + "s后重新获取");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, clicking is allowed again and the label shows the retry
            // text.
            getSms.setClickable(true);
            getSms.setText("重新获取");
        }
    }
}
