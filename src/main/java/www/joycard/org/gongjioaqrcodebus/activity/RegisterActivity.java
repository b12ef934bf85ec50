/*
 * Registers a new account by phone number, SMS verification code and password, using three
 * encrypted POST requests chained through OkGo callbacks. Tapping the send-code view runs
 * checkPhone(1); if the CHECKPHONE reply has code "1", toCheck fetches a code, stores it and its
 * phone number in captcha and YZPhone, and starts a 60-second countdown. Tapping register disables
 * the button and runs checkRegist. That method checks the fields locally against those two stored
 * values, then checkPhone(2) leads on to toRegist. A successful registration saves the phone
 * number to preferences and opens the login screen; onDestroy cancels requests tagged with this
 * activity and stops the timer.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.PhoneBean;
import www.joycard.org.gongjioaqrcodebus.bean.RegistetBean;
import www.joycard.org.gongjioaqrcodebus.bean.YanZhengBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView zhuceed;
    private String TAG = this.getClass().getSimpleName();
    private TextView  register_send_yanzhen;
    private EditText et_register_user;
    private EditText et_yanzheng;
    private EditText et_register_pasw1;
    private EditText et_register_pasw2;
    private Button register;
    private SharedPreferences mSP_encrypt;
    /**
     * The same key encrypts the json parameter of every request here and decrypts every response
     * body read in this class.
     */
    private String encryptString = Commons.ECC_key;
    //验证码
    private String captcha;
    //获取验证码后记录此时的手机号
    private String YZPhone;
    private String checkCodeStr;
    /**
     * Message codes for the handler: sended makes the send-code view unclickable and starts the
     * countdown, and finish makes it clickable again.
     */
    protected int finish = 2222;
    protected int sended = 1111;
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==sended){
                register_send_yanzhen.setClickable(false);
                myCount.start();
            }
            if (msg.what==finish){
                register_send_yanzhen.setClickable(true);
            }

        }
    };

    private SharedPreferences mSP_userinfo;

    /**
     * 60 000 ms in total with a 1 000 ms tick, so the send-code view stays locked for one minute
     * after a code is issued.
     */
    MyCount myCount=new MyCount(60000,1000);
    /**
     * Countdown that drives the send-code view: each tick shows the remaining seconds on the
     * pressed background in the dimmed colour, and finishing restores the label, the normal
     * background and white text.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Re-enables clicks through the handler; the view was made unclickable when the
            // countdown started in toCheck.
            handler.sendEmptyMessage(finish);
            register_send_yanzhen.setText("获取验证码");
            register_send_yanzhen.setBackground(getResources().getDrawable(R.mipmap.login_sendsmg_normal));
            register_send_yanzhen.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59 999 ms left reads as 59s and 1 500 ms
            // left reads as 1s.
            register_send_yanzhen.setText(millisUntilFinished / 1000 + "s后重新获取");
            register_send_yanzhen.setBackground(getResources().getDrawable(R.mipmap.login_sendsmg_pressed));
            register_send_yanzhen.setTextColor(getResources().getColor(R.color.unsendmsg));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
        initListener();
        disableCopyAndPaste(et_register_user);
        disableCopyAndPaste(et_yanzheng);
        disableCopyAndPaste(et_register_pasw1);
        disableCopyAndPaste(et_register_pasw2);
    }

    @Override
    protected void initView() {
        zhuceed = (ImageView) findViewById(R.id.zhuceed);
        register_send_yanzhen = (TextView) findViewById(R.id.register_send_yanzhen);
        et_register_user = (EditText) findViewById(R.id.et_register_user);
        et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
        et_register_pasw1 = (EditText) findViewById(R.id.et_resister_pasw1);
        et_register_pasw2 = (EditText) findViewById(R.id.et_register_pasw2);
        register = (Button) findViewById(R.id.register);

    }
    private void initListener() {
        zhuceed.setOnClickListener(this);
        register_send_yanzhen.setOnClickListener(this);
        register.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuceed:
                finish();
                break;
            case R.id.register_send_yanzhen:
                // Type 1 means a successful phone check is followed by a request for a
                // verification code rather than by registration.
                checkPhone(1);
                break;


            case R.id.register:
                // Disabled before validation starts; each failing check in checkRegist and
                // checkPhone and each request error turn it back on, so a second tap cannot start
                // another registration while one is running.
                register.setEnabled(false);
                checkRegist();
                break;
        }
    }
    /**
     * Requests a verification code for the given number, sent as encrypted JSON {USER_PHONE: ...}
     * in a multipart json field. convertSuccess decrypts the reply and parses it into a
     * YanZhengBean before onSuccess receives it.
     */
    private void toCheck(String registerUSER) {
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", registerUSER);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String encryptData = CommonUtil.Encrypt(encryptString, json);
        PostRequest params = OkGo.post(Urls.Register_Yan_New)
                .tag(this)
                .params("json", encryptData)
                .isMultipart(true);
        params.execute(new AbsCallback<YanZhengBean>() {
            @Override
            public YanZhengBean convertSuccess(Response response) throws Exception {
                String string = response.body().string();
                String decrypt = CommonUtil.Decrypt(encryptString, string);
                Log.i(TAG, "convertSuccess");
                return new Gson().fromJson(decrypt,YanZhengBean.class);
            }

            @Override
            public void onSuccess(final YanZhengBean yanZhengBean, Call call, Response response) {

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the other two endpoints, which signal success with "1", this
                            // one signals it with 0. The issued code and the phone number echoed
                            // by the server are kept, and checkRegist later requires the typed
                            // code and phone to equal them.
                            if (yanZhengBean.getCode() == 0) {
                                captcha = yanZhengBean.getVerificationCode() + "";
                                YZPhone = yanZhengBean.USER_PHONE + "";
                                Log.e("TAG","结果吗==");
                                //提示信息
                                CommonUtil.showToast("验证码获取成功，请注意查收", RegisterActivity.this);

                                // The countdown starts only after a code has been issued; after a
                                // failure the view stays clickable so the user can retry.
                                myCount.start();
                                register_send_yanzhen.setClickable(false);
                            } else {
                                CommonUtil.showToast("验证码获取失败，请稍后再试", RegisterActivity.this);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure shows a generic message and leaves the send-code view
                // clickable, since the countdown has not started.
                CommonUtil.showToast(Commons.connection_error, RegisterActivity.this);
            }

            @Override
            public void onAfter(YanZhengBean yanZhengBean, Exception e) {
                super.onAfter(yanZhengBean, e);

            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

            }

        });


    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast, re-enabling
     * the register button each time. The order is phone format, non-empty code, code and phone
     * against the values from toCheck, matching passwords, non-empty password, then password
     * format.
     */
    private void checkRegist() {
        String phone = et_register_user.getText().toString().trim();
        String code = et_yanzheng.getText().toString().trim();
        String password = et_register_pasw1.getText().toString().trim();
        String passwordAgain = et_register_pasw2.getText().toString().trim();

        if (!CommonUtil.isMobileNum(phone)) {
            register.setEnabled(true);
            CommonUtil.showToast("手机号码格式不对", this);
            return;
        } else if (TextUtils.isEmpty(code)) {
            register.setEnabled(true);
            CommonUtil.showToast("请输入验证码", this);
            return;
        }
        //通过判断验证码获取的手机号与注册时的手机号是否相同
        else if (!code.equals(captcha) || !phone.equals(YZPhone)) {
            register.setEnabled(true);
            CommonUtil.showToast("验证码输入有误", this);
            return;
        } else if (!password.equals(passwordAgain)) {
            register.setEnabled(true);
            CommonUtil.showToast("两次密码不一致，请重新输入", this);
            return;
        } else if (TextUtils.isEmpty(password)) {
            register.setEnabled(true);
            CommonUtil.showToast("请输入密码", this);
            return;
        } else if (!CommonUtil.fitPassword(password)) {
            register.setEnabled(true);
            CommonUtil.showToast("密码格式不正确", this);
            return;
        } else if (!password.equals(passwordAgain)) {
            register.setEnabled(true);
            CommonUtil.showToast("两次密码不一致，请重新输入", this);
            return;
        }


        // Keeps the button disabled during the server-side checks; checkPhone and toRegist
        // re-enable it when their requests end or fail.
        register.setEnabled(false);
        checkPhone(2);
    }

    /**
     * Asks the server about the typed phone number, then either requests a code (type 1) or
     * registers (type 2). An empty field stops here with a toast. The callback's parser returns
     * null, so onSuccess reads, decrypts and parses the body itself as a string map.
     */
    private void checkPhone(final int checkPhoneType) {

        final String register_user_str = et_register_user.getText().toString().trim();

        if (TextUtils.isEmpty(register_user_str)) {
            register.setEnabled(true);
            CommonUtil.showToast("请输入手机号", this);
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", register_user_str);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String encryptData = CommonUtil.Encrypt(encryptString, json);
        PostRequest params = OkGo.post(Urls.CHECKPHONE)
                .tag(this)
                .params("json", encryptData);

        params.execute(new AbsCallback<PhoneBean>() {
            @Override
            public PhoneBean convertSuccess(Response response) throws Exception {
                // Reads the whole response body into the source's buffer before returning null, so
                // response.body().string() in onSuccess can still read it.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(PhoneBean phoneBean, Call call, Response response) {
                try {
                    register.setEnabled(true);
                    String string = response.body().string();
                    String decrypt = CommonUtil.Decrypt(encryptString, string);
                    Log.i(TAG, "onSuccess: " + decrypt);
                    Map<String, String> map = new HashMap<>();
                    Gson gson = new Gson();
                    map = gson.fromJson(decrypt, Map.class);
                    String result = map.get("code");
                    // Only the string "1" in code lets the flow continue; any other value stops
                    // here. The server's message is shown in both cases.
                    if ("1".equals(result)) {
                        CommonUtil.showToast(map.get("message"), RegisterActivity.this);
                        if (checkPhoneType==1) {
                            toCheck(register_user_str);
                        }
                        if (checkPhoneType==2) {
                            // Disabled again because the start of onSuccess re-enabled it;
                            // toRegist turns it back on when its own request ends.
                            register.setEnabled(false);
                            toRegist();
                        }
                    } else {
                        CommonUtil.showToast(map.get("message"), RegisterActivity.this);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter(PhoneBean phoneBean, Exception e) {
                super.onAfter(phoneBean, e);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                register.setEnabled(true);
                CommonUtil.showToast(Commons.connection_error, RegisterActivity.this);
            }
        });
    }

    /**
     * Sends the phone number, password and typed SMS code as encrypted JSON in a multipart json
     * field. The values are read again from the views, so whatever the fields hold when the phone
     * check returns is what gets sent.
     */
    private void toRegist() {
        final String number = et_register_user.getText().toString().trim();
        String password = et_register_pasw1.getText().toString().trim();
        String register_yanzhen = et_yanzheng.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", number);
        map.put("USER_PASSWORD", password);
        map.put("SMS_CODE", register_yanzhen);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String encryptData = CommonUtil.Encrypt(encryptString, json);
        PostRequest params = OkGo.post(Urls.REGISTER)//注册
                .tag(this)
                .params("json", encryptData)
                .isMultipart(true);

        params.execute(new AbsCallback<RegistetBean>() {
            @Override
            public RegistetBean convertSuccess(Response response) throws Exception {
                // Same buffering as in checkPhone: the bean stays null and onSuccess parses the
                // decrypted body itself.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(RegistetBean registetBean, Call call, Response response) {
                try {
                    register.setEnabled(true);
                    String string = response.body().string();
                    String decrypt = CommonUtil.Decrypt(encryptString, string);
                    Log.i(TAG, "onSuccess: " + decrypt);
                    Map<String, String> map = new HashMap<>();
                    Gson gson = new Gson();
                    map = gson.fromJson(decrypt, Map.class);
                    String code = map.get("code");
                    // Expects code to be a decimal integer string; the value 1 means the account
                    // was created.
                    int SUCCESS = Integer.valueOf(code);
                    if (SUCCESS == 1) {
                        CommonUtil.showToast("注册成功", RegisterActivity.this);
                        //跳转到登录界面，并记录注册成功的登录号码

                        //记录注册成功的登录号码
                        mSP_userinfo=RegisterActivity.this.getSharedPreferences("UserINFO",MODE_PRIVATE);
                        SharedPreferences.Editor edit = mSP_userinfo.edit();
                        edit.putString("user_name",number);
                        edit.commit();

                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Removes this screen, so going back from the login screen does not return
                        // to the registration form.
                        finish();
                    } else {
                        CommonUtil.showToast(map.get("message"), RegisterActivity.this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                register.setEnabled(true);
                CommonUtil.showToast(Commons.connection_error, RegisterActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkGo requests tagged with this activity and stops the countdown, so pending
        // work ends with the screen.
        OkGo.getInstance().cancelTag(this);
        myCount.cancel();
    }
}
