/*
 * Shows the account balance, bonus amount and deposit from the user_data preferences and keeps
 * them current. onCreate binds the three views and paints the cached values through showCached.
 * Each onResume then calls getUserBalance, which posts the encrypted phone number with the session
 * id, writes the returned figures back into user_data and calls showCached again. The preferences
 * are the one store that both the first paint and the refresh read from.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

/**
 * 我的钱包：账户余额、赠送金额和押金。The cached values are shown first and refreshed from
 * Urls.TOTALMONEYNew on every resume, the same request AboutMyAccountActivity makes.
 */
public class MyWalletActivity extends BaseActivity {
    private TextView tvBalance;
    private TextView tvGiveMoney;
    private TextView tvDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        tvBalance = (TextView) findViewById(R.id.tv_wallet_balance);
        tvGiveMoney = (TextView) findViewById(R.id.tv_wallet_givemoney);
        tvDeposit = (TextView) findViewById(R.id.tv_wallet_deposit);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Painting the cached figures first fills the screen before the network answer arrives, or
        // when no answer comes.
        showCached();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate brings the figures up to date each time the
        // screen comes back to the front.
        getUserBalance();
    }

    private void showCached() {
        // Missing keys fall back to "0" before formatting, so a first launch formats a zero amount
        // instead of showing empty text.
        tvBalance.setText(CommonUtil.formatnum(user_data.getString("user_balance", "0")));
        tvGiveMoney.setText(CommonUtil.formatnum(user_data.getString("give_money", "0")));
        // A deposit other than 0 is frozen until the refund.
        String deposit = CommonUtil.formatnum(user_data.getString("user_yajin", "0"));
        // The suffix is chosen on the formatted text. A deposit formatted as "0.00" shows "0.00元",
        // and any other value, such as "50.00", shows "50.00元（已冻结）".
        tvDeposit.setText(deposit + ("0.00".equals(deposit) ? "元" : "元（已冻结）"));
    }

    /**
     * The request json is {"USER_PHONE": phone} encrypted with the stored key. Status 1001 carries
     * the encrypted content, whose code "1" brings amount, give_money and deposit as numbers; status 1000
     * means the login has expired.
     */
    private void getUserBalance() {
        // Without a session no request is sent, and the same tip as status 1000 is shown instead.
        if (TextUtils.isEmpty(user_session)) {
            CommonUtil.showToast(Commons.tips, this);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("USER_PHONE", user_phone);
        OkGo.<String>post(Urls.TOTALMONEYNew)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", CommonUtil.Encrypt(encryptString, new Gson().toJson(params)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Gson reads an untyped JSON object into a Map whose numbers are Doubles,
                        // which is why status is tested with instanceof Double before it is
                        // compared with 1000 or 1001.
                        Map map = new Gson().fromJson(s, Map.class);
                        Object status = map.get("status");
                        if (status instanceof Double && (Double) status == 1000) {
                            CommonUtil.showToast(Commons.tips, MyWalletActivity.this);
                            return;
                        }
                        // A reply without status 1001 and a non-empty content string is dropped
                        // without a message, leaving the cached figures on screen.
                        if (!(status instanceof Double && (Double) status == 1001) || TextUtils.isEmpty((String) map.get("content"))) {
                            return;
                        }
                        Map content = new Gson().fromJson(CommonUtil.Decrypt(encryptString, (String) map.get("content")), Map.class);
                        if ("1".equals(content.get("code"))) {
                            SharedPreferences.Editor editor = user_data.edit();
                            // The parsed numbers are stored by string concatenation. A JSON 12 is
                            // saved as "12.0" and a missing field as "null", and showCached then
                            // formats whatever text is stored.
                            editor.putString("user_balance", content.get("amount") + "");
                            editor.putString("give_money", content.get("give_money") + "");
                            editor.putString("user_yajin", content.get("deposit") + "");
                            editor.commit();
                            // The preferences are written before repainting, so the screen shows
                            // exactly what was stored.
                            showCached();
                        } else {
                            CommonUtil.showToast(String.valueOf(content.get("message")), MyWalletActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request only shows the connection-error toast; the figures
                        // already shown stay.
                        CommonUtil.showToast(Commons.connection_error, MyWalletActivity.this);
                    }
                });
    }
}
