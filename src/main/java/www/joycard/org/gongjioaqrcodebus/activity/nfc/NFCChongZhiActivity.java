/*
 * Runs the recharge screen for an NFC transit card: it shows the card number and balance taken
 * from the shared ContentManager, lets the user pick a preset amount or type one, and starts a
 * payment. A tap on recharge checks the amount and a balance cap, then posts an order request as
 * JSON. On a success code the returned trade number goes to the Alipay PayTask on a worker thread.
 * The network reply and the payment result both come back through mHandler, which opens
 * NFCWriteCardActivity with the order id, transaction time and fee when the status is 9000. The
 * network callback fills orderId, txnTime, mInfoSign and cardFee, and the handler reads them
 * later, so a payment can only follow a successful order request.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.alipay.PayResult;
import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.model.ApplyTradeNoRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.ApplyTradeNoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DateUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.MoneyUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * Acts as the click listener for every view that initListener registers, and gives the NFC
 * callbacks from BaseNFCActivity empty bodies.
 */
public class NFCChongZhiActivity extends BaseNFCActivity implements View.OnClickListener {
    private static final int GETBALANCE = 1330;                        //获取余额
    private static final int READ_CARD = 0x01;
    /**
     * These are the message codes for mHandler: GET_ORDER_INFO after a successful order reply,
     * SDK_PAY_FLAG with the PayTask result map, and ERROR after a failed request.
     */
    private static final int GET_ORDER_INFO = 110;
    private static final int SDK_PAY_FLAG = 101;
    private static final int ERROR = 120;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.card_no)
    TextView cardNo;
    @BindView(R.id.card_balance)
    TextView cardBalance;
    @BindView(R.id.ll_chongzhi_input)
    LinearLayout llChongzhiInput;
    @BindView(R.id.tv_choose_money)
    TextView tvChooseMoney;
    @BindView(R.id.et_input_money)
    EditText etInputMoney;
    @BindView(R.id.recharge_money_10)
    TextView rechargeMoney10;
    @BindView(R.id.recharge_money_20)
    TextView rechargeMoney20;
    @BindView(R.id.recharge_money_30)
    TextView rechargeMoney30;
    @BindView(R.id.recharge_money_50)
    TextView rechargeMoney50;
    @BindView(R.id.recharge_money_100)
    TextView rechargeMoney100;
    @BindView(R.id.recharge_money_200)
    TextView rechargeMoney200;
    @BindView(R.id.ll_chongzhi_paytype)
    LinearLayout llChongzhiPaytype;
    @BindView(R.id.iv_paytypechoose)
    ImageView ivPaytypechoose;
    @BindView(R.id.btn_recharge)
    Button btRecharge;
    @BindView(R.id.activity_recharge)
    LinearLayout activityRecharge;
    /**
     * Read in onCreate from the USER_DATA preferences. A missing phone gives an empty string,
     * which initData passes to ContentManager.
     */
    SharedPreferences user_data;
    String user_phone;

    private ContentManager mManager;
    /**
     * Card info taken once in initData. Its card number goes into the order request, while the
     * balance check in getOrderSign reads the info from ContentManager again.
     */
    private CardBaseInfoResponse mCardInfo;
    private boolean cardTouch = true;

    private String mCardAsn;
    private String mBalance;
    /**
     * Only a "00000" reply in getOrderSign's callback fills these. mInfoSign holds the same
     * tradeNo value as mTradeNo and is what GET_ORDER_INFO hands to PayTask.
     */
    private String mTradeNo;
    private String txnTime;
    private String orderId;
    private String mInfoSign;
    /**
     * True while the payment type is selected. It starts true, each tap on the pay-type row flips
     * it, and getOrderSign stops while it is false.
     */
    private boolean payTypeState = true;
    /**
     * Sent as the request's channel type and stored into ContentManager by startWriteActivity.
     * Nothing in this class changes it.
     */
    private String payType = "04";



    /**
     * Used as both the bus code and the city code of the order request.
     */
    private String cityCode = "5070";

    /**
     * This and the other BaseNFCActivity callbacks below have empty bodies, so this screen does
     * nothing on connection, start, card touch, APDU completion or NFC failure.
     */
    @Override
    public void onConnected(int connectStatus) {
    }

    @Override
    public void onStart(int start) {
    }


    @Override
    protected void onCardTouch() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_recharge);
        ButterKnife.bind(this);
        getApplicationContext();
        // Order matters here. user_phone must be read before initData, which passes it to
        // ContentManager, and initData must run before initView, which shows the mCardAsn and
        // mBalance that initData fills.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_phone = user_data.getString("user_phone", "");
        initData();
        initView();
        initListener();
        disableCopyAndPaste(etInputMoney);
    }

    private void initData() {
        // 获取全局的ConText对象
        mManager = ContentManager.getInstance();
        // Puts the phone number from preferences into the shared ContentManager, where
        // getOrderSign later reads it back for the request.
        mManager.setMobileNum(user_phone);
        // 获取卡片基本信息
        mCardInfo = mManager.getNFCCardBaseInfo();
        // Assumes ContentManager already holds the card info. A null from getNFCCardBaseInfo would
        // make these reads throw.
        mCardAsn = mCardInfo.getCardAsn();
        mBalance = mCardInfo.getBalance();
    }


    @Override
    protected void initView() {
        tvTitle.setText("NFC贴卡充值");
        cardNo.setText(mCardAsn);
        // mBalance keeps the card's raw value and is only converted by getfen2Yuan for display.
        cardBalance.setText(MoneyUtils.getfen2Yuan(mBalance));
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Every view registered here goes to onClick, which switches on the view id.
        ivBack.setOnClickListener(this);
        rechargeMoney10.setOnClickListener(this);
        rechargeMoney20.setOnClickListener(this);
        rechargeMoney30.setOnClickListener(this);
        rechargeMoney50.setOnClickListener(this);
        rechargeMoney100.setOnClickListener(this);
        rechargeMoney200.setOnClickListener(this);
        llChongzhiInput.setOnClickListener(this);
        llChongzhiPaytype.setOnClickListener(this);
        btRecharge.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // iv_back only closes the screen, and btn_recharge starts the order flow in getOrderSign.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_recharge:
                L.i("UI", "点击了充值");
                getOrderSign();
                break;
            // Each preset case gives only its own button the selected frame and white text and
            // resets the other five. It writes its yuan amount into tvChooseMoney and hides the
            // typed-amount field, so getOrderSign takes the preset branch.
            case R.id.recharge_money_10:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_selected));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.white));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                tvChooseMoney.setText("10");
                tvChooseMoney.setVisibility(View.VISIBLE);
                etInputMoney.setVisibility(View.GONE);
                break;
            case R.id.recharge_money_20:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_selected));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.white));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                tvChooseMoney.setText("20");
                tvChooseMoney.setVisibility(View.VISIBLE);
                etInputMoney.setVisibility(View.GONE);
                break;
            case R.id.recharge_money_30:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_selected));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.white));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                tvChooseMoney.setText("30");
                tvChooseMoney.setVisibility(View.VISIBLE);
                etInputMoney.setVisibility(View.GONE);
                break;
            case R.id.recharge_money_50:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_selected));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.white));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                tvChooseMoney.setText("50");
                tvChooseMoney.setVisibility(View.VISIBLE);
                etInputMoney.setVisibility(View.GONE);
                break;
            case R.id.recharge_money_100:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_selected));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.white));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                tvChooseMoney.setText("100");
                tvChooseMoney.setVisibility(View.VISIBLE);
                etInputMoney.setVisibility(View.GONE);
                break;
            case R.id.recharge_money_200:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_selected));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.white));
                tvChooseMoney.setText("200");
                tvChooseMoney.setVisibility(View.VISIBLE);
                etInputMoney.setVisibility(View.GONE);
                break;
            // Choosing custom input resets all six presets, empties tvChooseMoney and shows the
            // edit field, which sends getOrderSign down the typed-amount branch.
            case R.id.ll_chongzhi_input:
                rechargeMoney10.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney20.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney30.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney50.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney100.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney200.setBackground(getResources().getDrawable(R.mipmap.recharge_kuang_normal));
                rechargeMoney10.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney20.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney30.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney50.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney100.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                rechargeMoney200.setTextColor(getResources().getColor(R.color.chongzhi_textcolor));
                tvChooseMoney.setText("");
                tvChooseMoney.setVisibility(View.GONE);
                etInputMoney.setVisibility(View.VISIBLE);
                break;
            // Toggles the pay-type icon and payTypeState together. From the initial true state the
            // first tap deselects, and a second tap selects again.
            case R.id.ll_chongzhi_paytype:
                if (!payTypeState){
                    ivPaytypechoose.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                    payTypeState = true;
                }else {
                    ivPaytypechoose.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                    payTypeState = false;
                }
                break;
        }
    }

    /**
     * The recharge amount in hundredths of a yuan, as a string: for example "3000" for 30.
     * getOrderSign sets it, and it goes to NFCWriteCardActivity after a successful payment.
     */
    String cardFee;

    /**
     * 获取充值订单信息
     */
    private void getOrderSign() {
        // The visible input decides the branch: if the edit field is shown its typed yuan amount
        // is used, otherwise the chosen preset text.
        if (etInputMoney.getVisibility() == View.VISIBLE) {
            String cardMoney = etInputMoney.getText().toString().trim();
            Log.e("tag", "cardMoney：" + cardMoney);
            if ("".equals(cardMoney)) {
                CommonUtil.showToast("请选择支付金额！", this);
                return;
            }
            // The typed amount is in whole yuan and must be a multiple of 10. The modulo runs on a
            // double, and only after it passes is the value cut to an int to build the fee.
            if (Double.parseDouble(cardMoney) % 10 != 0) {
                Toast.makeText(this, "输入的金额需为10的整数倍！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Tracing a few inputs: "20.0" passes the modulo and becomes 20, giving "2000". "25"
            // leaves 5 and "10.5" leaves 0.5, so both were rejected above. A non-numeric string
            // makes parseDouble throw NumberFormatException.
            int i = (int) Double.parseDouble(cardMoney);
            cardFee = "" + i * 100;
            // The 200 cap is checked after cardFee is set. A typed 250 passes the modulo, sets
            // cardFee to "25000", and is then refused; the field keeps that value until the next
            // attempt recomputes it.
            if (Double.parseDouble(cardMoney) > 200) {
                Toast.makeText(this, "单笔交易金额不得大于200", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Appending "00" turns the preset yuan text into hundredths, so "50" becomes "5000".
            cardFee = tvChooseMoney.getText().toString().trim() + "00";
        }
        // An empty preset selection ends up as "00" here, and a typed 0 as "0".
        if ("00".equals(cardFee) || "0".equals(cardFee)) {
            CommonUtil.showToast("请选择支付金额！", this);
            return;
        }
        // The cap uses a fresh read of the card info from ContentManager rather than mBalance,
        // converted to yuan like the display.
        String balance = MoneyUtils.getfen2Yuan(ContentManager.getInstance().getNFCCardBaseInfo().getBalance());
       Log.v("TAG","balance:"+balance);
        // Worked example: with a converted balance of 950 and cardFee "10000", the sum is 950 +
        // 10000/100 = 1050, which is over the limit, so the recharge is refused.
        Double balanceD = Double.valueOf(balance) + (Double.valueOf(cardFee)/100);
        if (balanceD>1000){
            CommonUtil.showToast("为个人财产安全、账户金额不能超过一千元！",this);
            return;
        }
        Log.v("tag", "mManager.getMobileNum():" + mManager.getMobileNum());
        // The pay-type check runs after all the amount checks, so amount errors are reported
        // first.
        if (!payTypeState){
            CommonUtil.showToast("请选择支付方式",this);
            return;
        }
        // The request carries the card number from mCardInfo, the fee in hundredths, the terminal
        // id from Const, the current time from DateUtil, and the fixed payType and cityCode
        // values. A null mobile number is sent as an empty string.
        ApplyTradeNoRequest request1 = new ApplyTradeNoRequest();
        request1.setBusCode(cityCode);
        request1.setCardNo(mCardInfo.getCardAsn());
        request1.setChannelType(payType);
        request1.setCityCode(cityCode);
        request1.setMobile(mManager.getMobileNum()!=null?mManager.getMobileNum():"");
        request1.setPhysicsNo("00000000");
        request1.setRechangeMoney(cardFee);
        L.i("NFC充值--->终端编号", Const.TERMINAL_ID);
        request1.setTerminalId(Const.TERMINAL_ID);
        request1.setTrxDate(DateUtil.getCurTime());
        request1.setEqpid("0");
        String json = new Gson().toJson(request1);
        // Gson serialises the request, and OkGo posts it as a JSON body to the base NFC URL with
        // "12" appended. The callback below handles the reply asynchronously.
        PostRequest request = OkGo.post(Urls.BASE_NFC_URL + "12").upJson(json);
        request.execute(new AbsCallback<ApplyTradeNoResponse>() {
            @Override
            public ApplyTradeNoResponse convertSuccess(Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(ApplyTradeNoResponse o, Call call, Response response) {

                try {
                    // Gson parses the raw JSON into a Map, and retCode, tradeNo, orderId, txnTime
                    // and retMsg are read from it by name.
                    final String string = response.body().string();
                    L.i("UI", string);
                    Map<String, String> maps = new HashMap<>();
                    Gson gson = new Gson();
                    maps = gson.fromJson(string, Map.class);
                    // retCode "00000" stores the order fields and moves on to payment through
                    // GET_ORDER_INFO. "11111" shows a generic system error, and any other code
                    // shows the server's retMsg.
                    if ("00000".equals(maps.get("retCode"))) {
                        mTradeNo = maps.get("tradeNo");
                        orderId = maps.get("orderId");
                        txnTime = maps.get("txnTime");
                        // mInfoSign gets the same tradeNo value; that string is what PayTask
                        // receives as the order info.
                        mInfoSign = maps.get("tradeNo");
                        mHandler.sendEmptyMessage(GET_ORDER_INFO);
                    } else if ("11111".equals(maps.get("retCode"))) {
                        // The toasts are wrapped in runOnUiThread so they show on the UI thread,
                        // whichever thread runs this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("系统异常，请您稍候再试！", NFCChongZhiActivity.this);
                            }
                        });
                    } else {
                        final String msg = maps.get("retMsg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(msg, NFCChongZhiActivity.this);
                            }
                        });
                    }
                } catch (IOException e) {
                    // If reading the body throws an IOException, its text is shown and no payment
                    // starts.
                    CommonUtil.showToast(e.toString(), NFCChongZhiActivity.this);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Any request failure becomes an ERROR message, which shows the shared connection
                // error text from Commons.
                mHandler.sendEmptyMessage(ERROR);
            }
        });
    }


    @Override
    public void onCompleted(ApduResponse response) {

    }

    /**
     * Created by a field initializer while the activity is built on the main thread, so messages
     * from the network callback and the payment thread are handled on the main looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error, NFCChongZhiActivity.this);
                    break;
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i("充值-------", "handleMessage: ++++++++++"+resultInfo);
                        CommonUtil.showToast("支付成功", NFCChongZhiActivity.this);
                        // On success the next screen gets the order id, transaction time and
                        // cardFee from this activity's fields. This screen then finishes, so going
                        // back skips it.
                        Intent intent2 = new Intent(NFCChongZhiActivity.this, NFCWriteCardActivity.class);

                        intent2.putExtra("order_id", orderId);
                        intent2.putExtra("txn_time", txnTime);
                        intent2.putExtra("cardFee", cardFee);
                        startActivity(intent2);
                        finish();
                    } else {
                        // Any status other than 9000 shows the memo and leaves the screen open.
                        // Tapping recharge again requests a new order.
                        Log.i("充值-------", "handleMessage: ++++++++++"+resultStatus);
                        CommonUtil.showToast(memo, NFCChongZhiActivity.this);
                    }
                    break;
                case GET_ORDER_INFO:
                    // Payment starts only when the stored trade number is non-empty; an empty one
                    // does nothing.
                    if (!mInfoSign.isEmpty()) {
                        final String orderInfo = mInfoSign;
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the payment flow returns, so it runs on a new
                                // thread and posts its result map back as SDK_PAY_FLAG.
                                PayTask alipay = new PayTask(NFCChongZhiActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;
            }
        }
    };

    /**
     * Saves payType into ContentManager, then opens NFCWriteCardActivity with the order id and
     * transaction time. Unlike the success path in mHandler, it passes no cardFee.
     */
    private void startWriteActivity() {
        ContentManager.getInstance().setPayType(payType);
        Intent intent = new Intent(this, NFCWriteCardActivity.class);
        // 传递订单号
        intent.putExtra("order_id", orderId);
        intent.putExtra("txn_time", txnTime);
        startActivity(intent);
        finish();
    }


    @Override
    public void onNFCFailed(Exception e) {

    }
}
