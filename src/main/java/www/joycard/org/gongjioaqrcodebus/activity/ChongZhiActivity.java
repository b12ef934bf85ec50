/*
 * Runs the account top-up screen. On every resume it asks the server whether this is the user's
 * first top-up and fetches the current balance. A tap on the charge button checks the amount, then
 * either asks for an ICBC payment order or, for the electronic-account option, checks account
 * status and card balance before opening another screen. Most request bodies are JSON maps
 * encrypted with the key cached under EncryptString and sent with the USER_DATA session; replies
 * with status 1001 carry an encrypted content field decrypted with that same key. Reply data goes
 * into fields, and what codes posted to mHandler turn it into SDK calls, screen changes or toasts.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.SAChargeInfoActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.SecondAccountOpenActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.SecondAccountOpenSmallProtocolActivity;
import www.joycard.org.gongjioaqrcodebus.bean.CommonBean;
import www.joycard.org.gongjioaqrcodebus.bean.FangShiBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.PopUpUtils;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

//充值接口
public class ChongZhiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message what codes switched on in mHandler. 1220 and 1221 carry the answer of
     * isFirstRecharge and 1330 the refreshed balance from getUserBalance. Each only has to differ
     * from the other codes handled there, including the literal 100001.
     */
    private static final int FistCharge = 1220;
    private static final int NoFistCharge = 1221;
    private static final int GETBALANCE = 1330;

    /**
     * Posted when a request fails or a reply body cannot be read; mHandler answers it with the
     * Commons.connection_error toast.
     */
    private static final int ERROR = 120;
    private static final int SDK_PAY_FLAG = 101;
    /**
     * Posted by getOrderSign after it stores the order fields, one code per DEAL_TYPE echoed by
     * the server ("1", "2", "3"), so mHandler knows which payment SDK to call.
     */
    private static final int GET_ORDER_INFO_CARD = 1101;
    private static final int GET_ORDER_INFO_WECHAT = 1102;
    private static final int GET_ORDER_INFO_AIPAY = 1103;
    private TextView shenqingtuikuan;
    /**
     * Refund routing codes posted by getUserRefundStatus: Refunding for server code "1", Normal
     * for "0" or "3", Refunding2 for both "2" and "4".
     */
    private static final int Refunding = 2020;
    private static final int Normal = 2021;
    private static final int Refunding2 = 2030;
    /**
     * Refund amount handed to the refund screens. getUserRefundStatus sets it before posting the
     * matching code, so the handler reads the value from the same reply.
     */
    private String REFUND_AMOUNT;
    /**
     * Deposit display: isFirstRecharge sets it to "0.00" or "10.00", and the Normal refund branch
     * also passes this text to TuikuanActivity as "deposit".
     */
    private TextView credit_fee;
    private TextView credit_fee_yuan;
    private LinearLayout chongzhi_paytype;
    private LinearLayout chongzhi_input;
    private LinearLayout chongzhi_paytype_card;
    private LinearLayout chongzhi_paytype_othercard;
    private LinearLayout chongzhi_paytype_wechat;
    private LinearLayout chongzhi_paytype_alipay;
    private LinearLayout chongzhi_paytype_ecard;
    private ImageView iv_paytypechoose;
    private ImageView iv_paytypechoose_card;
    private ImageView iv_paytypechoose_othercard;
    private ImageView iv_paytypechoose_wechat;
    private ImageView iv_paytypechoose_alipay;
    private ImageView iv_paytypechoose_ecard;
    private TextView gift_money;
    /**
     * Order fields filled from the data map of the decrypted RECHARGE reply and read by mHandler
     * when it builds the SDK request. Every successful order overwrites the five shared fields;
     * only WeChat replies also set Appid.
     */
    private String interfaceVersion;
    private String tranData;
    private String merSignMsg;
    private String merCert;
    private String mInfoSign;
    private String interfaceName;
    private String Appid;
    /**
     * Preset amount buttons; the selected one gets the chongzhikaung background and white text,
     * the others the chongzhikaung1 background.
     */
    private TextView button_20;
    private TextView button_50;
    private TextView button_100;
    private EditText input_money;

    private Button chongzhi;
    private ImageView wodezhanghu;
    private TextView zhanghu;

    /**
     * USER_DATA preferences holding session, logical card, phone and cached balance; the 100001
     * branch of mHandler clears all of it.
     */
    SharedPreferences user_data;
    private String user_session;
    private String user_logical_card;
    private String user_phone;
    /**
     * Starts as the cached user_balance string and is replaced by the amount from getUserBalance.
     * It is shown in zhanghu, saved back to preferences and passed to TuikuanActivity as "amount".
     */
    private String balance;
    private double give_money;
    /**
     * Deposit plus amount from getUserBalance; it is only written to the log.
     */
    private double money;
    private String give_money_string;
    private LinearLayout ll_chongzhi_yinlian_paytyped;
    /**
     * Shows a preset amount. Its visibility decides the amount source: when it is visible, the
     * charge uses its text; otherwise it uses the typed text in input_money.
     */
    private TextView choose_money;
    /**
     * Both ICBC card rows set "1", and this default matches the card row. "4" sends the charge
     * through the electronic-account checks instead of getOrderSign.
     */
    private String DEAL_TYPE = "1";//充值方式
    private SharedPreferences mRefund_info;
    /**
     * Key passed to every CommonUtil.Encrypt and Decrypt call here. It is read once in onCreate
     * from the EncryptString preferences.
     */
    private String encryptString;
    /**
     * Stays -1 until getUserBalance succeeds. The Normal refund branch refuses to open
     * TuikuanActivity while it is negative, so a refund tap before the balance loads ends in a
     * toast.
     */
    private double amount = -1;
    private boolean payTypeState = true;
    /**
     * Amount chosen at the last charge tap. It is kept in a field because the getCardYuE callback
     * compares it against the card balance later.
     */
    String inputMoney;
    /**
     * Set only by isFirstRecharge. Until that reply arrives it is false, and the 20 yuan minimum
     * is not enforced.
     */
    boolean isFirst;

    /**
     * Balance string from the secondQueryCardBalance reply, parsed as a double when it is compared
     * with inputMoney.
     */
    String threeBankYuE;
    /**
     * Reassigned on each showBindCard call; both popup buttons dismiss whichever window is stored
     * here at click time.
     */
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView runs, because initView looks up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wodezhanghu);

        // Empty strings are the defaults, so a missing login shows up as an empty user_session,
        // which several methods check before sending anything.
        user_data = getSharedPreferences("USER_DATA", getApplicationContext().MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_logical_card = user_data.getString("user_LOGICAL_CARD", "");
        user_phone = user_data.getString("user_phone", "");
        balance = user_data.getString("user_balance", "");
        // Refund details used by the refund screens. getUserRefundStatus clears them or writes
        // NAME, BANK_CARD and CanModify depending on the server code.
        mRefund_info = getSharedPreferences("Refund_info", getApplicationContext().MODE_PRIVATE);
        SharedPreferences encrypt = getSharedPreferences("EncryptString", getApplicationContext().MODE_PRIVATE);
        encryptString = encrypt.getString("encrypt", "");
        Log.i("okgo", "onCreate: ");
        // Only a toast: the screen stays open, and the charge button later stops again at the same
        // empty-session check.
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆状态已过期，请重新登陆", this);
        }
        isFirst = false;
        //拿到控件的实例
        initView();
        // Shows the cached balance at once. getUserBalance replaces it when onResume's request
        // returns.
        zhanghu.setText(CommonUtil.formatnum(balance));
        //监听方式的实现
        intListener();

        // Keeps typed amounts free of a leading zero. For "05", afterTextChanged sets "5"; setText
        // fires the watcher again, and the one-character text is left as it is.
        input_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("充值", "afterTextChanged: " + s.toString());
                // Moves the cursor to the end, because setText in the branch below would otherwise
                // leave it at the start.
                input_money.setSelection(s.toString().length());
                Log.i("充值", "afterTextChanged: " + TextUtils.isEmpty(s.toString()));
                if (!TextUtils.isEmpty(s.toString())) {
                    // A lone "0" is kept so the user can go on typing, but any longer text loses
                    // its first zero. "0.5" becomes ".5", which still parses as 0.5.
                    if (s.toString().length() >= 2) {
                        if (s.toString().indexOf("0") == 0) {
                            input_money.setText(s.toString().substring(1,s.toString().length()));
                        }
                    }
                }

            }
        });
        disableCopyAndPaste(input_money);
    }

    @Override
    protected void initView() {
        // Binds every view that onClick and the handlers touch, so initView must run before
        // intListener and before any request callback can fire.
        wodezhanghu = (ImageView) findViewById(R.id.wodezhanghu);
        input_money = (EditText) findViewById(R.id.et_input_money);
        button_20 = (TextView) findViewById(R.id.tv_button_20);
        button_50 = (TextView) findViewById(R.id.tv_button_50);
        button_100 = (TextView) findViewById(R.id.tv_button_100);
        choose_money = (TextView) findViewById(R.id.tv_choose_money);
        chongzhi_input = (LinearLayout) findViewById(R.id.ll_chongzhi_input);
        chongzhi_paytype_card = (LinearLayout) findViewById(R.id.ll_paytype_card);
        chongzhi_paytype_othercard = (LinearLayout) findViewById(R.id.ll_paytype_othercard);
        chongzhi_paytype_wechat = (LinearLayout) findViewById(R.id.ll_paytype_wechat);
        chongzhi_paytype_alipay = (LinearLayout) findViewById(R.id.ll_paytype_alipay);
        chongzhi_paytype_ecard = (LinearLayout) findViewById(R.id.ll_paytype_ecard);
        iv_paytypechoose_card = (ImageView) findViewById(R.id.iv_paytypechoose_card);
        iv_paytypechoose_othercard = (ImageView) findViewById(R.id.iv_paytypechoose_othercard);
        iv_paytypechoose_wechat = (ImageView) findViewById(R.id.iv_paytypechoose_wechat);
        iv_paytypechoose_alipay = (ImageView) findViewById(R.id.iv_paytypechoose_alipay);
        iv_paytypechoose_ecard = (ImageView) findViewById(R.id.iv_paytypechoose_ecard);
        gift_money = (TextView) findViewById(R.id.tv_gift_money);
        credit_fee = (TextView) findViewById(R.id.tv_credit_fee);
        credit_fee_yuan = (TextView) findViewById(R.id.tv_credit_fee_yuan);
        zhanghu = (TextView) findViewById(R.id.zhanghu);
        chongzhi = (Button) findViewById(R.id.btn_chongzhi);
        shenqingtuikuan = (TextView) findViewById(R.id.tv_shenqingtuikuan);

    }

    /**
     * 点击事件
     */
    private void intListener() {
        // Every clickable view is sent to the one onClick below, which switches on the view id.
        wodezhanghu.setOnClickListener(this);
        button_20.setOnClickListener(this);
        button_50.setOnClickListener(this);
        button_100.setOnClickListener(this);
        chongzhi_input.setOnClickListener(this);
        shenqingtuikuan.setOnClickListener(this);
        chongzhi_paytype_card.setOnClickListener(this);
        chongzhi_paytype_othercard.setOnClickListener(this);
        chongzhi_paytype_wechat.setOnClickListener(this);
        chongzhi_paytype_alipay.setOnClickListener(this);
        chongzhi_paytype_ecard.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Amount taps change only which view shows the amount, and payment-type taps change only
        // DEAL_TYPE and the check icons. Only the charge button and the refund link start
        // requests.
        switch (v.getId()) {
            case R.id.wodezhanghu:
                // The back icon just closes the activity; any request still running keeps its
                // callbacks, which post to mHandler.
                finish();
                break;
            // The three preset cases differ only in which button is highlighted and which text
            // goes into choose_money. Showing choose_money and hiding input_money makes the preset
            // the amount the charge button reads.
            case R.id.tv_button_20:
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
            // Clears the typed amount and un-highlights all presets. Hiding choose_money switches
            // the charge source back to input_money.
            case R.id.ll_chongzhi_input:
                button_20.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_50.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_100.setBackground(getResources().getDrawable(R.mipmap.chongzhikaung1));
                button_20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                button_100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                input_money.setText("");
                choose_money.setVisibility(View.GONE);
                input_money.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_shenqingtuikuan:
                // Refund status is queried only when CommonUtil.isFastClick reports false;
                // repeated quick taps are dropped.
                if (!CommonUtil.isFastClick()) {
                    getUserRefundStatus();
                }
                break;
            // Both card rows set DEAL_TYPE "1"; only the highlighted icon tells them apart, and
            // the server receives the same value for either.
            case R.id.ll_paytype_card:
                iv_paytypechoose_card.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                iv_paytypechoose_othercard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_wechat.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_alipay.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_ecard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                DEAL_TYPE = "1";
                break;
            case R.id.ll_paytype_othercard:
                iv_paytypechoose_card.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_othercard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                iv_paytypechoose_wechat.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_alipay.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_ecard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                DEAL_TYPE = "1";
                break;
            case R.id.ll_paytype_wechat:
                iv_paytypechoose_card.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_othercard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_wechat.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                iv_paytypechoose_alipay.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_ecard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                // WeChat uses "2" and Alipay "3"; the server echoes this value back as DEAL_TYPE,
                // and that echo picks the SDK in getOrderSign's callback.
                DEAL_TYPE = "2";
                break;
            case R.id.ll_paytype_alipay:
                iv_paytypechoose_card.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_othercard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_wechat.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_alipay.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                iv_paytypechoose_ecard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                DEAL_TYPE = "3";
                break;
            // The electronic-account row sets "4", which the charge button routes through
            // getUserIsOpenThreeAccountInter instead of asking for an order.
            case R.id.ll_paytype_ecard:
                iv_paytypechoose_ecard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                iv_paytypechoose_card.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_othercard.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_wechat.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                iv_paytypechoose_alipay.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                DEAL_TYPE = "4";
                break;
            case R.id.btn_chongzhi:
                // Same fast-click guard as the refund link; all amount checks below run before any
                // request is sent.
                if (!CommonUtil.isFastClick()) {
                    if (user_session.isEmpty()) {
                        CommonUtil.showToast(Commons.tips, this);
                        return;
                    }
                    // Picks the amount source from the visibility set by the preset and input
                    // taps.
                    if (choose_money.getVisibility() == View.VISIBLE) {
                        inputMoney = choose_money.getText().toString();
                    } else {
                        inputMoney = input_money.getText().toString();
                    }
                    // parseMoney turns text that does not parse, such as ".", into 0, so empty
                    // text, zero and unparsable text all stop here with the same toast.
                    if (TextUtils.isEmpty(inputMoney) || 0 == parseMoney(inputMoney)) {
                        CommonUtil.showToast("请输入充值金额", this);
                        return;
                    }
                    // Strips leading zeros one per pass while the length shrinks. "005": pass 0
                    // gives "05", pass 1 gives "5", and pass 2 ends the loop because the length is
                    // now 1.
                    for (int i = 0; i < inputMoney.length(); i++) {
                        if (inputMoney.startsWith("0")) {
                            Log.i("充值--------", "getOrderSign: " + inputMoney);
                            inputMoney = inputMoney.substring(1);
                            Log.i("充值--------", "getOrderSign: " + inputMoney);
                        }
                    }

                    // Writes the cleaned text back into the input. getOrderSign reads the field
                    // again when input_money is the active source.
                    input_money.setText(inputMoney);
                    // First top-ups must be at least 20: "15" is refused while isFirst is true,
                    // and "20" passes.
                    if (isFirst) {

                        if (Double.parseDouble(inputMoney) < 20) {
                            CommonUtil.showToast("首次充值充值金额需要大于等于20元", this);
                            return;
                        }
                    }
                    // Upper bound per charge: "999" passes, while "999.5" and "1000" are refused.
                    if (Double.parseDouble(inputMoney) > 999) {
                        CommonUtil.showToast("单笔充值金额不得大于999", this);
                        return;
                    }

                    // "4" goes through the account status and card balance checks, which open
                    // SAChargeInfoActivity instead of asking for an order. Every other type calls
                    // getOrderSign, which repeats these checks itself.
                    if (DEAL_TYPE.equals("4")) {

                        getUserIsOpenThreeAccountInter();

                    } else {
                        getOrderSign();
                    }

                }
                break;
        }
    }

    /**
     * Returns 0 instead of throwing, so callers can treat unparsable text like an empty amount.
     */
    private double parseMoney(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void getCardYuE() {
        // Asks for the electronic-account card balance with the plain logical card, with no
        // session or encryption. Only code "1" moves on, to the balance comparison.
        OkGo.post(Urls.secondQueryCardBalance).tag(this)
                .params("card", user_logical_card)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("卡余额", "onSuccess: " + s);
                        Gson gson = new Gson();
                        // Gson maps a raw Map's JSON numbers to Double, so the String casts here
                        // hold only while the server sends code and balance as strings.
                        Map map = gson.fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        String message = (String) map.get("message");
                        // Code "1" carries balance; "0" shows the server message; any other code
                        // leaves the screen unchanged.
                        if ("1".equals(code)) {
                            threeBankYuE = (String) map.get("balance");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Compares the amount against the card balance: 50 against
                                    // "30.00" shows the insufficient-balance toast, while 30
                                    // against "30.00" opens SAChargeInfoActivity with the amount
                                    // as the "inputMoney" extra.
                                    if (Double.parseDouble(inputMoney) > Double.parseDouble(threeBankYuE)) {
                                        Toast.makeText(ChongZhiActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                                    } else {
                                        startActivity(new Intent(ChongZhiActivity.this, SAChargeInfoActivity.class)
                                                .putExtra("inputMoney", inputMoney));
                                    }
                                }
                            });

                        } else if ("0".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChongZhiActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network failures end in a single toast; nothing is retried.
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChongZhiActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    //查询用户是否开通电子账户及小额免密
    private void getUserIsOpenThreeAccountInter() {
        // Unlike the encrypted calls, this request sends only the logical card and has no tag. Its
        // reply code decides the next step for a DEAL_TYPE "4" charge.
        OkGo.post(Urls.secondaccountIsOpenAll)
                .params("card", user_logical_card)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        Map map = gson.fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        String message = (String) map.get("message");
                        // "1" means both the account and small-amount no-password payment are set
                        // up, so the card balance is checked next. "2" and "3" open the popup with
                        // the matching hint and button.
                        if ("1".equals(code)) {
                            getCardYuE();
                        } else if ("2".equals(code)) {
                            showBindCard(2);
                        } else if ("3".equals(code)) {
                            showBindCard(3);
                        } else {
                            // Any other code shows the server's message as a toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChongZhiActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(ChongZhiActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Inflates the hint popup, and index chooses its text and target screen. Index 2 is for
     * opening an account and leads to SecondAccountOpenActivity; index 3 is for the no-password
     * setting and leads to SecondAccountOpenSmallProtocolActivity.
     */
    private void showBindCard(final int index) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_showbindcard, null);
        popupWindow = PopUpUtils.getPopUp(inflate, this);
        TextView hintTV = (TextView) inflate.findViewById(R.id.hintTv);
        Button bindCard = (Button) inflate.findViewById(R.id.bindCard);
        Button cancel = (Button) inflate.findViewById(R.id.cancel);
        // Only 2 and 3 are filled in. Any other index keeps the layout's own texts, and its button
        // only dismisses.
        switch (index) {
            case 2:
                hintTV.setText("您还没有开通工行电子账户，无法使用工行电子账户充值！");
                bindCard.setText("立即开户");
                break;
            case 3:
                hintTV.setText("您还没有开通小额免密，无法使用工行电子账户充值！");
                bindCard.setText("开启小额免密");
                break;
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Dismisses before starting the next screen, so the popup is gone when the user returns.
        bindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (index == 2) {//开通电子账户
                    startActivity(new Intent(ChongZhiActivity.this, SecondAccountOpenActivity.class));
                } else if (index == 3) {//开通小额免密
                    startActivity(new Intent(ChongZhiActivity.this, SecondAccountOpenSmallProtocolActivity.class));
                }
            }
        });

    }


    /**
     * 查询用户退款状态
     */
    private void getUserRefundStatus() {
        // Sends the encrypted phone with the session, then routes on the decrypted code: an
        // ongoing refund opens RefundingActivity, no refund opens TuikuanActivity, and codes "2"
        // and "4" open Refunding2Activity. The UI work runs in mHandler after REFUND_AMOUNT is
        // set.
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);
        Gson gson = new Gson();
        String s = gson.toJson(map);
        String secret = CommonUtil.Encrypt(encryptString, s);
        OkGo.post(Urls.GetRefundStatus)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", secret)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map<String, Object> map = new HashMap<>();
                        Gson gson = new Gson();
                        map = gson.fromJson(s, Map.class);
                        // The cast to double works because Gson reads JSON numbers in a raw Map as
                        // Double; 1001 is the only status whose content is decrypted here.
                        double status = (double) map.get("status");
                        if (1001 == status) {
                            String content = (String) map.get("content");
                            String decrypt = CommonUtil.Decrypt(encryptString, content);
                            Log.i("TUIKUAN", "onSuccess: --------------------");
                            map = new HashMap<>();
                            map = gson.fromJson(decrypt, Map.class);
                            String code = (String) map.get("code");
                            //code "1"表示还在退款中，显示退款中界面
                            if ("1".equals(code)) {
                                // For code "1", the amount comes from data.REFUND_AMOUNT and is
                                // formatted by CommonUtil.formatnum before RefundingActivity shows
                                // it.
                                Map<String, Object> data = (Map<String, Object>) map.get("data");
                                REFUND_AMOUNT = CommonUtil.formatnum(String.valueOf(data.get("REFUND_AMOUNT")));
                                mHandler.sendEmptyMessage(Refunding);
                            } else if ("0".equals(code) || "3".equals(code)) {
                                //清除SharedPreferences里面的信息
                                mRefund_info.edit().clear().commit();
                                // Codes "0" and "3" clear the stored refund details first, so
                                // TuikuanActivity starts without an old name or bank card.
                                mHandler.sendEmptyMessage(Normal);
                            } else if ("2".equals(code)) {
                                // Code "2" reads AMOUNT, NAME and BANK_CARD from data. It saves
                                // name and card with CanModify true for Refunding2Activity to use.
                                Map<String, Object> data = (Map<String, Object>) map.get("data");
                                REFUND_AMOUNT = CommonUtil.formatnum(String.valueOf(data.get("AMOUNT")));
                                String name = String.valueOf(data.get("NAME"));
                                String bank_card = String.valueOf(data.get("BANK_CARD"));
                                //存储值
                                mRefund_info.edit().putBoolean("CanModify", true).commit();
                                // Each put is committed separately, so all three values are on
                                // disk before the message is posted.
                                mRefund_info.edit().putString("NAME", name).commit();
                                mRefund_info.edit().putString("BANK_CARD", bank_card).commit();
                                mHandler.sendEmptyMessage(Refunding2);
                            } else if ("4".equals(code)) {
                                // Code "4" reads refund_amount from the top level of the reply,
                                // not from data, and leaves it unformatted; CanModify is false for
                                // this case.
                                REFUND_AMOUNT = (String) map.get("refund_amount");
                                mRefund_info.edit().putBoolean("CanModify", false).commit();
                                mHandler.sendEmptyMessage(Refunding2);
                            }
                        }
                        // Status 1000 goes to the 100001 branch, which shows Commons.tips and
                        // wipes USER_DATA.
                        if (1000 == status) {
                            mHandler.sendEmptyMessage(100001);
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Failures post ERROR, so the connection toast comes from the handler.
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });

    }

    /**
     * Decides the deposit display and the 20 yuan first-charge rule. With no session it opens
     * LoginActivity instead, and onResume still goes on to call getUserBalance.
     */
    private void isFirstRecharge() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆状态已过期，请重新登陆", this);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Map<String, String> str = new HashMap<>();
        str.put("USER_PHONE", user_phone);
        Gson gson = new Gson();
        String s = gson.toJson(str);
        String secret = CommonUtil.Encrypt(encryptString, s);
        OkGo.post(Urls.isFirstRecharge)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", secret)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.e("tag", ".............." + s);
                        Map<String, Object> map = new HashMap<>();
                        Gson gson = new Gson();
                        map = gson.fromJson(s, Map.class);
                        double status = (double) map.get("status");
                        if (1001 == status) {
                            String content = (String) map.get("content");
                            // An empty content leaves isFirst and the deposit text as they were.
                            if (!TextUtils.isEmpty(content)) {
                                String decrypt = CommonUtil.Decrypt(encryptString, content);
                                Log.e("tag", "onSuccess: --------------------" + decrypt);
                                map = new HashMap<>();
                                map = gson.fromJson(decrypt, Map.class);
                                String code = (String) map.get("code");
                                // Code "0" means a first charge: isFirst turns on the minimum and
                                // the deposit shows "0.00". Any other code clears isFirst and
                                // shows "10.00" with the frozen suffix.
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
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Shows a toast straight from the callback instead of going through
                        // mHandler.
                        CommonUtil.showToast("网络连接失败请检查网络连接,或稍后重试", ChongZhiActivity.this);
                    }
                });
    }

    private void chaxunpay() {
        // Asks the server which payment types are offered and, on code "1", goes straight to
        // getOrderSign.
        OkGo.get(Urls.getPay)
                .tag(this)
                .execute(new AbsCallback<FangShiBean>() {
                    @Override
                    public FangShiBean convertSuccess(Response response) throws Exception {
                        // Buffers the whole body and returns null, so onSuccess gets a null bean
                        // and reads the raw text from the response itself.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(FangShiBean fangShiBean, Call call, Response response) {
                        try {
                            // string() consumes the body that convertSuccess buffered; an
                            // IOException here only prints the stack trace.
                            String string = response.body().string();
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            map = gson.fromJson(string, Map.class);
                            String code = (String) map.get("code");
                            String message = (String) map.get("message");
                            Log.d("jjjjjjj", "onSuccess: " + map);
                            if ("1".equals(code)) {
                                // The split runs on the literal "1", not on the reply, so the list
                                // holds one entry "1" and the first pass takes the branch and
                                // returns.
                                String[] split = "1".split(",");
                                List<String> rightPay = new ArrayList<>(split.length);
                                for (String str : split) {
                                    rightPay.add(str);
                                    Log.d("shishenme", "onSuccess: " + str);
                                    if ("1".equals(str)) {//下面显示
                                        chongzhi_paytype.setVisibility(View.VISIBLE);
                                        getOrderSign();
                                        return;
                                    }
                                }
                            } else {
                                CommonUtil.showToast(message, ChongZhiActivity.this);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast("网络连接失败请检查网络连接,或稍后重试", ChongZhiActivity.this);
                    }
                });

    }

    /**
     * Asks the server for an ICBC order. It re-reads and re-checks the amount on its own, so it
     * can also be called from chaxunpay. It then sends BALANCE, USER_PHONE and DEAL_TYPE encrypted
     * and stores the returned order fields for mHandler to pass to the matching SDK.
     */
    private void getOrderSign() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, this);
            return;
        }
        String money;
        if (choose_money.getVisibility() == View.VISIBLE) {
            money = choose_money.getText().toString();
        } else {
            money = input_money.getText().toString();
        }
        // Unlike onClick, this parses with Double.parseDouble directly. Text that fails to parse
        // throws here instead of showing the toast.
        if (TextUtils.isEmpty(money) || 0 == Double.parseDouble(money)) {
            CommonUtil.showToast("请输入充值金额", this);
            return;
        }

        // Same leading-zero strip as in onClick: "020" becomes "20" and "0.5" becomes ".5".
        for (int i = 0; i < money.length(); i++) {
            if (money.startsWith("0")) {
                Log.i("充值--------", "getOrderSign: " + money);
                money = money.substring(1);
                Log.i("充值--------", "getOrderSign: " + money);
            }
        }

        // Writes the cleaned amount back to the input field, even when choose_money is the source.
        input_money.setText(money);

        // The same minimum (20 on a first charge) and maximum (999) as in onClick, checked again
        // because this method can be called without going through onClick.
        if (isFirst) {
            if (Double.parseDouble(money) < 20) {
                CommonUtil.showToast("首次充值充值金额需要大于等于20元", this);
                return;
            }
        }
        if (Double.parseDouble(money) > 999) {
            CommonUtil.showToast("单笔充值金额不得大于999", this);
            return;
        }
        Log.i("充值--------", "getOrderSign: *-*****-*-*" + money);
        // BALANCE is sent as the cleaned text, not a number, and DEAL_TYPE as the selected string
        // "1" to "4".
        Map<String, String> params = new HashMap<>();
        params.put("BALANCE", money);
        params.put("USER_PHONE", user_phone);
        //充值方式"1"代表使用工行卡"2代表使用微信", "3"代表使用支付宝"4"电子账户
        params.put("DEAL_TYPE", DEAL_TYPE);
        Gson gson = new Gson();
        String s = gson.toJson(params);
        // The key is the EncryptString value, so the server has to decrypt with the same key it
        // uses to encrypt content.
        String secret = CommonUtil.Encrypt(encryptString, s);
        Log.i("充值--------", "getOrderSignsss: *-*****-*-*" + secret);
        OkGo.post(Urls.RECHARGE)// 请求方式和请求url
                .tag(this)// 请求的 tag, 主要用于取消对应的请求
                .params("sbsessionid", user_session)
                .params("json", secret)
                .isMultipart(true)
                .execute(new AbsCallback<CommonBean>() {
                    @Override
                    public CommonBean convertSuccess(Response response) throws Exception {
                        // Buffers the body and returns null, as in chaxunpay; onSuccess parses the
                        // raw text itself.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(CommonBean commonBean, Call call, Response response) {
                        Log.i("充值--------", "getOrderSignsss: *-*****-*-*onSuccess");
                        try {
                            String string = response.body().string();
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            map = gson.fromJson(string, Map.class);
                            // Status 1001 carries encrypted content and 1000 clears the session;
                            // any other status is ignored silently.
                            double status = (double) map.get("status");
                            if (1001 == status) {
                                String content = (String) map.get("content");
                                String s = CommonUtil.Decrypt(encryptString, content);
                                Log.i("chongzhizhifubao", "onSuccess: " + s);
                                map = new HashMap<>();
                                map = gson.fromJson(s, Map.class);
                                // String.valueOf accepts the code and DEAL_TYPE whether the server
                                // sends them as strings or numbers.
                                String code = String.valueOf(map.get("code"));
                                String DEALTYPE = String.valueOf(map.get("DEAL_TYPE"));
                                // The order's DEAL_TYPE comes from the server reply, not from the
                                // local field, and it picks which payment request mHandler builds.
                                if ("1".equals(code)) {//成功
                                    if ("1".equals(DEALTYPE)) {
                                        //工商银行
                                        Map<String, String> data = (Map<String, String>) map.get("data");
                                        // Stores the signed order pieces (merSignMsg, tranData,
                                        // interfaceVersion, merCert, interfaceName) in fields
                                        // before posting. mHandler reads them on the main thread
                                        // after the message arrives.
                                        merSignMsg = data.get("merSignMsg");
                                        tranData = data.get("tranData");
                                        interfaceVersion = data.get("interfaceVersion");
                                        merCert = data.get("merCert");
                                        interfaceName = data.get("interfaceName");
                                        Log.i("充值-", "onSuccess:-" + merSignMsg);
                                        Log.i("充值-", "onSuccess:-" + tranData);
                                        Log.i("充值-", "onSuccess:-" + interfaceVersion);
                                        Log.i("充值-", "onSuccess:-" + merCert);
                                        Log.i("充值-", "onSuccess:-" + interfaceName);
                                        mHandler.sendEmptyMessage(GET_ORDER_INFO_CARD);
                                    } else if (TextUtils.equals("2", DEALTYPE)) {
                                        //微信
                                        Map<String, String> data = (Map<String, String>) map.get("data");
                                        merSignMsg = data.get("merSignMsg");
                                        tranData = data.get("tranData");
                                        interfaceVersion = data.get("interfaceVersion");
                                        merCert = data.get("merCert");
                                        interfaceName = data.get("interfaceName");
                                        // Only the WeChat branch reads appid. mHandler refuses to
                                        // continue with an empty Appid, because WXPayAPI.init
                                        // needs it.
                                        Appid = data.get("appid");
                                        Log.i("充值-", "onSuccess:-" + merSignMsg);
                                        Log.i("充值-", "onSuccess:-" + tranData);
                                        Log.i("充值-", "onSuccess:-" + interfaceVersion);
                                        Log.i("充值-", "onSuccess:-" + merCert);
                                        Log.i("充值-", "onSuccess:-" + interfaceName);
                                        Log.i("充值-", "onSuccess:-" + Appid);
                                        mHandler.sendEmptyMessage(GET_ORDER_INFO_WECHAT);
                                    } else if (TextUtils.equals("3", DEALTYPE)) {
                                        //支付宝
                                        Map<String, String> data = (Map<String, String>) map.get("data");
                                        merSignMsg = data.get("merSignMsg");
                                        tranData = data.get("tranData");
                                        interfaceVersion = data.get("interfaceVersion");
                                        merCert = data.get("merCert");
                                        interfaceName = data.get("interfaceName");
                                        Log.i("充值-", "onSuccess:-" + merSignMsg);
                                        Log.i("充值-", "onSuccess:-" + tranData);
                                        Log.i("充值-", "onSuccess:-" + interfaceVersion);
                                        Log.i("充值-", "onSuccess:-" + merCert);
                                        Log.i("充值-", "onSuccess:-" + interfaceName);
                                        mHandler.sendEmptyMessage(GET_ORDER_INFO_AIPAY);
                                    }

                                } else {//创建订单时后台出错
                                    // On a failed order the server's message is shown on the UI
                                    // thread; no SDK message is posted.
                                    final String mMessage = String.valueOf(map.get("message"));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(mMessage, ChongZhiActivity.this);
                                        }
                                    });
                                }

                            }
                            if (1000 == status) {
                                // Status 1000 posts 100001, which shows Commons.tips and clears
                                // USER_DATA.
                                mHandler.sendEmptyMessage(100001);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A body that cannot be read ends like a network failure, with the
                            // ERROR toast.
                            mHandler.sendEmptyMessage(ERROR);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Unlike the other callbacks, this one does not call super.onError; it
                        // only posts ERROR.
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });
    }

    /**
     * Refreshes the balance figures on each resume. The decrypted reply sets money to deposit +
     * amount, amount, give_money and the balance string, and GETBALANCE then updates the views and
     * the cached user_balance.
     */
    private void getUserBalance() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("USER_PHONE", user_phone);
        Gson gson = new Gson();
        String s = gson.toJson(params);
        String secret = CommonUtil.Encrypt(encryptString, s);
        OkGo.post(Urls.TOTALMONEYNew)// 请求方式和请求url
                .tag(this)// 请求的 tag, 主要用于取消对应的请求
                .params("sbsessionid", user_session)
                .params("json", secret)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        try {
                            String string = response.body().string();
                            Log.i("TUIKUAN", "onSuccess: --------------------" + string);
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            map = gson.fromJson(string, Map.class);
                            double status = (double) map.get("status");
                            if (1001 == status) {
                                // A 1001 reply with missing or empty content is treated like
                                // status 1000 and posts 100001.
                                if (map.get("content") != null && !"".equals(map.get("content"))) {
                                    String content = (String) map.get("content");
                                    String s = CommonUtil.Decrypt(encryptString, content);
                                    Log.i("TUIKUAN", "onSuccess: --------------------" + s);
                                    map = new HashMap<>();
                                    map = gson.fromJson(s, Map.class);
                                    String code = (String) map.get("code");
                                    if ("1".equals(code)) {//成功
                                        // Gson gives these numbers as Double, so deposit 10.0 and
                                        // amount 25.5 make money 35.5, which is only logged.
                                        money = (double) map.get("deposit") + (double) map.get("amount");
                                        amount = (double) map.get("amount");
                                        give_money = (double) map.get("give_money");
                                        give_money_string = (double) map.get("give_money") + "";
                                        // The balance string is the double's own text, e.g. 25.5
                                        // gives "25.5"; formatnum is applied only when it is
                                        // shown.
                                        balance = (double) map.get("amount") + "";
                                        Log.i("TUIKUAN", "onSuccess: " + CommonUtil.formatnum(money + ""));
                                        mHandler.sendEmptyMessage(GETBALANCE);
                                    } else {
                                        final String message = (String) map.get("message");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtil.showToast(message, ChongZhiActivity.this);
                                            }
                                        });
                                    }
                                } else {

                                    mHandler.sendEmptyMessage(100001);

                                }
                            }
                            // Status 1000 posts the same session-cleared message as an empty 1001
                            // content.
                            if (1000 == status) {
                                mHandler.sendEmptyMessage(100001);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });
    }

    @Override
    protected void onResume() {

        // Both requests run on every resume, so the deposit text, isFirst and the balance are
        // fresh again after returning from the payment SDKs or the refund screens.
        super.onResume();
        Log.i("onResume", "onResume: ");
        // The two requests run in parallel, and nothing here orders their replies.
        isFirstRecharge();
        getUserBalance();
    }

    /**
     * Resets the configuration to defaults each time resources are fetched, so the user's font
     * scale and similar settings do not change this screen's text sizes.
     */
    @Override
    public Resources getResources() {
        //获取原始资源信息
        Resources resources = super.getResources();
        // setToDefaults sets fontScale to 1 and clears the other fields before updateConfiguration
        // applies them to the shared Resources.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        //更新配置
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Created with the main looper, so every branch can touch views and start activities. Network
     * callbacks store their results in fields first and post only a what code, so each branch
     * reads the fields as they were when it runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Codes "2" and "4" both open Refunding2Activity with REFUND_AMOUNT. The CanModify
                // flag stored beforehand tells the two cases apart.
                case Refunding2:
                    Intent intent2 = new Intent(ChongZhiActivity.this, Refunding2Activity.class);
                    intent2.putExtra("REFUND_AMOUNT", REFUND_AMOUNT);
                    startActivity(intent2);
                    break;
                // First charge: no deposit is shown.
                case FistCharge:
                    credit_fee.setText("0.00");
                    credit_fee_yuan.setText("元");

                    break;
                // Later charges show a 10.00 deposit marked frozen. This same text is later passed
                // to TuikuanActivity as "deposit".
                case NoFistCharge:
                    credit_fee.setText("10.00");
                    credit_fee_yuan.setText("元(已冻结)");
                    break;
                // Refund code "1" opens RefundingActivity with the formatted REFUND_AMOUNT.
                case Refunding:
                    //退款中的情况
                    Intent intent = new Intent(ChongZhiActivity.this, RefundingActivity.class);
                    intent.putExtra("REFUND_AMOUNT", REFUND_AMOUNT);
                    startActivity(intent);
                    break;
                case Normal:
                    // amount keeps its -1 start value until getUserBalance succeeds, so this
                    // branch refuses until a balance has loaded; an amount of 0 passes.
                    if (amount < 0) {
                        CommonUtil.showToast("充值余额须≥0，请检查是否有可退金额。", ChongZhiActivity.this);
                        return;
                    }

                    // Passes the balance string and the deposit text currently shown as extras.
                    Intent intent1 = new Intent(ChongZhiActivity.this, TuikuanActivity.class);
                    intent1.putExtra("amount", balance);
                    intent1.putExtra("deposit", credit_fee.getText());
                    startActivity(intent1);
                    break;
                // Shows the balance and gift money, then saves the new balance as user_balance so
                // the next onCreate shows it before its own request returns.
                case GETBALANCE:
                    zhanghu.setText("" + CommonUtil.formatnum(balance));
                    gift_money.setText("" + CommonUtil.formatnum(give_money_string));
                    SharedPreferences.Editor edit = user_data.edit();
                    edit.putString("user_balance", balance);
                    edit.commit();
                    break;

                // Builds the ICBC card payment from the five order fields stored by getOrderSign
                // and hands it to ICBCAPI with this activity.
                case GET_ORDER_INFO_CARD:
                    //调工行支付
                    PayReq payReq = new PayReq();
                    payReq.setInterfaceName(interfaceName);//接口名称
                    payReq.setInterfaceVersion(interfaceVersion);//接口版本号
                    payReq.setTranData(tranData);//交易数据串，由订单生成接口获得
                    payReq.setMerSignMsg(merSignMsg);//商户对交易数据串的签名
                    payReq.setMerCert(merCert);//商户证书
                    ICBCAPI.getInstance().sendReq(ChongZhiActivity.this, payReq);
                    break;
                case GET_ORDER_INFO_WECHAT:
                    //调微信
                    if (TextUtils.isEmpty(Appid)) {
                        // A WeChat order with no appid stops here with a toast, and no SDK is
                        // called.
                        Toast.makeText(ChongZhiActivity.this, "服务器数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("pay", "handleMessage: " + Appid);
                    // Initializes the WeChat SDK with the order's appid before every WeChat
                    // payment, because the appid comes from each order reply.
                    WXPayAPI.init(getApplicationContext(), Appid);
                    //组装微信支付请求参数
                    ThirdPayReq payReq1 = new ThirdPayReq();
                    payReq1.setInterfaceName(interfaceName);//接口名称
                    payReq1.setInterfaceVersion(interfaceVersion);//接口版本号
                    payReq1.setTranData(tranData);//交易数据串，由订单生成接口获得
                    payReq1.setMerSignMsg(merSignMsg);//商户对交易数据串的签名
                    payReq1.setMerCert(merCert);//商户证书
                    // Client type "23" marks WeChat here, and the Alipay branch below uses "24";
                    // the other fields are the same order fields as for the card.
                    payReq1.setClientType("23");//渠道标识 23:微信
                    //介入支付
                    WXPayAPI.getInstance().doWXPay(ChongZhiActivity.this, payReq1);
                    break;
                case GET_ORDER_INFO_AIPAY:
                    //调支付宝
                    //组装支付宝支付请求参数
                    ThirdPayReq payReq2 = new ThirdPayReq();
                    payReq2.setInterfaceName(interfaceName);//接口名称
                    payReq2.setInterfaceVersion(interfaceVersion);//接口版本号
                    payReq2.setTranData(tranData);//交易数据串，由订单生成接口获得
                    payReq2.setMerSignMsg(merSignMsg);//商户对交易数据串的签名
                    payReq2.setMerCert(merCert);//商户证书
                    // Same order fields with client type "24", handed to AliPayAPI.
                    payReq2.setClientType("24");//渠道标识 24:支付宝
                    //接入支付
                    AliPayAPI.getInstance().doAliPay(ChongZhiActivity.this, payReq2);
                    break;
                // Session-ended case: shows Commons.tips and clears every USER_DATA key, including
                // session, card, phone and the cached balance.
                case 100001:
                    CommonUtil.showToast(Commons.tips, ChongZhiActivity.this);
                    //删除信息
                    SharedPreferences.Editor edit1 = user_data.edit();
                    // clear plus commit removes the keys synchronously, so the next USER_DATA read
                    // in the app sees an empty session.
                    edit1.clear();
                    edit1.commit();

                    break;
                case ERROR:
                    // Shared by all request failures and unreadable bodies; it only shows the
                    // toast, and the request is not resent.
                    CommonUtil.showToast(Commons.connection_error, ChongZhiActivity.this);
                    break;
            }
        }

    };
}
