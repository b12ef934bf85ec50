/*
 * Shows the real-name service agreement and requires it to be accepted. It then verifies the
 * stored phone number by SMS before sending the user on to AuthRealNameActivity in its
 * "fromAuthName" mode. onCreate makes part of the agreement text clickable, reads user_phone from
 * the USER_DATA preferences, and ties the checkbox row to the start button. The start button opens
 * llRealnameTip with a masked number. From there, tv_send_sms requests a code and starts a
 * 60-second MyCount that blocks resending, and tv_queren posts the typed code for checking.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class RealNameAuthActivity extends BaseActivity {

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.startRealNameAuth)
    Button startRealNameAuth;
    @BindView(R.id.check_xieyi)
    CheckBox checkXieyi;
    @BindView(R.id.xieyi_tv)

    TextView xieyiTv;
    @BindView(R.id.ll_checkbox)
    LinearLayout llCheckbox;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_sms_input)
    EditText etSmsInput;
    @BindView(R.id.tv_send_sms)
    TextView tvSendSms;
    @BindView(R.id.tv_quxiao)
    TextView tvQuxiao;
    @BindView(R.id.tv_queren)
    TextView tvQueren;
    @BindView(R.id.line_context)
    LinearLayout lineContext;
    @BindView(R.id.ll_realname_tip)
    LinearLayout llRealnameTip;
    /**
     * Mirrors the checkbox; it is flipped only by the row's click listener together with the start
     * button's look and clickability.
     */
    private boolean choose = false;
    SharedPreferences user_data;
    private String user_phone;

    private String mXieYiContent;
    /**
     * Counts down 60000 ms in steps of 1000 ms. One instance is created here, started after each
     * accepted send, and cancelled in onDestroy.
     */
    MyCount myCount = new MyCount(60000, 1000);
    /**
     * Set from the send-code response when the server reports success.
     */
    String verificationCode;
    private String message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        ButterKnife.bind(this);
        titleName.setText("实名认证");

        // The span is built over the text that the layout put in xieyiTv.
        mXieYiContent = xieyiTv.getText().toString();
        SpannableString spannableString = new SpannableString(mXieYiContent);

        // 点击事件对应的字符串起始 位置
        int startIndex = 7;
        int endIndex = 17;
        // Characters 7 up to 17 of that text become the clickable span. If the agreement wording
        // changes, these offsets must follow, or the span covers the wrong characters or runs past
        // the end.
        CommonUtil.clickSpanUtils(this, startIndex, endIndex, 6, spannableString);
        xieyiTv.setText(spannableString);
        // A transparent highlight stops the tapped link from flashing a background colour.
        xieyiTv.setHighlightColor(Color.TRANSPARENT);   //背景设全透明
        // LinkMovementMethod is what lets ClickableSpans in a TextView receive taps.
        xieyiTv.setMovementMethod(LinkMovementMethod.getInstance());

        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // Defaults to an empty string if no phone was stored; the masking in onViewClicked needs
        // at least 11 characters.
        user_phone = user_data.getString("user_phone", "");

        // Tapping the row toggles acceptance. Checked sets the confirm drawable and makes the
        // start button clickable; unchecked restores the cancel drawable and blocks it.
        llCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!choose) {
                    startRealNameAuth.setBackground(getResources().getDrawable(R.drawable.dialog_btn_confirm));
                    startRealNameAuth.setClickable(true);
                    checkXieyi.setChecked(true);
                    choose = true;
                } else {
                    startRealNameAuth.setBackground(getResources().getDrawable(R.drawable.dialog_btn_cancle));
                    startRealNameAuth.setClickable(false);
                    checkXieyi.setChecked(false);
                    choose = false;

                }
            }
        });

    }



    @Override
    protected void onDestroy() {
        // The timer is stopped before teardown so no further tick writes to tvSendSms after the
        // screen is gone.
        myCount.cancel();
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.startRealNameAuth, R.id.tv_send_sms, R.id.tv_quxiao, R.id.tv_queren})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.startRealNameAuth:
                // The checkbox is checked again here as well, in addition to the start button's
                // clickable state.
                if (!checkXieyi.isChecked()) {
                    Toast.makeText(this, "请同意实名认证服务协议，并开始实名认证", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Keeps the first three and last four digits, e.g. "12345678901" becomes
                // "123****8901". A phone shorter than 11 characters makes substring throw
                // StringIndexOutOfBoundsException.
                String phonePre = user_phone.substring(0, 3);
                String phoneLast = user_phone.substring(7, 11);
                tvPhone.setText("请输入" + phonePre + "****" + phoneLast + "收到的短信验证码");
                // Opening the panel sends nothing; the user must tap tv_send_sms to request a
                // code.
                llRealnameTip.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_send_sms:
                getSms();
                break;

            case R.id.tv_quxiao:
                // Cancelling only hides the panel; a running countdown keeps going and still
                // blocks resending.
                llRealnameTip.setVisibility(View.GONE);
                break;
            case R.id.tv_queren:
                VeritySms();
                break;

        }
    }

    /**
     * 发送短信验证码
     */
    private void getSms() {
        // Asks the server to text a code to the stored phone. The request carries no tag, so
        // onDestroy does not cancel it.
        OkGo.<String>post(Urls.secondAccountAuthNameSendCode)
                .params("phone", user_phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        final String message = (String) map.get("message");
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The countdown starts only after the server accepts the send,
                                    // so a failed send leaves tv_send_sms usable straight away.
                                    myCount.start();
                                    verificationCode = (String) map.get("verificationCode");
                                    Toast.makeText(RealNameAuthActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RealNameAuthActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(RealNameAuthActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * 对验证码进行校验
     */

    private void VeritySms() {

        final String theSms = etSmsInput.getText().toString();
        // An empty entry is rejected locally with a toast, without any network call.
        if (TextUtils.isEmpty(theSms) || theSms == null) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The server checks the typed code against the phone number; the result decides whether
        // the next screen opens.
        OkGo.<String>post(Urls.secondaccountSmsVerity)
                .params("phone", user_phone)
                .params("smsCode", theSms)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        final String message = (String) map.get("message");
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    llRealnameTip.setVisibility(View.GONE);
                                    // The "fromAuthName" extra makes the submit button on
                                    // AuthRealNameActivity run AuthNameUpLoad, and finish removes
                                    // this screen from the back stack.
                                    startActivity(new Intent(RealNameAuthActivity.this, AuthRealNameActivity.class).putExtra("from","fromAuthName"));
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAG--RealName--验证", "run: ");
                                    Toast.makeText(RealNameAuthActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(RealNameAuthActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
    /**
     * An inner class, so its callbacks can reach tvSendSms on the enclosing activity.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the resend text unclickable and shows whole seconds left by integer
            // division, e.g. 42500 ms left shows "42s后重新获取".
            tvSendSms.setClickable(false);
            tvSendSms.setText(millisUntilFinished / 1000 + "s后重新获取");
        }

        @Override
        public void onFinish() {
            // After the full 60 seconds, the resend text becomes clickable again and reads as a
            // retry prompt.
            tvSendSms.setClickable(true);
            tvSendSms.setText("重新获取");
        }

    }

}
