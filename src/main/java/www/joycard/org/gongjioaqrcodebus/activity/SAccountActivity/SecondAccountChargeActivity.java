/*
 * Lets the user move money into ("Ru") or out of ("Chu") a second-class account through a bound
 * bank card. onCreate reads the direction and the card balance from static fields of
 * SecondAccountBackCardInfoActivity, and the card from intent extras. It then sets the texts for
 * that direction. The submit click checks the typed amount and passes it to getZhuanChuOrRu, which
 * posts it to the matching endpoint. On success it opens SecondAccountChargeSuccessActivity and
 * finishes. A card picked in SAccountChooseKaiHuBankActivity comes back through onActivityResult
 * and replaces the card used by later submits.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

//银行账户 账户转入 账户转出
public class SecondAccountChargeActivity extends BaseActivity {

    public static final String TAG = "SecondAccountCharge";
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.tvCard)//银行卡名加卡号后四位
    TextView tvCard;
    @BindView(R.id.tvHint)//提示
    TextView tvHint;
    @BindView(R.id.TvMoneyRuOrChu)
    TextView TvMoneyRuOrChu;
    @BindView(R.id.EDzhuanRuChange)//输入金额
    EditText EDzhuanRuChange;
    @BindView(R.id.llZhuanRu)
    LinearLayout llZhuanRu;
    @BindView(R.id.submitZhuanRu)
    Button submitZhuanRu;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;
    @BindView(R.id.TvMoneyAllHint)
    TextView TvMoneyAllHint;
    @BindView(R.id.TvMoneyAll)
    TextView TvMoneyAll;//账户余额
    @BindView(R.id.btnAllZhuanChu)
    Button btnAllZhuanChu;
    @BindView(R.id.llYuEZhuanChu)
    LinearLayout llYuEZhuanChu;
    @BindView(R.id.rlZhuanChu)
    RelativeLayout rlZhuanChu;
    @BindView(R.id.rlZhuan)
    RelativeLayout rlZhuan;
    @BindView(R.id.llCard)
    LinearLayout llCard;
    /**
     * Holds "Ru" or "Chu". It picks the labels in onCreate, the checks in onViewClicked and the
     * URL in getZhuanChuOrRu; any other value leaves the default layout texts and makes submit do
     * nothing.
     */
    private String fromRuOrChu;
    /**
     * Balance kept as text. It is shown for transfer out, copied into the input by the all-out
     * button, and parsed only when checking a transfer out.
     */
    private String CardYuE;
    /**
     * Full card number, sent as the "bankCard" request parameter; only its last four characters
     * are shown.
     */
    private String bankCard;
    private String bankCardName;
    /**
     * Last parsed amount. The success callback reads it again to build the "money" extra, so it
     * must not change while a request is pending.
     */
    double vMoney;
    double vMoneyCardYuE;
    /**
     * Request code for the card picker; onActivityResult accepts a result only with this code.
     */
    public static final int REQUEST_CODE = 1203;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_charge);
        ButterKnife.bind(this);
        // These static values must be set before this screen starts, because they are read once
        // here and never refreshed.
        fromRuOrChu = SecondAccountBackCardInfoActivity.FromRuOrChu;
        CardYuE = SecondAccountBackCardInfoActivity.ThreeCardYuE;
        if (fromRuOrChu.equals("Ru")) {
            titleName.setText("转入");
            tvHint.setText("仅支持从绑定卡中转入");
            TvMoneyRuOrChu.setText("转入金额");
            submitZhuanRu.setText("确定转入");

        } else if (fromRuOrChu.equals("Chu")) {
            titleName.setText("转出");
            tvHint.setText("仅支持转出到绑定卡中");
            TvMoneyRuOrChu.setText("转出金额");
            submitZhuanRu.setText("确定转出");
            // Only transfer out shows the balance row with the all-out button.
            rlZhuanChu.setVisibility(View.VISIBLE);
            TvMoneyAll.setText(CardYuE + "元 ,");
        }
        Log.i(TAG, "onCreate: " + fromRuOrChu + ";卡余额=" + CardYuE);
        bankCard = getIntent().getStringExtra("bankCard");
        bankCardName = getIntent().getStringExtra("bankCardName");
        // Shows the card as name plus last four digits, e.g. "6222020200001234" has length 16,
        // substring(12, 16) gives "1234", shown as "Name(1234)".
        int length = bankCard.length();
        tvCard.setText(bankCardName + "(" + bankCard.substring(length - 4, length) + ")");
        //禁止复制粘贴
        disableCopyAndPaste(EDzhuanRuChange);
    }

    @OnClick({R.id.back, R.id.btnAllZhuanChu, R.id.submitZhuanRu, R.id.llCard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnAllZhuanChu://全部转出
                // Puts the balance text into the field unchanged, so submit parses exactly the
                // stored balance.
                EDzhuanRuChange.setText("" + CardYuE);
                break;
            case R.id.llCard:
                // Opens the card picker with the "from" extra; the chosen card arrives in
                // onActivityResult.
                startActivityForResult(new Intent(this, SAccountChooseKaiHuBankActivity.class).putExtra("from", "转入转出"), REQUEST_CODE);
                break;
            case R.id.submitZhuanRu:
                String moneyStr = EDzhuanRuChange.getText().toString();
                if (TextUtils.isEmpty(moneyStr)) {
                    CommonUtil.showToast("请输入金额", this);
                    return;
                } else {
                    try {
                        // Text that is not a number, such as "." or "1.2.3", throws here and gets
                        // the same prompt as empty input.
                        vMoney = Double.parseDouble(moneyStr);
                    } catch (NumberFormatException e) {
                        CommonUtil.showToast("请输入金额", this);
                        return;
                    }
                    Log.i(TAG, "onViewClicked: " + vMoney);
                    // Input such as "0" or "0.00" parses to 0.0 and is stopped here before any
                    // request.
                    if (vMoney == 0) {
                        CommonUtil.showToast("金额要大于0元", this);
                        return;
                    } else {
                        if (fromRuOrChu.equals("Chu")) {
                            // Transfer out must not exceed the balance, e.g. balance "30" gives
                            // 30.0, and an input of 50 is stopped with the low-balance toast.
                            vMoneyCardYuE = Double.parseDouble(CardYuE);
                            if (vMoneyCardYuE < vMoney) {
                                Toast.makeText(this, "当前卡可转余额不足", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The progress overlay is shown before the call and hidden again in
                            // onSuccess or onError.
                            llLoadprogress.setVisibility(View.VISIBLE);
                            // Only the log multiplies by 100 (12.5 logs 1250.0); the request
                            // itself sends the amount as typed.
                            Log.i(TAG, "转出: " + vMoney * 100);
                            getZhuanChuOrRu(vMoney);
                        } else if (fromRuOrChu.equals("Ru")) {
                            llLoadprogress.setVisibility(View.VISIBLE);
                            Log.i(TAG, "转入: " + vMoney * 100);
                            getZhuanChuOrRu(vMoney);
                        }
                    }
                }
                break;
        }
    }

    //二类账户转入转出;
    private void getZhuanChuOrRu(Double zhuanOrRuValue) {
        // The URL stays empty unless the direction is "Ru" or "Chu"; onViewClicked only calls this
        // for those two.
        String url = "";
        if ("Ru".equals(fromRuOrChu)) {
            url = Urls.secondCharge;//转入
        } else if ("Chu".equals(fromRuOrChu)) {
            url = Urls.secondTiXian;//转出
        }
        Log.i(TAG, "getZhuanChuOrRu: " + url);
        // tag(this) ties the request to this activity so OkGo can cancel it by tag.
        // user_logical_card is not declared here, so it comes from BaseActivity.
        OkGo.post(url)
                .tag(this)
                .params("amount", zhuanOrRuValue)//充值的金额
                .params("card", user_logical_card)
                .params("bankCard", bankCard)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("转入--成功", "onSuccess: " + s);
                        llLoadprogress.setVisibility(View.GONE);
                        // The reply is read as a loose Map with string "code" and "message"
                        // entries.
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        final String message = (String) map.get("message");
                        // Code "1" means success: toast the message, open the result screen with
                        // the amount formatted by DecimalFormat("0.00") (12.5 becomes "12.50"),
                        // then close this screen.
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SecondAccountChargeActivity.this, message, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(SecondAccountChargeActivity.this, SecondAccountChargeSuccessActivity.class).putExtra("money", new DecimalFormat("0.00").format(vMoney)));
                                    finish();
                                }
                            });
                        } else if ("0".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SecondAccountChargeActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failure hides the overlay and shows the shared network
                        // error string.
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadprogress.setVisibility(View.GONE);
                                Toast.makeText(SecondAccountChargeActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker signals a chosen card with the custom result code 200; other results keep the
        // current card.
        if (requestCode == REQUEST_CODE && resultCode == 200) {
            //返回值,接收
            bankCard = data.getStringExtra("bankCard");
            bankCardName = data.getStringExtra("bankCardName");
            Log.i(TAG, "onActivityResult: " + bankCard);
            Log.i(TAG, "onActivityResult: " + bankCardName);
            // Same last-four display as in onCreate, now for the newly chosen card; the new number
            // is also what the next submit sends.
            int length = bankCard.length();
            tvCard.setText(bankCardName + "(" + bankCard.substring(length - 4, length) + ")");

        }
    }


}
