/*
 * Binds a bank card to the user's account in two steps. First, tapping the send-code view checks
 * that the inputs are not empty and posts them, with the stored holder name, to
 * Urls.secondbindCard. A response code of "1" is routed through mHandler, which shows a toast and
 * starts a 60-second countdown on the send-code view. Second, tapping submit posts the entered SMS
 * code with the card to Urls.secondbindCardVerity, and code "1" there closes the activity.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class SABindCardActivity extends BaseActivity {
    /**
     * The message code that mHandler acts on; any other what value is ignored.
     */
    public static final int Success_GetSms = 1000;
    ImageView ivBack;
    TextView tvTitle;
    RelativeLayout rlTitle;
    TextView hint;
    EditText editCard;
    LinearLayout llCardNo;
    TextView tvLine;
    EditText editPhone;
    LinearLayout llPhone;
    Button btnSubmit;
    EditText etSms;
    TextView sendSms;
    /**
     * Only the "name" entry is read from this preferences file, and it defaults to an empty string
     * when absent.
     */
    private SharedPreferences userOpenAccountInfo;
    private String name;
    private String mBankCard;
    private String mPhone;
    private String mCertNo;
    /**
     * A single 60000 ms timer ticking every 1000 ms. handleMessage starts it, and onDestroy
     * cancels it.
     */
    MyCount myCount = new MyCount(60000, 1000);
    /**
     * The Handler is built during activity construction on the main thread, so handleMessage runs
     * there whatever thread the network callback used.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Success_GetSms) {
                Toast.makeText(SABindCardActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
                myCount.start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_a_bind_card);
        ButterKnife.bind(this);
        tvTitle.setText("绑定银行卡");
        userOpenAccountInfo = getSharedPreferences("userOpenAccountInfo", MODE_PRIVATE);
        name = userOpenAccountInfo.getString("name", "");
        Log.i("姓名", "onCreate: "+name);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // sendSms after the screen is gone.
        myCount.cancel();
        super.onDestroy();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnSubmit:
                // Only the length of the code is checked. For example, "12345" is submitted,
                // "1234567" gets the format toast, and the characters are not checked for digits.
                String sms = etSms.getText().toString();
                if (TextUtils.isEmpty(sms)) {
                    Toast.makeText(SABindCardActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!TextUtils.isEmpty(sms) && sms.length() <= 6) {
                    // The request is sent only when CommonUtil.isFastClick() returns false, in
                    // addition to the debouncing done by the view binding.
                    if (!CommonUtil.isFastClick()) {
                        getAccountOpen(sms);
                    }
                } else {
                    Toast.makeText(SABindCardActivity.this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sendSms:
                // The inputs are stored in fields because bindBankCard sends them later. The
                // checks run in order card, phone, ID, and only the first empty one is reported.
                mBankCard = editCard.getText().toString();
                mPhone = editPhone.getText().toString();
                mCertNo = editPhone.getText().toString();
                if (!TextUtils.isEmpty(mBankCard)) {
                    if (!TextUtils.isEmpty(mPhone)) {
                        if (!TextUtils.isEmpty(mCertNo)) {
                            if (!CommonUtil.isFastClick()) {
                                bindBankCard();
                            }
                        } else {
                            Toast.makeText(SABindCardActivity.this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(SABindCardActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(SABindCardActivity.this, "请输入卡号", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }


    /**
     * 提交短信验证码，确认绑卡
     */
    private void getAccountOpen(String sms) {
        // Second step: sends the entered code for user_logical_card. tag(this) labels the request
        // with this activity.
        OkGo.post(Urls.secondbindCardVerity)
                .tag(this)
                .params("card", user_logical_card)
                .params("smsCode", sms)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("绑卡--获取验证码", "onSuccess: " + s);
                        // The body is parsed into an untyped Map. Success requires "code" to be
                        // the JSON string "1", and the server's "message" is shown in both cases.
                        Map jsonMap = new Gson().fromJson(s, Map.class);
                        String code = (String) jsonMap.get("code");
                        final String message = (String) jsonMap.get("message");
                        if ("1".equals(code)) {
                            // The toast and finish() are posted with runOnUiThread so they run on
                            // the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SABindCardActivity.this, message, Toast.LENGTH_SHORT).show();

                                    // Closing the screen ends the flow after a confirmed binding.
                                    // On any other code the screen stays open so the code can be
                                    // entered again.
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SABindCardActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Any transport failure shows the shared error_network string instead of
                        // server text.
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SABindCardActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void bindBankCard() {
        // First step: posts the card, phone, ID, name and bank card so the server sends an SMS
        // code.
        OkGo.post(Urls.secondbindCard)
                .params("card", user_logical_card)
                .params("phone", mPhone)
                .params("idCard", mCertNo)
                .params("name", name)
                .params("bankCard", mBankCard)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("绑卡--短信验证", "onSuccess: " + s);
                        Map jsonMap = new Gson().fromJson(s, Map.class);
                        String code = (String) jsonMap.get("code");
                        final String message = (String) jsonMap.get("message");
                        if ("1".equals(code)) {
                            // Success goes through mHandler, whose handleMessage shows the toast
                            // and starts myCount. A failure only shows the server's message.
                            mHandler.sendEmptyMessage(Success_GetSms);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SABindCardActivity.this,message , Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(SABindCardActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void getSmsAgain() {
        OkGo.post(Urls.secondBCSendSms)
                .tag(this)
                .params("card", user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("绑卡--验证码重发", "onSuccess: " + s);
                        Map jsonMap = new Gson().fromJson(s, Map.class);
                        String code = (String) jsonMap.get("code");
                        final String message = (String) jsonMap.get("message");
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myCount.start();
                                    Toast.makeText(SABindCardActivity.this, message, Toast.LENGTH_SHORT).show();

                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SABindCardActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(SABindCardActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Drives the send-code view's label and clickability during the wait. It writes to the
     * activity's sendSms, which is why onDestroy cancels it.
     */
    class MyCount extends CountDownTimer {    //自定义CountDownTimer类

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程中显示
            sendSms.setClickable(false);
            // Integer division truncates, so with 59400 ms left the label reads "59s后重新获取".
            sendSms.setText(millisUntilFinished / 1000 + "s后重新获取");
        }

        @Override            //计时完毕时触发
        public void onFinish() {
            // Making the view clickable again lets the user request a new code through
            // bindBankCard.
            sendSms.setClickable(true);
            sendSms.setText("重新获取");
        }
    }
}
