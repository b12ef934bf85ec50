/*
 * Shows a top-up amount passed in by the launching Intent and, once the user opens the password
 * panel and submits a password, posts the card, amount and password to the recharge endpoint.
 * Every click goes through onViewClicked. A non-empty password that passes the fast-click check
 * hides the panel, shows the progress layout and calls recharge. A "1" code opens the success
 * screen with the same amount and closes this one. Any other code clears the password and toasts
 * the server message, and a network failure toasts a generic error.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 二类户转账
 */
public class SAChargeInfoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.chargeType)
    TextView chargeType;
    @BindView(R.id.payType)
    TextView payType;
    @BindView(R.id.toPay)
    TextView toPay;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;
    @BindView(R.id.tvJInE)
    TextView tvJInE;
    @BindView(R.id.editPwd)
    EditText editPwd;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.ll_FuKuanPwd_tip)
    LinearLayout llFuKuanPwdTip;


    /**
     * Holds the amount text exactly as received in the "inputMoney" extra; it is displayed, sent
     * as "amount" and forwarded as "money" without ever being parsed. A missing extra leaves it
     * null, which the concatenation in onCreate shows as "null 元".
     */
    private String inputMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sa_charge_info);
        ButterKnife.bind(this);
        tvTitle.setText("付款详情");

        Intent intent = getIntent();
        inputMoney = intent.getStringExtra("inputMoney");
        tvJInE.setText(inputMoney + " 元");
    }

    /**
     * toPay only reveals the password panel; a request can start only from btnSubmit.
     */
    @OnClick({R.id.iv_back, R.id.toPay, R.id.btnCancel, R.id.btnSubmit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.toPay:
                llFuKuanPwdTip.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCancel:
                llFuKuanPwdTip.setVisibility(View.GONE);
                break;
            case R.id.btnSubmit:
                String pwd = editPwd.getText().toString();
                // Empty input stops here with a toast and leaves the panel open, so nothing is
                // sent.
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //防止网络访问两次弹出错误提示
                if (!CommonUtil.isFastClick()) {
                    // Hiding the panel before the call means btnSubmit cannot be tapped again
                    // while this request is running, because a GONE view receives no clicks.
                    llFuKuanPwdTip.setVisibility(View.GONE);
                    llLoadprogress.setVisibility(View.VISIBLE);
                    recharge(pwd);
                }
                break;
        }
    }

    /**
     * 二类户充值
     *
     * @param pwd
     */
    private void recharge(String pwd) {
        Log.i("充值--------", "recharge: " + inputMoney);
        // The request is tagged with this activity so OkGo can cancel it by tag; the account is
        // identified by user_logical_card from the base activity.
        OkGo.<String>post(Urls.secondaccountRechage)
                .tag(this)
                .params("card", user_logical_card)
                .params("amount", inputMoney)
                .params("passWord", pwd)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        // Gson turns the body into a plain Map, and code and message are cast to
                        // String, so the server is expected to send both as JSON strings.
                        Map data = new Gson().fromJson(s, Map.class);
                        String code = (String) data.get("code");
                        final String message = (String) data.get("message");
                        // Only the exact string "1" counts as success; any other value, including
                        // a missing code, takes the failure branch.
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(SAChargeInfoActivity.this, SecondAccountChargeSuccessActivity.class).putExtra("money", inputMoney));
                                    finish();
                                }
                            });

                        } else {
                            // Clearing the field makes the user type the password again before the
                            // next submit.
                            editPwd.setText("");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SAChargeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        Toast.makeText(SAChargeInfoActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
