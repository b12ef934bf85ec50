/*
 * Login screen that restores the saved phone number and password, checks the phone number when the
 * field loses focus, and signs the user in through a chained pair of encrypted requests. Pressing
 * the login button, allowed only after the protocol checkbox is ticked, first asks the server for
 * a symmetric key with the phone number encrypted under Commons.ECC_key. The key comes back
 * through the handler as GetPRIKEY, which stores it and calls login(). login() checks the
 * password, encrypts the credentials with that key and decrypts the reply with it too. On success
 * it writes the user's data to several SharedPreferences files and closes the screen. Network
 * callbacks report back through handler message codes and runOnUiThread, and the login button
 * stays disabled while a request is running.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import www.joycard.org.gongjioaqrcodebus.bean.CommonBean;
import www.joycard.org.gongjioaqrcodebus.bean.LoginBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * A single onClick method serves five views and picks its action by view id; the checkbox,
 * protocol links and username field have their own listeners in onCreate.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points at that instance, so an older instance being destroyed never clears a newer
     * one.
     */
    public static LoginActivity loginActivity;
    private EditText input_psw, input_user;
    private TextView button_login;
    private TextView button_faceLogin;
    private TextView btnLoginFace;
    private LinearLayout button_forgetpsw;
    private LinearLayout button_register;
    private LinearLayout button_rempsw;

    private LinearLayout ll_loginprogress;
    private LinearLayout ll_type_psw;

    //是否记住密码
    private boolean RemeberPswState;
    /**
     * Shows the remember-password state; its background switches between the checked and normal
     * checkbox images.
     */
    private ImageView remeber_img_state;
    /**
     * sp ("NAME_PW") and user_data ("USER_DATA") are written only after a login that succeeds with
     * code "3".
     */
    SharedPreferences sp, user_data;
    /**
     * These fields are bound in onCreate to the "State", "EncryptString", "UserINFO" and
     * "USER_VOUCHERS" files; "UserINFO" is also the source for pre-filling the name and password
     * fields.
     */
    private SharedPreferences mSP_RemeberPsw;
    private SharedPreferences mSP_encrypt;
    private SharedPreferences mSP_userinfo;
    private SharedPreferences vouchers;

    /**
     * Symmetric key currently in use. It is set only by the GetPRIKEY branch of the handler, and
     * login() uses it to encrypt the request and to decrypt the reply, so login() must not run
     * before that branch.
     */
    private String encryptString;
    /**
     * Key taken from the "pri" field of the key response; it waits here until the handler copies
     * it into encryptString.
     */
    private String eString;
    private String user_name;
    private String user_psw;
    private ImageView ivAgree;
    private String TAG = getClass().getName();
    /**
     * Once true, losing focus on the username field no longer triggers checkUserExist; nothing
     * shown here resets it to false.
     */
    private boolean isUserExist = false;
    /**
     * Toggled by the ivAgree checkbox. The login button proceeds only while this is true.
     */
    private boolean hasAgreeProtocal = false;
    /**
     * Message codes for handler. Only their distinct values matter, and each branch below tests
     * one of them.
     */
    protected int UserExist = 1100;
    protected int GetInfo = 1000;
    protected int GetPRIKEY = 1011;
    protected int ERROR = 9999;
    private SharedPreferences isRealNameSp;
    /**
     * Filled in by the login success callback just before GetInfo is sent, because the GetInfo
     * branch reads its message.
     */
    private LoginBean loginbean;
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to that thread's looper and its branches run there in arrival order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UserExist) {
                isUserExist = true;
            }
            if (msg.what == GetInfo) {
                //设置代金券初始值为0
                vouchers.edit().putLong("vouchers", 0).commit();
                // Shows the server's message from the parsed login reply, then finish() closes the
                // login screen, so a successful login leaves this activity.
                CommonUtil.showToast(loginbean.message, LoginActivity.this);
                finish();
            }
            if (msg.what == GetPRIKEY) {
                // The pending key is copied into encryptString and persisted under "encrypt"
                // before login() runs, since login() reads encryptString for both encryption and
                // decryption.
                encryptString = eString;
                mSP_encrypt.edit().putString("encrypt", encryptString).commit();
                //验证成功，发送请求
                login();
            }
            if (msg.what == ERROR) {
                // Sent by the onError callbacks of checkUserExist and login; getEncryptString
                // shows its own error toast instead.
                CommonUtil.showToast(Commons.connection_error, LoginActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity = this;
        // ADJUST_PAN pans the window so the focused input stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //初始化控件
        initView();

        //清除上个账户的真名认证账户
        isRealNameSp = getApplicationContext().getSharedPreferences("isRealName", Context.MODE_PRIVATE);
        // commit() writes the cleared "isRealName" file synchronously, before this screen or any
        // later one reads it.
        isRealNameSp.edit().clear().commit();

        // All five clickable views share this activity as their listener, and onClick tells them
        // apart by id.
        button_rempsw.setOnClickListener(this);

        //设置:忘记密码
        button_forgetpsw.setOnClickListener(this);
        //免费注册
        button_register.setOnClickListener(this);
        //登录
        button_login.setOnClickListener(this);


        //刷脸登录
        button_faceLogin.setOnClickListener(this);

        //存储账号、密码的文件
        sp = getApplicationContext().getSharedPreferences("NAME_PW", MODE_PRIVATE);
        //储存用户数据信息
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        //存储对称秘钥
        mSP_encrypt = getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE);
        //存储账号、密码
        mSP_userinfo = getApplicationContext().getSharedPreferences("UserINFO", MODE_PRIVATE);
        //保存代金券的值
        vouchers = getApplicationContext().getSharedPreferences("USER_VOUCHERS", MODE_PRIVATE);
        //记住密码：
        mSP_RemeberPsw = getApplicationContext().getSharedPreferences("State", MODE_PRIVATE);

        //获取是否记住密码状态
        RemeberPswState = getApplicationContext().getSharedPreferences("State", MODE_PRIVATE).getBoolean("remeberpsw", false);
        //如果是记住密码，则设置为选中；
        if (RemeberPswState) {
            // Only the checked image is set here; the unchecked look is left to the layout.
            remeber_img_state.setBackground(getResources().getDrawable(R.mipmap.login_checkbox_click));
        }
        //判断用户名输入是否有值，如果空，则为空；如果有值，则将用户名填充
        if (!getApplicationContext().getSharedPreferences("UserINFO", MODE_PRIVATE).getString("user_name", "").isEmpty()) {
            // Pre-fills the phone number saved by an earlier blur or login, and the next line puts
            // the cursor at the end of the text.
            input_user.setText(getApplicationContext().getSharedPreferences("UserINFO", MODE_PRIVATE).getString("user_name", ""));
            input_user.setSelection(getApplicationContext().getSharedPreferences("UserINFO", MODE_PRIVATE).getString("user_name", "").length());
        }
        // The saved password is filled in only while the remember flag is true; turning the flag
        // off also blanks "user_psw", so nothing stale comes back.
        if (getApplicationContext().getSharedPreferences("State", MODE_PRIVATE).getBoolean("remeberpsw", false)) {
            input_psw.setText(getApplicationContext().getSharedPreferences("UserINFO", MODE_PRIVATE).getString("user_psw", ""));
        }

        //焦点监听
        input_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //如果有焦点，则不做任何操作，如果焦点丢失，那么采取验证操作
                if (!hasFocus) {
                    // Validation runs only when focus is lost. The number must be non-empty,
                    // exactly 11 characters and start with "1". For example, "1" followed by ten
                    // digits passes, while 10 characters or a leading "2" shows the format toast.
                    if (input_user.getText().toString().length() != 0) {
                        if (11 == input_user.getText().toString().length() && "1".equals(input_user.getText().toString().substring(0, 1))) {
                            //验证成功，如果用户不存在，那么验证是否存在该用户
                            if (!isUserExist) {
                                // The existence check is asynchronous, so the name is saved to
                                // "UserINFO" right away whatever the check later returns.
                                checkUserExist();
                            }
                            user_name = input_user.getText().toString();
                            SharedPreferences.Editor mSP_userinfo_editor = mSP_userinfo.edit();
                            mSP_userinfo_editor.putString("user_name", user_name);
                            mSP_userinfo_editor.commit();
                        } else {
                            CommonUtil.showToast("请输入正确的手机号码", LoginActivity.this);
                        }
                    } else {
                        CommonUtil.showToast("手机号不能为空", LoginActivity.this);
                    }
                }
            }
        });
        ivAgree = findViewById(R.id.iv_agree);
        ivAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement flag and swaps the checkbox image to match; the login button
                // reads this flag.
                if (hasAgreeProtocal) {
                    hasAgreeProtocal = false;
                    ivAgree.setBackground(getResources().getDrawable(R.mipmap.login_checkbox_normal));
                } else {
                    hasAgreeProtocal = true;
                    ivAgree.setBackground(getResources().getDrawable(R.mipmap.login_checkbox_click));
                }
            }
        });
        findViewById(R.id.tv_user_protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the protocol web page with type 1; the privacy link below passes type 2 to
                // the same activity.
                startActivity(new Intent(LoginActivity.this, XieYiWebViewActivity.class).putExtra("type", 1));
            }
        });
        findViewById(R.id.tv_conceal_protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, XieYiWebViewActivity.class).putExtra("type", 2));
            }
        });
        // Applied to both input fields once the listeners are in place.
        disableCopyAndPaste(input_psw);
        disableCopyAndPaste(input_user);
    }

    @Override
    protected void initView() {
        // Binds the views used elsewhere. It must run before any listener is attached in onCreate,
        // or those calls would hit null fields.
        input_psw = (EditText) findViewById(R.id.et_input_psw);
        input_user = (EditText) findViewById(R.id.et_input_user);
        button_login = (TextView) findViewById(R.id.tv_button_login);
        button_faceLogin = (TextView) findViewById(R.id.tv_button_facelogin);
        ll_loginprogress = (LinearLayout) findViewById(R.id.ll_loginprogress);
        ll_type_psw = (LinearLayout) findViewById(R.id.LL_login_type_psw);
        button_rempsw = (LinearLayout) findViewById(R.id.ll_login_rempsw);
        button_forgetpsw = (LinearLayout) findViewById(R.id.ll_login_forgetpsw);
        button_register = (LinearLayout) findViewById(R.id.ll_login_register);
        remeber_img_state = (ImageView) findViewById(R.id.iv_remeberpsw);
    }

    @Override
    public void onClick(View v) {
        // Forgot-password, register and face-login only start another activity; remember-password
        // and login change state.
        switch (v.getId()) {
            case R.id.ll_login_forgetpsw:
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
                break;
            case R.id.ll_login_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.ll_login_rempsw:
                // Turning the option on only sets the flag, and the password is saved later by
                // login(). Turning it off also blanks "user_psw" in "UserINFO", so the field will
                // not be pre-filled on the next launch.
                if (!RemeberPswState) {
                    //如果没选中，设为选中，设置状态为true
                    RemeberPswState = true;
                    // 记住密码状态
                    SharedPreferences mSP = getApplicationContext().getSharedPreferences("State", MODE_PRIVATE);
                    SharedPreferences.Editor mSPEditor = mSP.edit();
                    mSPEditor.putBoolean("remeberpsw", true);
                    mSPEditor.commit();
                    remeber_img_state.setBackground(getResources().getDrawable(R.mipmap.login_checkbox_click));

                } else {
                    RemeberPswState = false;
                    remeber_img_state.setBackground(getResources().getDrawable(R.mipmap.login_checkbox_normal));
                    getApplicationContext().getSharedPreferences("State", MODE_PRIVATE).edit().putBoolean("remeberpsw", false).commit();
                    mSP_userinfo.edit().putString("user_psw", "").commit();
                }
                break;
            case R.id.tv_button_facelogin:
                startActivity(new Intent(LoginActivity.this, FaceLoginActivity.class));
                break;
            case R.id.tv_button_login:
                // The button is disabled before the key request so repeated taps cannot start
                // parallel flows. Every failure path in getEncryptString and login() enables it
                // again.
                if (hasAgreeProtocal) {
                    //只有勾选了阅读用户协议和隐私协议才能登陆
                    //修改登陆按钮的可点击性
                    button_login.setEnabled(false);
                    getEncryptString();
                } else {
                    // The keyboard is hidden before the toast appears.
                    hideSoftKeyboard(LoginActivity.this);
                    CommonUtil.showToast("请先阅读并勾选页面协议", this);
                }
                break;
        }
    }

    /**
     * Sends {"USER_PHONE": phone} as JSON, encrypted with Commons.ECC_key, to the check-phone
     * endpoint, and sets isUserExist when the decrypted reply has code "1".
     */
    private void checkUserExist() {
        String phone = input_user.getText().toString();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("USER_PHONE", phone);
        Gson gson = new Gson();
        String jsonUsername = gson.toJson(hashMap);
        String phoneInfo = CommonUtil.Encrypt(Commons.ECC_key, jsonUsername);
        OkGo.post(Urls.LOGIN_CHECKPHONE).tag(this)
                .upJson(phoneInfo)
                .execute(new AbsCallback<CommonBean>() {

                    @Override
                    public void onSuccess(CommonBean commonBean, Call call, Response response) {
                        String code, mMessage;
                        try {
                            // convertSuccess returns null, so the typed result is unused and the
                            // raw body is read here and decrypted with the same Commons.ECC_key.
                            String decryptStr = CommonUtil.Decrypt(Commons.ECC_key, response.body().string());
                            Map<String, String> resultBean = new HashMap<>();
                            Gson gson = new Gson();
                            // Gson parses the reply into a plain Map. The code is compared as the
                            // string "1" and any other code shows the server message.
                            resultBean = gson.fromJson(decryptStr, Map.class);
                            code = resultBean.get("code");
                            mMessage = resultBean.get("message");
                            if ("1".equals(code)) {
                                //验证用户存在
                                isUserExist = true;
                                // The flag is set directly here and again by the UserExist branch
                                // of handler, so either path alone marks the user as existing.
                                handler.sendEmptyMessage(UserExist);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(mMessage, LoginActivity.this);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        handler.sendEmptyMessage(ERROR);
                    }

                    @Override
                    public CommonBean convertSuccess(Response response) throws Exception {
                        // Asks the body's source to buffer the whole response before returning
                        // null, so onSuccess can still read the full text with
                        // response.body().string().
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                });
    }

    //登录验证密码合法性-----登录---------
    private void login() {
        //做简单验证
        if (input_user.getText().toString().length() == 0) {
            button_login.setEnabled(true);
            CommonUtil.showToast("用户名不能为空", this);
            return;
        } else if (input_psw.getText().toString().length() == 0) {
            button_login.setEnabled(true);
            CommonUtil.showToast("密码不能为空", this);
            return;
        } else {
            //下面正则表达式是判断是否由6-10位数字、字母组成的密码
            if (input_psw.getText().toString().matches("[0-9A-Za-z]{6,10}")) {
                //到这里，说明格式验证成功，验证用户是否勾选记住密码
                Log.i(TAG, "login: -（*-*）-" + RemeberPswState);
                // The typed password is written to "UserINFO" only while remember-password is on;
                // this is what the startup pre-fill reads.
                if (RemeberPswState) {
                    button_login.setEnabled(true);
                    SharedPreferences.Editor mSP_userinfo_editor = mSP_userinfo.edit();
                    mSP_userinfo_editor.putString("user_psw", input_psw.getText().toString());
                    Log.i(TAG, "login: -*-*-");
                    mSP_userinfo_editor.commit();
                }
            } else {
                button_login.setEnabled(true);
                CommonUtil.showToast("请输入正确格式的密码", this);
                return;
            }
        }
        // The inner payload carries the phone, the password and the device id under "sbbh", and is
        // serialized as JSON before it is encrypted.
        String USER_PHONE = input_user.getText().toString();
        String USER_PASSWORD = input_psw.getText().toString();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("USER_PHONE", USER_PHONE);
        hashMap.put("USER_PASSWORD", USER_PASSWORD);
        Log.i(TAG, "login: " + USER_PHONE + "-------------");
        hashMap.put("sbbh", getAndroidId());
        Log.e("tag", "mContentMap:" + hashMap.keySet().toString());
        Gson gson = new Gson();
        String jsonString = gson.toJson(hashMap);
        // The inner JSON is encrypted with the key from getEncryptString. The outer JSON sends the
        // phone in plain form next to the encrypted content.
        String encryptedStr = CommonUtil.Encrypt(encryptString, jsonString);
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("userPhone", USER_PHONE);
        reqMap.put("encryContent", encryptedStr);
        String reqString = gson.toJson(reqMap);
        OkGo.post(Urls.LOGIN_NEW).tag(this)
                .upJson(reqString)
                .execute(new AbsCallback<LoginBean>() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        button_login.setEnabled(false);
                        ll_loginprogress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAfter(LoginBean loginBean, Exception e) {
                        super.onAfter(loginBean, e);
                        button_login.setEnabled(true);
                        ll_loginprogress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(LoginBean loginBean, Call call, Response response) {
                        String messagecode = "";
                        try {
                            // The reply is decrypted with the same encryptString, so the key must
                            // not change between sending the request and receiving the reply.
                            String decryptStr = CommonUtil.Decrypt(encryptString, response.body().string());
                            Map<String, String> resultBean = new HashMap<>();
                            Gson gson = new Gson();
                            resultBean = gson.fromJson(decryptStr, Map.class);
                            messagecode = resultBean.get("code");
                            Log.d(TAG, "onSuccess: -------------" + messagecode);
                            final String message = resultBean.get("message");
                            String userPhone;
                            String amounts, DEPOSIT;
                            String isPay;
                            String QR_CODE, sessionId;
                            String userLogicalCard;
                            // 保存正确信息
                            if ("3".equals(messagecode)) {
                                loginbean = gson.fromJson(decryptStr, LoginBean.class);

                                amounts = loginbean.AMOUNT;
                                userPhone = loginbean.USER_PHONE;
                                isPay = loginbean.IS_PAY;
                                userLogicalCard = loginbean.LOGICAL_CARD;
                                QR_CODE = loginbean.QR_CODE;
                                sessionId = loginbean.sbsessionid;
                                // A null or empty deposit is stored as "0.0", so readers of
                                // "user_yajin" always get a value.
                                DEPOSIT = TextUtils.isEmpty(loginbean.DEPOSIT) ? "0.0" : loginbean.DEPOSIT;
                                SharedPreferences.Editor sp_editor = sp.edit();
                                sp_editor.putString("user_name", input_user.getText().toString());
                                // "NAME_PW" gets the password only when remember-password is on,
                                // and an empty string otherwise.
                                sp_editor.putString("user_psw", RemeberPswState ? input_psw.getText().toString() : "");
                                sp_editor.commit();
                                Log.i("tag", sp.getString("user_name", "") + "-----");
                                SharedPreferences.Editor sp_editor_data = user_data.edit();
                                sp_editor_data.putString("user_phone", userPhone);
                                sp_editor_data.putString("user_balance", amounts);
                                sp_editor_data.putString("user_yajin", DEPOSIT);
                                sp_editor_data.putString("user_LOGICAL_CARD", userLogicalCard);
                                sp_editor_data.putString("user_ispayyajin", isPay);
                                sp_editor_data.putString("user_iskaitongqr", QR_CODE);
                                sp_editor_data.putString("user_session", sessionId);
                                sp_editor_data.commit();
                                // The GetInfo branch of handler resets vouchers to 0, shows the
                                // message and finishes the activity.
                                handler.sendEmptyMessage(GetInfo);
                            } else {
                                // A failed login re-enables the button here as well as in onAfter,
                                // and the server message is posted via runOnUiThread.
                                button_login.setEnabled(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(message, LoginActivity.this);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            button_login.setEnabled(true);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        button_login.setEnabled(true);
                        handler.sendEmptyMessage(ERROR);
                    }

                    @Override
                    public LoginBean convertSuccess(Response response) throws Exception {
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                });
    }

    //获取对称秘钥
    public void getEncryptString() {
        // An empty phone number stops the flow before any request, and the button that onClick
        // disabled is enabled again.
        if (input_user.getText().toString().length() == 0) {
            button_login.setEnabled(true);
            CommonUtil.showToast("用户名不能为空", this);
            return;
        } else {
            String phone = input_user.getText().toString();
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("USER_PHONE", phone);
            Gson gson = new Gson();
            String str = gson.toJson(hashMap);

            // The key request encrypts {"USER_PHONE": phone} with Commons.ECC_key, the same scheme
            // checkUserExist uses.
            String encrypt = CommonUtil.Encrypt(Commons.ECC_key, str);
            OkGo.post(Urls.GetEncryptString).tag(this)
                    .upJson(encrypt)
                    .execute(new AbsCallback<Object>() {

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            button_login.setEnabled(true);
                            CommonUtil.showToast(Commons.connection_error, LoginActivity.this);
                        }

                        @Override
                        public void onSuccess(Object o, Call call, Response response) {
                            try {
                                String body = response.body().string();
                                String done = CommonUtil.Decrypt(Commons.ECC_key, body);
                                Log.i(TAG, "onSuccess: -*-*-");
                                Map<String, String> resultBean = new HashMap<>();
                                Gson gson = new Gson();
                                resultBean = gson.fromJson(done, Map.class);
                                String message = resultBean.get("code");
                                final String content = resultBean.get("message");
                                if ("1".equals(message)) {
                                    // The "pri" value is kept in eString until the GetPRIKEY
                                    // branch of handler moves it into encryptString.
                                    eString = resultBean.get("pri");//这是对称密钥，用来对请求数据进行加密
                                    Log.i(TAG, "onSuccess: " + message + "*-*" + "   " + "*+*");
                                    // Control passes on to login() only through this message,
                                    // which is what makes the key request always come before the
                                    // credential request.
                                    handler.sendEmptyMessage(GetPRIKEY);

                                } else {
                                    button_login.setEnabled(true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(content, LoginActivity.this);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any failure while reading, decrypting or parsing the reply
                                // re-enables the button and shows the connection-error toast.
                                button_login.setEnabled(true);
                                CommonUtil.showToast(Commons.connection_error, LoginActivity.this);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public Object convertSuccess(Response response) throws Exception {
                            response.body().source().request(Long.MAX_VALUE);
                            return null;
                        }
                    });
        }
    }

    /**
     * Returns the device identifier string that login() sends as "sbbh" in the encrypted payload.
     */
    public String getAndroidId() {
        ContentResolver cr = getApplicationContext().getContentResolver();
        String id = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
        return id;
    }
    /**
     * 强制帮用户隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        // When nothing has focus there is no window token to use, so the keyboard is left as it
        // is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if no newer instance has replaced it, then lets the base
        // class finish teardown.
        if (loginActivity == this) {
            loginActivity = null;
        }
        super.onDestroy();
    }
}
