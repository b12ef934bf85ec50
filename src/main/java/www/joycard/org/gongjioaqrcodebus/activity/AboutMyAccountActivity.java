/*
 * Shows the signed-in user's balance, bonus money, deposit and real-name status, and refreshes
 * them from the server each time the screen resumes. onCreate reads the session, phone number and
 * key from SharedPreferences and shows the cached balance at once. onResume then starts two OkGo
 * POST requests. The balance reply is decrypted, parsed into the activity's fields and handed to
 * mHandler as a GETBALANCE message, which stores the values in USER_DATA before drawing them. The
 * real-name reply sets the flag view and caches a state in the isRealName preferences, so once the
 * user is confirmed, later resumes skip that request.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class AboutMyAccountActivity extends BaseActivity {
    @BindView(R.id.tv_my_balance)
    TextView tvMyBalance;
    @BindView(R.id.tv_my_givemoney)
    TextView tvMyGivemoney;
    @BindView(R.id.tv_deposit)
    TextView tvDeposit;
    @BindView(R.id.tv_deposit_yuan)
    TextView tvDepositYuan;
    @BindView(R.id.tv_realname_flag)
    TextView tvRealnameFlag;
    @BindView(R.id.tv_cardno_new)
    TextView tvCardnoNew;
    private SharedPreferences user_data;
    //余额
    private double amount;
    //押金
    private double deposit;

    /**
     * Deposit plus balance, computed on each successful fetch and only written to the log here.
     */
    private double money;

    /**
     * Message code for a successful balance fetch; ERROR and the literal 100001 are the other
     * codes mHandler acts on.
     */
    private int GETBALANCE = 1212;

    private SharedPreferences isRealNameSp;


    /**
     * Key from the EncryptString preferences; getUserBalance uses it both to encrypt the request
     * JSON and to decrypt the reply content.
     */
    private String encryptString;

    /**
     * Read once in onCreate; an empty phone makes getUserIsAuthName return early, and an empty
     * session makes getUserBalance return early.
     */
    private String user_phone;

    private String user_session;

    /**
     * The server's is_pay value, stored unchanged under user_ispayyajin.
     */
    private String is_pay;

    private double give_money;
    private String give_money_string;
    /**
     * Message code for a failed request or a reply that could not be parsed.
     */
    private int ERROR = 1233;


    /**
     * Created on the UI thread with the no-argument constructor, so it uses the main looper; the
     * balance callbacks post codes here, and view and preference updates for the balance happen in
     * one place.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == GETBALANCE) {


                // Values go into USER_DATA first and the views then read them back, so the screen
                // shows exactly the stored strings.
                SharedPreferences.Editor spUserData = user_data.edit();
                // Concatenating with "" gives Java's double text, e.g. 12.5 becomes "12.5", which
                // CommonUtil.formatnum then formats for display.
                spUserData.putString("user_balance", amount + "");

                spUserData.putString("user_yajin", deposit + "");

                spUserData.putString("user_ispayyajin", is_pay);

                spUserData.putString("give_money", give_money + "");

                Log.i("fragment", "handleMessage: give_money" + give_money);

                // commit writes synchronously, so the getString calls just below already see the
                // new values.
                spUserData.commit();


                tvMyBalance.setText(CommonUtil.formatnum(user_data.getString("user_balance", "")) + "");
                tvMyGivemoney.setText(CommonUtil.formatnum(user_data.getString("give_money", "")) + "");

                // A zero deposit is shown with plain 元; any other amount, e.g. 20.0, is shown with
                // 元（已冻结）.
                if (Double.valueOf(Double.parseDouble(user_data.getString("user_yajin", ""))) == 0) {
                    tvDeposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                    tvDepositYuan.setText("元");
                } else {
                    tvDeposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                    tvDepositYuan.setText("元（已冻结）");
                }

            }

            if (msg.what == ERROR) {

                CommonUtil.showToast(Commons.connection_error, AboutMyAccountActivity.this);
            }

            // Posted for status 1000, for an empty content and for code 0; it shows the tips toast
            // and removes every USER_DATA entry, the session included.
            if (msg.what == 100001) {
                CommonUtil.showToast(Commons.tips, AboutMyAccountActivity.this);
                user_data.edit().clear().commit();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmyaccount);

        ButterKnife.bind(this);

        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);

        getApplicationContext();
        encryptString = getSharedPreferences("EncryptString", MODE_PRIVATE).getString("encrypt", "");

        user_session = user_data.getString("user_session", "");

        user_phone = user_data.getString("user_phone", "");

        // Cached value from an earlier fetch; onResume's request replaces it when the reply
        // arrives.
        tvMyBalance.setText(CommonUtil.formatnum(user_data.getString("user_balance", "")) + "");
        tvCardnoNew.setText("卡号：" + user_data.getString("user_LOGICAL_CARD", ""));
        getApplicationContext();
        // Must be assigned here, because onResume reads it.
        isRealNameSp = getSharedPreferences("isRealName", Context.MODE_PRIVATE);


    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserBalance();
        // The cached state is "0" (unknown, also the default), "1" (confirmed) or "2" (server said
        // not verified); only "1" skips the request, so a "2" is checked again and a later
        // verification gets picked up.
        if ("0".equals(isRealNameSp.getString("isRealname", "0"))) {
            //用户是否实名认证
            getUserIsAuthName();
        } else if ("1".equals(isRealNameSp.getString("isRealname", "0"))) {
            tvRealnameFlag.setVisibility(View.VISIBLE);
        } else {
            tvRealnameFlag.setVisibility(View.GONE);
            getUserIsAuthName();
        }
    }

    private void getUserIsAuthName() {
        Log.i("okgo", "getUserIsAuthName: ");
        // With no phone the cached state is wiped, so it falls back to "0", and no request is
        // sent.
        if (TextUtils.isEmpty(user_phone)) {
            isRealNameSp.edit().clear().commit();
            return;
        }
        OkGo.<String>post(Urls.secondaccountIsAuthName)
                .params("phone", user_phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        // The untyped Gson map holds JSON strings as String, so code and message
                        // must arrive as JSON strings for these reads to work.
                        Map<String, String> map = gson.fromJson(s, Map.class);
                        String code = map.get("code");
                        String message = map.get("message");
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvRealnameFlag.setVisibility(View.VISIBLE);
                                    // "1" makes later resumes show the flag without asking the
                                    // server.
                                    isRealNameSp.edit().putString("isRealname", "1").commit();
                                }
                            });

                        } else if ("0".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvRealnameFlag.setVisibility(View.GONE);
                                    // "2" hides the flag but still leads to a new request on the
                                    // next resume.
                                    isRealNameSp.edit().putString("isRealname", "2").commit();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AboutMyAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                    // A failed request only shows the network error text; the cached state is left
                    // unchanged.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        AboutMyAccountActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AboutMyAccountActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * 获取用户的余额
     */
    private void getUserBalance() {
        Log.e("tag", "-----------vvvvvvvvvvv---------------");
        // Without a session no request is sent, a toast is shown and the cached balance stays on
        // screen.
        if (TextUtils.isEmpty(user_session)) {
            CommonUtil.showToast(Commons.tips, this);
            return;
        }
        // The body holds only USER_PHONE; it is serialized to JSON, encrypted with encryptString
        // and sent as the json form field next to the plain sbsessionid.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("USER_PHONE", user_phone);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        String testEncrpyt = CommonUtil.Encrypt(encryptString, json);
        // Tagged with the activity, so OkGo can cancel the request by that tag.
        OkGo.<Object>post(Urls.TOTALMONEYNew)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", testEncrpyt)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        try {
                            // convertSuccess below returns the raw body text, so this cast holds.
                            String json = (String) o;
                            Log.i("TUIKUAN", "onSuccess: --------------------"+json);
                            Map<String, Object> map = new HashMap<String, Object>();
                            Gson gson = new Gson();
                            map = gson.fromJson(json, Map.class);
                            // A body with no "status" text anywhere posts no message at all.
                            if (json.contains("status")) {
                                // Gson parses every JSON number in an untyped map as a Double,
                                // hence the double cast; e.g. 1001 arrives as 1001.0 and still
                                // equals 1001.
                                double status = (double) map.get("status");

                                // Only status 1001 carries an encrypted content payload. Status
                                // 1000 and an empty content post 100001, which clears the login.
                                if (1001 == status) {

                                    if (map.get("content") == null || "".equals(map.get("content"))) {
                                        mHandler.sendEmptyMessage(100001);
                                    } else {
                                        String STR = (String) map.get("content");

                                        // The content is itself encrypted JSON; once decrypted
                                        // with the same key it gives an object with code and, on
                                        // success, deposit, amount, give_money and is_pay.
                                        String str = CommonUtil.Decrypt(encryptString, STR);

                                        Log.i("TUIKUAN", "onSuccess: --------------------"+str);
                                        map = new HashMap<String, Object>();
                                        gson = new Gson();
                                        map = gson.fromJson(str, Map.class);
                                        String code = (String) map.get("code");
                                        if ("1".equals(code)) {
                                            // Each of these must be a JSON number, or the cast
                                            // throws and the catch posts ERROR; the fields are
                                            // written here and read in handleMessage, and sending
                                            // the message orders the writes before the reads.
                                            deposit = (double) map.get("deposit");
                                            amount = (double) map.get("amount");
                                            give_money = (double) map.get("give_money");
                                            give_money_string = map.get("give_money") + "";
                                            is_pay = (String) map.get("is_pay");
                                            // E.g. deposit 20.0 and amount 5.5 give 25.5.
                                            money = deposit + amount;
                                            Log.i("TUIKUAN", "onSuccess: "+CommonUtil.formatnum(money+""));
                                            mHandler.sendEmptyMessage(GETBALANCE);
                                        } else if ("0".equals(code)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast("用户信息出错，请重新登陆", AboutMyAccountActivity.this);
                                                }
                                            });
                                            mHandler.sendEmptyMessage(100001);
                                        } else {
                                            // Any other code shows the server's message and leaves
                                            // the stored balance unchanged.
                                            String message = (String) map.get("message");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast(message, AboutMyAccountActivity.this);
                                                }
                                            });

                                        }
                                    }
                                }
                                if (1000 == status) {
                                    mHandler.sendEmptyMessage(100001);
                                }
                            }
                        } catch (Exception e) {
                            // Any cast or parse failure above ends here and reaches the user as
                            // the connection error toast via ERROR.
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(ERROR);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.e("tag", "e:" + e.getMessage());
                        // Network failures share the same ERROR message as parse failures.
                        mHandler.sendEmptyMessage(ERROR);
                    }

                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        // Returns the whole response body as text; onSuccess receives this object.
                        return response.body().string();
                    }
                });
    }


    /**
     * The back view closes the screen; the binding class routes its clicks here.
     */
    @OnClick(R.id.about_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.about_back:
                finish();
                break;
        }
    }


}
