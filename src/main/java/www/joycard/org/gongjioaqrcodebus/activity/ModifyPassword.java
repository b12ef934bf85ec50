/*
 * Runs the password reset screen: a phone number is first checked with the server, and only if it
 * is registered is an SMS code requested. The code returned in that reply is kept in captcha and
 * compared locally when the user confirms. Every request sends one JSON map, encrypted with
 * encryptString, as the multipart field json, and each reply is decrypted with the same string
 * before Gson reads it. The send label stays locked while the 60 s MyCount runs. A successful
 * reset (code 3) wipes both preference files and opens LoginActivity, so the steps must run in
 * order: send label first, then confirm, or the code comparison fails.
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
import com.lzy.okgo.request.PostRequest;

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

public class ModifyPassword extends BaseActivity implements View.OnClickListener {
    private EditText et_forget_yanzheng;
    private EditText et_input_forget_user;
    private EditText et_new_password;
    private EditText et_second_password;
    private ImageView forget_password;
    /**
     * Used as the log tag only by the registration check.
     */
    private String TAG = getClass().getSimpleName();
    private String number;
    /**
     * Code taken from the SMS reply; it stays null until a code 1 reply arrives, so confirming
     * before that always fails the comparison, because a non-empty string never equals null.
     */
    private String captcha;
    /**
     * Set by the registration check: false when the server answers code 0 (number exists), true
     * when it answers code 1.
     */
    private boolean isRegist;
    SharedPreferences sp;
    SharedPreferences name_user;

    /**
     * One key string for the whole screen: CommonUtil.Encrypt uses it on every request body and
     * CommonUtil.Decrypt uses it on every reply.
     */
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    private TextView tv_forget_send_msg;
    /**
     * Counts down 60 000 ms and ticks every 1 000 ms; it is created with the activity and
     * cancelled in onDestroy.
     */
    MyCount myCount = new MyCount(60000, 1000);
    private XiuGai xiuGai;
    private String checkCodeStr;
    private LinearLayout confirom_loginprogress;
    private Button queren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_passworded);
        // Both private preference files are cleared after a successful reset, so nothing stored in
        // them survives it.
        sp = getSharedPreferences("NAME_PW", getApplicationContext().MODE_PRIVATE);
        name_user = getSharedPreferences("NAME_USER", getApplicationContext().MODE_PRIVATE);
        initView();
        initListener();
        // 不可以复制粘贴
        disableCopyAndPaste(et_forget_yanzheng);
        disableCopyAndPaste(et_input_forget_user);
        disableCopyAndPaste(et_new_password);
        disableCopyAndPaste(et_second_password);

    }


    @Override
    protected void initView() {
        //后退图标
        forget_password = (ImageView) findViewById(R.id.forget_password);
        //电话号码
        et_input_forget_user = (EditText) findViewById(R.id.et_input_forget_user);
        //验证码
        et_forget_yanzheng = (EditText) findViewById(R.id.et_forget_yanzheng);
        //填写密码
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        //再次确认
        et_second_password = (EditText) findViewById(R.id.et_second_password);
        //发送短信图标
        tv_forget_send_msg = (TextView) findViewById(R.id.tv_forget_send_msg);
        //风火轮
        confirom_loginprogress = (LinearLayout) findViewById(R.id.confirom_loginprogress);
        //修改密码后的确定按钮
        queren = (Button) findViewById(R.id.queren);
    }

    /**
     * Only these three views take clicks; ConfirmChange reads the edit fields when it runs, so
     * they need no listener.
     */
    private void initListener() {
        forget_password.setOnClickListener(this);
        tv_forget_send_msg.setOnClickListener(this);
        queren.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password:
                finish();
                break;
            case R.id.tv_forget_send_msg://验证码
                // Leading and trailing spaces are dropped before the format check, and the trimmed
                // value is what goes to the server.
                number = et_input_forget_user.getText().toString().trim();

                // The format is checked first, so an empty entry reaches the empty-input message
                // only after isMobileNum has rejected it.
                if (CommonUtil.isMobileNum(number)) {

                    /**
                     *  这里先进行请求，来判断手机号码是否存在
                     */
                    isRegist(number);
                } else if (number.isEmpty()) {
                    CommonUtil.showToast("手机号不能为空！",this);
                } else {
                    CommonUtil.showToast("不是手机号码，请重新输入！", this);
                }

                break;
            case R.id.queren:
                ConfirmChange();
                break;
        }
    }

    /**
     * Asks the server whether number is registered by sending {"USER_PHONE": number}. A code 0
     * reply goes on to toCheck to request the SMS, a code 1 reply only shows that the number is
     * not registered, and any other code does nothing.
     */
    private void isRegist(final String number) {
        //发送请求，先判断是否存在
        /**
         * 把要传输的一个字符串利用hashmap 把内容装进去
         * 在利用toJson转化成json
         */
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", number);
        Gson gson = new Gson();
        String s = gson.toJson(map);
        String encrypt = CommonUtil.Encrypt(encryptString, s);

        PostRequest phoneBeanPostRequest = OkGo.post(Urls.CHECKPHONE)        // 请求方式和请求url
                .tag(this)                         // 请求的 tag, 主要用于取消对应的请求
                .params("json", encrypt, new boolean[0])
                .isMultipart(true);              // 强制使用multipart/form-data表单

        phoneBeanPostRequest.execute(new AbsCallback<PhoneBean>() {
             @Override
             public void onSuccess(PhoneBean phoneBean, Call call, Response response) {
                 try {
                     // The body is read here rather than in convertSuccess, which only buffers it
                     // and returns null, so phoneBean is always null in this method.
                     String string = response.body().string();
                     String decryptString = CommonUtil.Decrypt(encryptString, string);
                     Log.i(TAG, "onSuccess: "+decryptString);
                     Map<String, String> stringStringHashMap = new HashMap<>();
                     Gson gson2 = new Gson();
                     stringStringHashMap = gson2.fromJson(decryptString, Map.class);
                     // code is read as a string from the decrypted map and parsed with
                     // Integer.valueOf; for example, {"code":"0"} gives 0 and leads to toCheck.
                     int code = Integer.valueOf(stringStringHashMap.get("code"));
                     if (code == 0) {
                         //手机号已存在
                         isRegist = false;

                         toCheck(number);
                     } else if (code == 1) {
                         /**
                          * 手机号没有注册过
                          */
                         isRegist = true;

                         CommonUtil.showToast("手机号尚未注册",ModifyPassword.this);
                     }
                 } catch (IOException e) {
                     e.printStackTrace();
                     CommonUtil.showToast("联网失败,请检查网络连接",ModifyPassword.this);
                 }

             }

             @Override
             public PhoneBean convertSuccess(Response response) throws Exception {
                 // Pulls the whole body into the source buffer so onSuccess can still read it with
                 // string(); returning null means no bean is built.
                 response.body().source().request(Long.MAX_VALUE);
                 return null;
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
                // The toast is posted to the main thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast("联网失败,请检查网络连接",ModifyPassword.this);
                    }
                });
            }



        });
    }


    /**
     * Checks the form in a fixed order and stops at the first failure with its own toast: phone
     * format, code present, code equal to captcha, new password present, repeat present, both
     * equal, then fitPassword. confirmPassword is called only when every check passes. All fields
     * are trimmed first, so input made only of spaces counts as empty.
     */
    private void ConfirmChange() {
        String number = et_input_forget_user.getText().toString().trim();//电话号码
        String str_forget_yanzheng = et_forget_yanzheng.getText().toString().trim();//验证码
        String str_new_password = et_new_password.getText().toString().trim();//输入新密码
        String str_second_password = et_second_password.getText().toString().trim();//确认密码

        if (!CommonUtil.isMobileNum(number)) {
            CommonUtil.showToast("手机号码格式不对",this);
            return;
        }

        if (TextUtils.isEmpty(str_forget_yanzheng)) {
            CommonUtil.showToast("请输入验证码",this);
            return;
        } else {
            // The entered code is compared with the stored one on the device and is not sent to
            // the server; for example, captcha "1234" and input " 1234 " match after trimming.
            if (!str_forget_yanzheng.equals(captcha)) {
                CommonUtil.showToast("验证码输入有误",this);
                return;
            }

        }

        if (TextUtils.isEmpty(str_new_password)) {
            CommonUtil.showToast("请输入修改后的密码",this);
            return;
        }

        if (TextUtils.isEmpty(str_second_password)) {
            CommonUtil.showToast("请再次输入密码",this);
            return;
        }

        if (!str_new_password.equals(str_second_password)) {
            CommonUtil.showToast("再次密码输入不一致",this);
            return;
        }

        // The format is checked after the equality test, so two different invalid passwords get
        // the mismatch message, not the format one.
        if (!CommonUtil.fitPassword(str_new_password)) {
            CommonUtil.showToast("密码格式不正确",this);
            return;
        }

        confirmPassword(number, str_new_password);
    }

    /**
     * Sends {"USER_PHONE", "newPASSWORD"} encrypted to Urls.ForgetPassword. convertSuccess
     * decrypts and parses the reply, so onSuccess receives a ready XiuGai.
     */
    private void confirmPassword(String number, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", number);
        map.put("newPASSWORD", password);
        Gson gson = new Gson();
        String s = gson.toJson(map);
        String encrypt = CommonUtil.Encrypt(encryptString, s);

        PostRequest xiuGaiPostRequest = OkGo.post(Urls.ForgetPassword)        // 请求方式和请求url
                .tag(this)                         // 请求的 tag, 主要用于取消对应的请求
                .params("json", encrypt, new boolean[0])
                .isMultipart(true);              // 强制使用multipart/form-data表单

        xiuGaiPostRequest.execute(new AbsCallback<XiuGai>() {

            @Override
            public void onSuccess(XiuGai xius, Call call, Response response) {
                int code = xius.getCode();
                String message = xius.getMessage();
                // The server's message is shown for every reply code, success or not.
                Toast.makeText(ModifyPassword.this, message, Toast.LENGTH_SHORT).show();
                // Code 3 is the only reply that ends the screen. Both files are cleared with
                // commit(), which writes before it returns, and then LoginActivity is started.
                if (code == 3) {
                    SharedPreferences.Editor edit1 = sp.edit();
                    edit1.clear();
                    edit1.commit();
                    SharedPreferences.Editor edit = name_user.edit();
                    edit.clear();
                    edit.commit();
                    Intent intent = new Intent(ModifyPassword.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            // Decrypts the raw body and maps it onto XiuGai; a body that fails to decrypt or parse
            // throws here instead of reaching onSuccess.
            @Override
            public XiuGai convertSuccess(Response response) throws Exception {
                String string = response.body().string();
                String s = CommonUtil.Decrypt(encryptString, string);
                Log.e("TAG", "修改密码==" + s);
                Gson gson1 = new Gson();
                return gson1.fromJson(s, XiuGai.class);
            }

            // The progress overlay appears before the request goes out and is hidden in onAfter,
            // which runs after success and after error alike.
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                confirom_loginprogress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(XiuGai xius, Exception e) {
                super.onAfter(xius, e);
                confirom_loginprogress.setVisibility(View.GONE);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast("网络异常，请检查网络",ModifyPassword.this);
                    }
                });
            }
        });


    }

    /**
     * Requests the SMS code for number from Urls.SEND_YAN_ZHENG2. On code 1 it stores the returned
     * captcha, starts the countdown and locks the send label; on any other code it shows the
     * server's message.
     */
    private void toCheck(String number) {
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", number);
        Gson gson = new Gson();
        String s = gson.toJson(map);
        String encrypt = CommonUtil.Encrypt(encryptString, s);

        PostRequest forgetBeanPostRequest = OkGo.post(Urls.SEND_YAN_ZHENG2)        // 请求方式和请求url
                .tag(this)                         // 请求的 tag, 主要用于取消对应的请求
                .params("json", encrypt, new boolean[0])
                .isMultipart(true);              // 强制使用multipart/form-data表单
        forgetBeanPostRequest.execute(new AbsCallback<ForgetBean>() {
            @Override
            public ForgetBean convertSuccess(Response response) throws Exception {
                String string = response.body().string();
                String s = CommonUtil.Decrypt(encryptString, string);
                Gson gson1 = new Gson();
                ForgetBean forgetBean = gson1.fromJson(s, ForgetBean.class);
                return forgetBean;
            }


            @Override
            public void onSuccess(final ForgetBean forgetBean, Call call, Response response) {
                // The reply is handled on the main thread, where the label change and the timer
                // start take place.
                ModifyPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = forgetBean.getCode();
                        String message = forgetBean.getMessage();
                        if (code == 1) {
                            captcha = forgetBean.getCaptcha();
                            CommonUtil.showToast("验证码获取成功，请注意查收",ModifyPassword.this);
                            myCount.start();
                            tv_forget_send_msg.setClickable(false);
                        } else {
                            CommonUtil.showToast(message,ModifyPassword.this);
                        }
                    }
                });

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast("网络连接失败", ModifyPassword.this);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter(ForgetBean forgetBean, Exception e) {
                super.onAfter(forgetBean, e);
            }
        });

    }

    /**
     * Message codes for handler: finish (2222) makes the send label clickable again, and sended
     * (1111) locks it and starts the countdown.
     */
    protected int finish = 2222;
    protected int sended = 1111;
    Handler handler = new Handler() {//更新短信发送标签

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == sended) {//发送完验证码
                tv_forget_send_msg.setClickable(false);
                myCount.start();
            }
            if (msg.what == finish) {//读秒结束
                tv_forget_send_msg.setClickable(true);
            }
        }
    };

    /**
     * Drives the send label during the wait. Each tick shows the whole seconds left in the pressed
     * style, and the end restores the normal text and style and, through handler, makes the label
     * clickable again.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(finish);
            tv_forget_send_msg.setText("获取验证码");
            tv_forget_send_msg.setBackground(getResources().getDrawable(R.mipmap.login_sendsmg_normal));
            tv_forget_send_msg.setTextColor(getResources().getColor(R.color.white));
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction of a second; for example, 59 999 ms shows 59s
            // and 999 ms shows 0s.
            tv_forget_send_msg.setText(millisUntilFinished / 1000 + "s后重新获取");
            tv_forget_send_msg.setBackground(getResources().getDrawable(R.mipmap.login_sendsmg_pressed));
            tv_forget_send_msg.setTextColor(getResources().getColor(R.color.unsendmsg));

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps ticks from reaching the label after the activity is gone.
        myCount.cancel();
        super.onDestroy();
    }

    //禁止字体大小的调整
    @Override
    public Resources getResources() {
        //局部更改App的字体大小.
        Resources resources = super.getResources();
        // Every call resets the configuration to its defaults, including a font scale of 1, so the
        // system text size does not change this screen. MyCount calls this on each tick, so the
        // reset repeats every second during the countdown.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }
}
