/*
 * Lets a user reset a forgotten password by phone in three network steps. Tapping the send-code
 * text first posts the number to the CHECKPHONE service, and only a registered number goes on to
 * toCheck. toCheck asks for an SMS code, keeps the returned captcha in a field and starts the
 * 60-second MyCount lockout on the send button. Tapping confirm runs ConfirmChange, which checks
 * the inputs locally against that stored captcha before confirmPassword posts the new password.
 * Every request body is a Gson map encrypted with encryptString and sent as the multipart "json"
 * field, and each reply is decrypted with the same key.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.ForgetBean;
import www.joycard.org.gongjioaqrcodebus.bean.PhoneBean;
import www.joycard.org.gongjioaqrcodebus.bean.XiuGai;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = getClass().getSimpleName();

    private ImageView forget_password;//返回按钮
    private EditText et_input_forget_user;//手机号
    private EditText et_forget_yanzheng;//验证码
    private EditText et_new_password;//新密码
    private EditText et_second_password;//再次输入密码
    private TextView tv_forget_send_msg;
    private LinearLayout confirom_loginprogress;
    private Button queren;

    private String number;//手机号
    private boolean isRegist;

    /**
     * Key passed to CommonUtil.Encrypt for each outgoing payload and to CommonUtil.Decrypt for
     * each reply in this screen, so every call depends on it matching the server's key.
     */
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    /**
     * 60000 ms in total with a tick every 1000 ms gives the 60-second resend lockout shown on
     * tv_forget_send_msg.
     */
    MyCount myCount = new MyCount(60000, 1000);
    /**
     * Message codes for handler; finish is posted by MyCount.onFinish to make the send button
     * clickable again.
     */
    protected int finish = 2222;
    protected int sended = 1111;
    private String checkCodeStr;
    private XiuGai xiuGai;
    /**
     * SMS code returned by a successful send-code request. It stays null until then, so
     * ConfirmChange rejects any typed code before a code has been sent.
     */
    private String captcha;

    SharedPreferences sp;
    SharedPreferences name_user;
    /**
     * Created when the activity is constructed on the main thread, so the clickability changes it
     * makes run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == sended) {
                tv_forget_send_msg.setClickable(false);
                myCount.start();
            }
            if (msg.what == finish) {
                tv_forget_send_msg.setClickable(true);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_passworded);
        // Both NAME_PW and NAME_USER are cleared after a successful reset, so their stored values
        // do not outlive the password change.
        sp = getSharedPreferences("NAME_PW", getApplicationContext().MODE_PRIVATE);
        name_user = getSharedPreferences("NAME_USER", getApplicationContext().MODE_PRIVATE);
        initView();
        initListener();
        disableCopyAndPaste(et_input_forget_user);
        disableCopyAndPaste(et_forget_yanzheng);
        disableCopyAndPaste(et_new_password);
        disableCopyAndPaste(et_second_password);
    }

    @Override
    protected void initView() {
        forget_password = findViewById(R.id.forget_password);
        et_input_forget_user = findViewById(R.id.et_input_forget_user);
        et_forget_yanzheng = findViewById(R.id.et_forget_yanzheng);
        et_new_password = findViewById(R.id.et_new_password);
        et_second_password = findViewById(R.id.et_second_password);
        tv_forget_send_msg = findViewById(R.id.tv_forget_send_msg);
        confirom_loginprogress = findViewById(R.id.confirom_loginprogress);
        queren = findViewById(R.id.queren);
    }

    private void initListener() {
        forget_password.setOnClickListener(this);
        tv_forget_send_msg.setOnClickListener(this);
        queren.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The send-code branch validates the number locally before any network call. It shows the
        // empty-field message when the trimmed text is empty and the format message for any other
        // non-matching text.
        switch (v.getId()) {
            case R.id.forget_password:
                finish();//返回
                break;
            case R.id.tv_forget_send_msg://获取验证码
                // Kept in the field so the registration callback can pass the same trimmed number
                // on to toCheck.
                number = et_input_forget_user.getText().toString().trim();
                if (CommonUtil.isMobileNum(number)) {
                    isRegist(number);
                } else {
                    if (number.isEmpty()){
                        CommonUtil.showToast("手机号不能为空！",ForgetActivity.this);
                    }else {
                        CommonUtil.showToast("不是手机号码，请重新输入！", ForgetActivity.this);
                    }
                }
                break;
            case R.id.queren://修改密码
                ConfirmChange();
                break;
        }
    }

    /**
     * 查看手机号是否注册
     * @param number
     */
    private void isRegist(String number) {
        Map<String, String> params = new HashMap<>();
        params.put("USER_PHONE", number);
        String json = new Gson().toJson(params);
        String en = CommonUtil.Encrypt(encryptString, json);
        OkGo.<PhoneBean>post(Urls.CHECKPHONE).tag(this).params("json", en).isMultipart(true)
                .execute(new AbsCallback<PhoneBean>() {
                    @Override
                    public PhoneBean convertSuccess(Response response) throws Exception {
                        // Only buffers the whole body and returns null, so the raw encrypted text
                        // can still be read by response.body().string() in onSuccess, where it is
                        // decrypted by hand.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(PhoneBean s, Call call, Response response) {//0是注册1是没注册
                        try {
                            String de = CommonUtil.Decrypt(encryptString, response.body().string());
                            Log.i(TAG, "onSuccess: " + de);
                            Map<String, String> map0 = new HashMap<>();
                            // The decrypted JSON becomes a plain Map and "code" is read from it as
                            // a string. 0 leads to toCheck, 1 to the not-registered toast, and any
                            // other value does nothing.
                            Map<String, String> map = new Gson().fromJson(de, Map.class);
                            int code = Integer.valueOf(map.get("code"));
                            if (code == 0) {//可以验证code用
                                isRegist = false;
                                toCheck(number);
                            } else if (code == 1) {
                                isRegist = true;
                                CommonUtil.showToast("手机号尚未注册",ForgetActivity.this);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            CommonUtil.showToast("联网失败,请检查网络连接",ForgetActivity.this);
                        }
                    }

                    @Override
                    public void onAfter(PhoneBean s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Toast is posted through runOnUiThread so it runs on the main thread
                        // whichever thread delivers the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("联网失败,请检查网络连接",ForgetActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * 修改密码
     */
    private void ConfirmChange() {
        // Checks run in a fixed order and stop at the first failure with its own toast: phone
        // format, non-empty code, code equal to captcha, non-empty new and repeated passwords,
        // equal passwords, then CommonUtil.fitPassword. Only when all of them pass is the request
        // sent. For example, a correct code with "abc123" and "abc124" stops at the mismatch
        // message before fitPassword runs.
        String trim = et_input_forget_user.getText().toString().trim();//用户名
        String code = et_forget_yanzheng.getText().toString().trim();//验证码
        String newPassword = et_new_password.getText().toString().trim();//新密码
        String confirmPassword = et_second_password.getText().toString().trim();//确认密码
        // 校验手机号、验证码和密码
        if (!CommonUtil.isMobileNum(trim)) {
            CommonUtil.showToast("手机号码格式不对",ForgetActivity.this);
            return;
        } else if (TextUtils.isEmpty(code)) {
            CommonUtil.showToast("请输入验证码",ForgetActivity.this);
            return;
        } else if (!(code.equals(captcha))) {
            CommonUtil.showToast("验证码输入有误",ForgetActivity.this);
            return;
        } else if (TextUtils.isEmpty(newPassword)) {
            CommonUtil.showToast("请输入修改后的密码",ForgetActivity.this);
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            CommonUtil.showToast("请再次输入密码",ForgetActivity.this);
            return;
        } else if (!newPassword.equals(confirmPassword)) {
            CommonUtil.showToast("再次密码输入不一致",ForgetActivity.this);
            return;
        } else if (!CommonUtil.fitPassword(newPassword)) {
            CommonUtil.showToast("密码格式不正确",ForgetActivity.this);
            return;
        } else {
            confirmPassword(trim, newPassword);
        }
    }

    /**
     * Sends the phone and the new password as an encrypted map. The progress layout is shown in
     * onBefore and hidden again in onAfter.
     */
    private void confirmPassword(String number, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("USER_PHONE", number);
        params.put("newPASSWORD", newPassword);
        String json = new Gson().toJson(params);
        String en = CommonUtil.Encrypt(encryptString, json);
        OkGo.<XiuGai>post(Urls.ForgetPassword).tag(this).params("json", en).isMultipart(true)
                .execute(new AbsCallback<XiuGai>() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        confirom_loginprogress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public XiuGai convertSuccess(Response response) throws Exception {
                        // Unlike the phone check, this converter decrypts and parses the reply
                        // into XiuGai itself, so onSuccess receives the finished bean.
                        String de = CommonUtil.Decrypt(encryptString, response.body().string());
                        Log.e("TAG", "修改密码==" + de);
                        return new Gson().fromJson(de, XiuGai.class);
                    }

                    @Override
                    public void onSuccess(XiuGai xiuGai,
                                          Call call, Response response) {
                        int code = xiuGai.getCode();
                        String message = xiuGai.getMessage();
                        // The server's message is shown for every reply, but only code 3 counts as
                        // a successful change.
                        Toast.makeText(ForgetActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (code == 3) {
                            //修改成功
                            SharedPreferences.Editor edit = sp.edit();
                            edit.clear();
                            edit.commit();
                            SharedPreferences.Editor edit1 = name_user.edit();
                            edit1.clear();
                            edit1.commit();
                            startActivity(new Intent(ForgetActivity.this, LoginActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onAfter(XiuGai xiuGai, Exception e) {
                        super.onAfter(xiuGai, e);
                        confirom_loginprogress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("网络异常，请检查网络",ForgetActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * 发送验证码
     *
     * @param number
     */
    private void toCheck(final String number) {
        Map<String, String> params = new HashMap<>();
        params.put("USER_PHONE", number);
        String json = new Gson().toJson(params);
        String en = CommonUtil.Encrypt(encryptString, json);
        // Same encrypted phone payload as the registration check, sent to SEND_YAN_ZHENG2; the
        // converter decrypts the reply into a ForgetBean.
        OkGo.<ForgetBean>post(Urls.SEND_YAN_ZHENG2).tag(this).params("json", en).isMultipart(true)
                .execute(new AbsCallback<ForgetBean>() {
                    @Override
                    public ForgetBean convertSuccess(Response response) throws Exception {
                        String de = CommonUtil.Decrypt(encryptString, response.body().string());
                        Log.i(TAG, "忘记密码:" + de);
                        return new Gson().fromJson(de, ForgetBean.class);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(final ForgetBean ForgetBean, Call call, Response response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int code1 = ForgetBean.getCode();
                                String message = ForgetBean.getMessage();

                                // Code 1 means the SMS was sent. The returned captcha is kept for
                                // ConfirmChange, and the countdown starts with the button
                                // disabled, so no new code can be requested for 60 s. Any other
                                // code shows the server message and leaves the button usable.
                                if (code1 == 1) {
                                    captcha = ForgetBean.getCaptcha();
                                    CommonUtil.showToast("验证码获取成功，请注意查收",ForgetActivity.this);
                                    myCount.start();
                                    tv_forget_send_msg.setClickable(false);
                                } else {
                                    CommonUtil.showToast(message,ForgetActivity.this);
                                }
                            }
                        });

                    }

                    @Override
                    public void onAfter(ForgetBean ForgetBean, Exception e) {
                        super.onAfter(ForgetBean, e);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast("网络连接失败",ForgetActivity.this);
                    }
                });
    }

    /**
     * Drives the resend label. Each tick shows the remaining whole seconds in the pressed style,
     * and onFinish restores the normal text and style and posts finish to the handler.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, e.g. 45300 ms left shows "45s后重新获取".
            tv_forget_send_msg.setText(millisUntilFinished / 1000 + "s后重新获取");
            tv_forget_send_msg.setBackground(getResources().getDrawable(R.mipmap.login_sendsmg_pressed));
            tv_forget_send_msg.setTextColor(getResources().getColor(R.color.unsendmsg));
        }

        @Override
        public void onFinish() {
            // Clickability comes back through handler, while the label and style are reset
            // directly here.
            handler.sendEmptyMessage(finish);
            tv_forget_send_msg.setText("获取验证码");
            tv_forget_send_msg.setBackground(getResources().getDrawable(R.mipmap.login_sendsmg_normal));
            tv_forget_send_msg.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating tv_forget_send_msg after the activity is
        // destroyed.
        myCount.cancel();
        super.onDestroy();
    }

    @Override
    public Resources getResources() {//还原字体大小
        // setToDefaults sets fontScale back to 1, and updateConfiguration applies that to the
        // Resources object on every call. System font-size settings therefore do not resize this
        // screen's text. This also runs on each MyCount tick, since onTick fetches drawables and
        // colours through getResources().
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }
}
