/*
 * Lets the user top up the second account. It shows the current balance and gift amount, takes a
 * preset of 20, 50 or 100 or a typed amount, and opens SAChargeInfoActivity with the chosen sum.
 * On create it reads the session, phone, cached balance and encryption key from shared
 * preferences, shows the cached balance and asks the server whether this is a first top-up;
 * onResume then fetches the live balance. Both requests send the phone number as Gson JSON
 * encrypted with the stored key and decrypt the content of a status 1001 reply. Network results go
 * through mHandler, and the isFirst flag from the first-top-up reply decides whether a 20 minimum
 * applies.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class SecondAccountRechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView button_20;
    private TextView button_50;
    private TextView button_100;
    private ImageView iv_paytypechoose_card;
    private TextView gift_money;
    private TextView credit_fee;
    private TextView zhanghu;
    private ImageView wodezhanghu;
    private LinearLayout chongzhi_input;
    private EditText input_money;
    private TextView choose_money;
    private LinearLayout chongzhi_paytype_card;
    private Button chongzhi;
    private String user_phone;
    private SharedPreferences user_data;
    private SharedPreferences mRefund_info;
    private TextView credit_fee_yuan;
    private double money;
    private double amount;
    private double give_money;
    private String give_money_string;
    private String balance;
    private String encryptString;
    private boolean isFirst;
    /**
     * These are message codes for mHandler. The literal 100001 is also used, for a status 1000
     * reply or an empty content, and it clears the stored user data.
     */
    private static final int ERROR = 1020;
    private static final int FistCharge = 1220;
    private static final int NoFistCharge = 1221;
    private static final int GETBALANCE = 1330;
    private static final int rechargeSuccess = 1420;
    private static final int rechargeFailed = 1430;
    /**
     * The third-party balance passed in by the caller under the extra key balence.
     * toOrderInfoCharge parses it as the upper limit of a top-up.
     */
    private String threeBankYuE;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error, SecondAccountRechargeActivity.this);
                    break;
                case GETBALANCE:
                    // balance and give_money_string hold Double text such as 35.5 and 2.0 set by
                    // getUserBalance. Both pass through CommonUtil.formatnum before display.
                    zhanghu.setText(CommonUtil.formatnum(balance) + "");
                    gift_money.setText(CommonUtil.formatnum(give_money_string) + "");
                    //存余额
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.putString("user_balance", balance);
                    editor.commit();
                    break;
                case rechargeSuccess:
                    Toast.makeText(SecondAccountRechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                    // Both recharge outcomes refetch the balance so the shown amount follows the
                    // server.
                    getUserBalance();
                    break;
                case rechargeFailed:
                    Toast.makeText(SecondAccountRechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                    getUserBalance();
                    break;
                case 100001:
                    CommonUtil.showToast(Commons.tips, SecondAccountRechargeActivity.this);
                    // Clears every entry in USER_DATA, including the stored session and balance.
                    SharedPreferences.Editor del = user_data.edit();
                    del.clear();
                    del.commit();
                    break;
                // FistCharge shows a fee of 0.00; NoFistCharge shows a fee of 10.00 with the
                // frozen label.
                case FistCharge:
                    credit_fee.setText("0.00");
                    credit_fee_yuan.setText("元" + "");
                    break;
                case NoFistCharge:
                    credit_fee.setText("10" + ".00");
                    credit_fee_yuan.setText("元(" + "已冻结)");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_recharge);
        // user_data must be loaded before the session, phone and cached balance are read from it,
        // and before any handler message writes to it.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        balance = user_data.getString("user_balance", "");
        mRefund_info = getSharedPreferences("Refund_info", Context.MODE_PRIVATE);
        SharedPreferences encryptStringSP = getSharedPreferences("EncryptString", MODE_PRIVATE);
        // The key given to CommonUtil.Encrypt and Decrypt for each request and reply on this
        // screen; a missing entry yields an empty string.
        encryptString = encryptStringSP.getString("encrypt", "");
        Log.i("okgo", "onCreate");
        // Only warns here. isFirstRecharge repeats the check and opens LoginActivity, and
        // getUserBalance skips its request.
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆状态已过期，请重新登陆", this);
        }
        isFirst = false;//默认不是首次
        // Views must be looked up before the cached balance is shown and listeners are attached,
        // because both use the fields it fills.
        initView();//布局初始化
        //给界面赋值，之后数据通过getUserBalance获取
        zhanghu.setText(CommonUtil.formatnum(balance));
        intListener();//所有点击进入的主要方法
        // Read once here and parsed only when the recharge button is pressed, so a new value needs
        // a new start of this activity.
        threeBankYuE = getIntent().getStringExtra("balence");//获取三方余额
        // Runs after initView so the handler's fee messages find credit_fee and credit_fee_yuan
        // already set.
        isFirstRecharge();//用于判断是不是第一次充值来判断是否返回10元
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, including the first start and coming back from
        // SAChargeInfoActivity, so the balance is refetched each time.
        getUserBalance();
    }

    private void getUserBalance() {
        // Without a session no request is sent, and zhanghu keeps the cached balance set in
        // onCreate.
        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, this);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);   //用户手机号
        String JsonString = new Gson().toJson(map);
        // The JSON body, such as {"USER_PHONE":<phone>}, is encrypted with the stored key and sent
        // as the json form field next to the session id.
        String finalRequest = CommonUtil.Encrypt(encryptString, JsonString);  //加密字符串

        OkGo.<String>post(Urls.TOTALMONEYNew)//
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", finalRequest)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public void onSuccess(Object o, Call call, okhttp3.Response response) {
                        try {
                            String responseBody = response.body().string();
                            Log.i("TUIKUAN", "onSuccess: --------------------" + responseBody);
                            Map<String, Object> map = new HashMap<>();
                            // Gson parses into a Map whose numbers become Double, so status 1001
                            // arrives as 1001.0 and is compared as a double.
                            map = new Gson().fromJson(responseBody, Map.class);
                            double status = (Double) map.get("status");
                            if (1001 == status) {
                                // A 1001 reply with missing or empty content is handled like
                                // status 1000: the stored user data is cleared.
                                if (map.get("content") != null && !"".equals(map.get("content"))) {
                                    String content = (String) map.get("content");
                                    String Json = CommonUtil.Decrypt(encryptString, content);
                                    Log.i("TUIKUAN", "onSuccess: --------------------" + Json);
                                    Map<String, Object> map1 = new HashMap<>();
                                    map1 = new Gson().fromJson(Json, Map.class);
                                    // Reply fields are cast to Double as Gson gives them. For
                                    // deposit 10.0 and amount 35.5, money becomes 45.5 while
                                    // balance is the text 35.5, so the shown balance leaves out
                                    // the deposit.
                                    if ("1".equals((String) map1.get("code"))) {
                                        money = (double) map1.get("deposit") + (double) map1.get("amount");
                                        amount = (double) map1.get("amount");
                                        give_money = (double) map1.get("give_money");
                                        give_money_string = (double) map1.get("give_money") + "" ;
                                        balance = (double) map1.get("amount") + "";
                                        Log.i("TUIKUAN", "onSuccess: " + CommonUtil.formatnum(money + ""));
                                        // The handler applies the new values to the views and
                                        // stores balance in the preferences.
                                        mHandler.sendEmptyMessage(GETBALANCE);
                                    } else {
                                        final String message = (String) map1.get("message");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtil.showToast(message, SecondAccountRechargeActivity.this);
                                            }
                                        });
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(100001);
                                }
                            }
                            if (1000 == status) {
                                mHandler.sendEmptyMessage(100001);
                            }
                        } catch (IOException e) {
                            // Thrown by string() if the body can't be read. It is only logged, so
                            // the views keep their previous values.
                            e.printStackTrace();
                        }
                    }

                    // request(Long.MAX_VALUE) loads the whole body into the source's buffer before
                    // conversion returns.
                    @Override
                    public Object convertSuccess(okhttp3.Response response) throws Exception {
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        // A network or HTTP failure shows the generic connection error toast, and
                        // the cached balance stays on screen.
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });
    }


    @Override
    public void initView() {
        wodezhanghu = (ImageView) findViewById(R.id.wodezhanghu);
        input_money = (EditText) findViewById(R.id.et_input_money);
        button_20 = (TextView) findViewById(R.id.tv_button_20);
        button_50 = (TextView) findViewById(R.id.tv_button_50);
        button_100 = (TextView) findViewById(R.id.tv_button_100);
        choose_money = (TextView) findViewById(R.id.tv_choose_money);
        chongzhi_input = (LinearLayout) findViewById(R.id.ll_chongzhi_input);
        chongzhi_paytype_card = (LinearLayout) findViewById(R.id.ll_paytype_card);
        iv_paytypechoose_card = (ImageView) findViewById(R.id.iv_paytypechoose_card);
        gift_money = (TextView) findViewById(R.id.tv_gift_money);
        credit_fee = (TextView) findViewById(R.id.tv_credit_fee);
        credit_fee_yuan = (TextView) findViewById(R.id.tv_credit_fee_yuan);
        zhanghu = (TextView) findViewById(R.id.zhanghu);
        chongzhi = (Button) findViewById(R.id.btn_chongzhi);
    }

    /**
     * Every tappable control, the recharge button included, goes to this activity's onClick.
     */
    private void intListener() {
        wodezhanghu.setOnClickListener(this);
        button_20.setOnClickListener(this);
        button_50.setOnClickListener(this);
        button_100.setOnClickListener(this);
        chongzhi_input.setOnClickListener(this);
        chongzhi_paytype_card.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Selection state lives in view visibility. A preset shows choose_money with its value and
        // hides input_money, and the custom row does the reverse; toOrderInfoCharge reads
        // whichever one is visible.
        switch (v.getId()) {
            case R.id.wodezhanghu:
                finish();
                break;
            case R.id.tv_button_20:
                // The chosen preset gets the chongzhikaung background and white text. The other
                // two get chongzhikaung1 and chongzhi_textcolor.
                button_20.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung));
                button_50.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_100.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_20.setTextColor(getResources().getColor(R.color.white));
                button_50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                choose_money.setText("20");
                choose_money.setVisibility(View.VISIBLE);
                input_money.setVisibility(View.GONE);
                break;
            case R.id.tv_button_50:
                button_20.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_50.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung));
                button_100.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_50.setTextColor(getResources().getColor(R.color.white));
                button_100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                choose_money.setText("50");
                choose_money.setVisibility(View.VISIBLE);
                input_money.setVisibility(View.GONE);
                break;
            case R.id.tv_button_100:
                button_20.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_50.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_100.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung));
                button_20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_100.setTextColor(getResources().getColor(R.color.white));
                choose_money.setText("100");
                choose_money.setVisibility(View.VISIBLE);
                input_money.setVisibility(View.GONE);
                break;
            case R.id.ll_chongzhi_input:
                button_20.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_50.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_100.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                // Clears any earlier typed amount and deselects all presets, so only the newly
                // typed value can be submitted.
                input_money.setText("");
                choose_money.setVisibility(View.GONE);
                input_money.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_chongzhi:
                toOrderInfoCharge();
                break;
        }
    }

    /**
     * 校验充值金额后进入充值订单页
     */
    private void toOrderInfoCharge() {
        String recharge;
        // Takes the preset value if one is shown, and otherwise the typed text.
        if (choose_money.getVisibility() == View.VISIBLE) {
            recharge = choose_money.getText().toString();
        } else {
            recharge = input_money.getText().toString();
        }
        // Rejects empty text, text that is not a number such as ".", and any value equal to zero,
        // such as "0" or "0.00".
        if (TextUtils.isEmpty(recharge) || (0 == parseAmount(recharge))) {
            CommonUtil.showToast("请输入充值金额", this);
        } else {
            // Strips one leading zero per pass while i stays below the shrinking length. For
            // example, 020 becomes 20 on the first pass, and 007 becomes 07 and then 7.
            for (int i = 0; i < recharge.length(); i++) {
                if (recharge.startsWith("0")) {
                    Log.i("充值--------", "recharge: " + recharge);
                    recharge = recharge.substring(1);
                    Log.i("充值--------", "recharge: " + recharge);
                }
            }
            // When isFirst is true the amount must be at least 20: 15 is refused, and 20 goes on
            // to the balance check.
            if (isFirst) {
                if (Double.parseDouble(recharge) < 20) {
                    CommonUtil.showToast("首次充值充值金额需要大于等于20元", this);
                } else {
                    double threeYuE = Double.parseDouble(threeBankYuE);
                    // The amount may not exceed the third-party balance: 50 against 30.00 is
                    // refused, and 30 against 30.00 is allowed.
                    if (Double.parseDouble(recharge) > threeYuE) {
                        Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
                    } else {
                        // The amount is passed on as the zero-stripped text under inputMoney, not
                        // as a number.
                        startActivity(new Intent(SecondAccountRechargeActivity.this, SAChargeInfoActivity.class).putExtra("inputMoney", recharge));
                    }
                }
            } else {
                double threeYuE = Double.parseDouble(threeBankYuE);
                if (Double.parseDouble(recharge) > threeYuE) {
                    Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(SecondAccountRechargeActivity.this, SAChargeInfoActivity.class).putExtra("inputMoney", recharge));
                }
            }
        }
    }

    /**
     * Returns 0 for text that is not a number, so the caller's zero check rejects it together with
     * real zeros.
     */
    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 首次充值10元逻辑判断
     */
    private void isFirstRecharge() {
        // Unlike getUserBalance, an empty session here also opens LoginActivity. isFirst stays
        // false, as set in onCreate.
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆状态已过期，请重新登陆", this);
            startActivity(new Intent(SecondAccountRechargeActivity.this, LoginActivity.class));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);   //手机号
        String JsonString = new Gson().toJson(map);
        String finalRequest = CommonUtil.Encrypt(encryptString, JsonString);  //加密字符串

        OkGo.<String>post(Urls.isFirstRecharge)//
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", finalRequest)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        Log.e("tag", ".............." + s);
                        Map<String, Object> map = new HashMap<>();
                        map = new Gson().fromJson(s, Map.class);
                        // Gson gives the status as a Double. Only 1001 with non-empty content
                        // changes isFirst; any other reply leaves it and the fee views as they
                        // were.
                        double status = (double) map.get("status");
                        if (1001 == status) {
                            String content = (String) map.get("content");
                            if (!TextUtils.isEmpty(content)) {
                                String Json = CommonUtil.Decrypt(encryptString, content);
                                Log.e("tag", "onSuccess: --------------------" + Json);
                                Map<String, Object> map1 = new HashMap<>();
                                map1 = new Gson().fromJson(Json, Map.class);
                                String code = (String) map1.get("code");
                                // Code 0 means a first top-up: isFirst turns on the 20 minimum and
                                // the fee shows 0.00. Any other code shows the 10.00 frozen fee.
                                if ("0".equals(code)) {
                                    isFirst = true;
                                    mHandler.sendEmptyMessage(FistCharge);
                                } else {
                                    isFirst = false;
                                    mHandler.sendEmptyMessage(NoFistCharge);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        // Shows a toast only. isFirst stays false, so the 20 minimum is not
                        // enforced.
                        CommonUtil.showToast("网络连接失败请检查网络连接,或稍后重试", SecondAccountRechargeActivity.this);
                    }
                });

    }
}
