/*
 * Runs the recharge screen for an M1 transit card whose details were stored earlier in the
 * ContentManager singleton. It shows the card number and balance, lets the user pick a preset
 * amount or type one, and then starts a payment. Pressing the recharge button checks the amount
 * and limits, then posts a trade-number request as JSON with OkGo. On a success code it hands the
 * returned trade string to the Alipay PayTask on a worker thread. The result comes back through
 * mHandler, and status 9000 opens M1WriteCardActivity with the order data and the values this
 * screen received in its launching Intent.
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

import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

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
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DateUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.MoneyUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * The activity is the click listener for every tappable view, so onClick tells them apart by view
 * id; the amount chosen lives only in which of tvChooseMoney and etInputMoney is visible and what
 * it holds.
 */
public class M1ChongZhiActivity extends BaseNFCActivity implements View.OnClickListener {

    TextView cardNo,cardBalance,rechargeMoney10,rechargeMoney20,rechargeMoney30,rechargeMoney50,rechargeMoney100,rechargeMoney200,tvChooseMoney,tvTitle;
    ImageView ivPaytypechoose,ivBack;
    LinearLayout llChongzhiInput,llChongzhiPaytype,activityRecharge;
    EditText etInputMoney;
    Button btRecharge;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the PayTask result map back from the pay
     * thread, GET_ORDER_INFO means a trade string is ready in mInfoSign, and ERROR shows the
     * shared connection-error toast.
     */
    private static final int SDK_PAY_FLAG = 101;
    private static final int GET_ORDER_INFO = 110;
    private static final int ERROR = 120;
    private static final int READ_CARD = 0x1;
    private static final int GETBALANCE = 1330;
    /**
     * Starts true and flips on each tap of the pay-type row; getOrderSign refuses to submit while
     * it is false, after the amount checks have passed.
     */
    private boolean payTypeState=true;//支付方式选择状态
    /**
     * Assigned only here, then sent as the request's channel type and forwarded to the write-card
     * screen as the "paytype" extra.
     */
    private String payType="04";//默认充值方式
    /**
     * The same value fills both busCode and cityCode in the trade-number request.
     */
    private String cityCode="5070";
    /**
     * cardFee holds the amount in fen as a string and cardFeeYuan the same amount in whole yuan;
     * choosing 50 gives "5000" and "50".
     */
    String cardFee,cardFeeYuan;
    private String mTradeNo;
    private CardBaseInfoResponse mCardInfo;
    private String mCardAsn;
    private String mBalance;
    /**
     * orderId and txnTime are filled from the server's success reply in getOrderSign and forwarded
     * as "order_id" and "txn_time" once payment succeeds.
     */
    private String orderId;
    private String txnTime;
    private ContentManager mManager;
    SharedPreferences user_data;
    String user_phone;
    /**
     * centerSn, keyas and cardAsn are read from the launching Intent and are only passed on to
     * M1WriteCardActivity; cardAsn is kept apart from mCardAsn, which is read from ContentManager
     * and shown on screen.
     */
    private String centerSn;//中心编号
    private String keyas;
    private String cardAsn;
    /**
     * A Handler built with no Looper argument binds to the thread creating the activity, the main
     * thread, so each case here can touch views and start activities directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        String memo = payResult.getMemo();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            Log.i("充值-------", "handleMessage: ++++++++++" + resultInfo);
                            CommonUtil.showToast("支付成功",M1ChongZhiActivity.this);
                            // Every value the write-card screen is given comes from fields set
                            // earlier: the launch extras, the prefs phone number, the amount in
                            // yuan and the server's order id and time; "comefrom" is set to this
                            // class's name as a marker.
                            Intent intent = new Intent(M1ChongZhiActivity.this,M1WriteCardActivity.class);
                            intent.putExtra("order_id", orderId);
                            intent.putExtra("txn_time", txnTime);
                            intent.putExtra("cardFee", cardFeeYuan);
                            intent.putExtra("centerSn",centerSn);
                            intent.putExtra("user_phone",user_phone);
                            intent.putExtra("keyas",keyas);
                            intent.putExtra("paytype",payType);
                            intent.putExtra("cardAsn",cardAsn);
                            intent.putExtra("comefrom","M1ChongZhiActivity");
                            startActivity(intent);
                            // Finishing here means pressing back on the write-card screen does not
                            // return to a payment page for an order that is already paid.
                            finish();
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            Log.i("充值-------", "handleMessage: ++++++++++" + resultStatus);
                            CommonUtil.showToast(memo,M1ChongZhiActivity.this);
                        }
                    break;
                case GET_ORDER_INFO:
                    // mInfoSign is set only in getOrderSign's "00000" branch, just before this
                    // message is sent, so it holds the trade string the server returned.
                    if(!mInfoSign.isEmpty()){
                        final String orderInfo = mInfoSign;   // 订单信息
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(M1ChongZhiActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                // payV2 blocks until the user leaves the Alipay flow; its result
                                // map is handed back to mHandler as SDK_PAY_FLAG so the outcome is
                                // handled on the main thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error,M1ChongZhiActivity.this);
                    break;
            }
        }
    };
    /**
     * The order string passed to PayTask; it is the same tradeNo value also kept in mTradeNo.
     */
    private String mInfoSign;
    private boolean cardTouch = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_recharge);
        ButterKnife.bind(this);
        getApplicationContext();
        // user_phone falls back to "" when no phone has been stored; initData copies it into
        // ContentManager, and the request later reads it from there.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_phone = user_data.getString("user_phone","");
        Intent centerSn_Intent = getIntent();
        centerSn = centerSn_Intent.getStringExtra("centerSn");
        Intent keyas_Intent = getIntent();
        keyas = keyas_Intent.getStringExtra("keyas");
        Intent cardAsn_Intent = getIntent();
        cardAsn = cardAsn_Intent.getStringExtra("cardAsn");
        // Order matters: initData needs user_phone set just above, and initView needs mCardAsn and
        // mBalance, which initData fills.
        initData();
        initView();
        initListener();
        //禁用软键盘粘贴功能

        disableCopyAndPaste(etInputMoney);

    }

    /**
     * Reads the M1 card record cached in the ContentManager singleton; it must already hold a
     * record, since getCardAsn is called on the result without a check.
     */
    private void initData() {
        mManager = ContentManager.getInstance();
        mManager.setMobileNum(user_phone);
        mCardInfo = mManager.getM1CardBaseInfo();
        mCardAsn = mCardInfo.getCardAsn();
        mBalance = mCardInfo.getBalance();
    }

    @Override
    protected void initView() {
        // The card number and balance on screen come from the cached record, not from reading the
        // card here.
        tvTitle.setText("NFC贴卡充值");
        cardNo.setText(mCardAsn);
        cardBalance.setText(MoneyUtils.getfen2Yuan(mBalance));

    }


    private void initListener() {
        ivBack.setOnClickListener(M1ChongZhiActivity.this);
        rechargeMoney10.setOnClickListener(M1ChongZhiActivity.this);
        rechargeMoney20.setOnClickListener(M1ChongZhiActivity.this);
        rechargeMoney30.setOnClickListener(M1ChongZhiActivity.this);
        rechargeMoney50.setOnClickListener(M1ChongZhiActivity.this);
        rechargeMoney100.setOnClickListener(M1ChongZhiActivity.this);
        rechargeMoney200.setOnClickListener(M1ChongZhiActivity.this);
        llChongzhiInput.setOnClickListener(M1ChongZhiActivity.this);
        llChongzhiPaytype.setOnClickListener(M1ChongZhiActivity.this);
        btRecharge.setOnClickListener(M1ChongZhiActivity.this);

    }

    @Override
    public void onClick(View v) {
        // Each preset case gives the tapped tile the selected background and white text, resets
        // the other five, writes its amount into tvChooseMoney and hides the custom input, so
        // getOrderSign reads the preset.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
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
            // Choosing custom input clears all tiles, empties and hides tvChooseMoney and shows
            // etInputMoney, so getOrderSign takes the typed amount instead.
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
            // Toggles the pay-type icon and payTypeState together; tapping twice returns to the
            // starting state with the method selected.
            case R.id.ll_chongzhi_paytype:
               if(!payTypeState){
                   ivPaytypechoose.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype));
                   payTypeState=true;
               }else {
                   ivPaytypechoose.setBackground(getResources().getDrawable(R.mipmap.yajin_paytype_unpressed));
                   payTypeState=false;
               }
                break;
            case R.id.btn_recharge:
                Log.i("ApduExecutor", "M1ChongZhiActivity--充值");
                //充值信息签名
               getOrderSign();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the amount, the 1000-yuan ceiling and the pay type, then asks the server for a trade
     * number; each failed check shows a toast and returns before any request is sent. On a success
     * code it stores the order data and sends GET_ORDER_INFO to start payment.
     */
    private void getOrderSign() {
        // The visible view decides the source: the typed field when shown, otherwise the preset
        // text in tvChooseMoney.
        if(etInputMoney.getVisibility()==View.VISIBLE){
            String cardMoney=etInputMoney.getText().toString().trim();
            Log.e("tag", "cardMoney："+cardMoney);
            // Typed checks in order: empty text, amount not above 0, not a multiple of 10; for
            // example 35 fails with 35 % 10 = 5, while 40 passes.
            if("".equals(cardMoney)){
                CommonUtil.showToast("请选择支付金额！",M1ChongZhiActivity.this);
                return;
            }else if(Double.parseDouble(cardMoney)<=0){
                Toast.makeText(this,"输入的金额需大于0！",Toast.LENGTH_SHORT).show();
                return;
            }else if(Double.parseDouble(cardMoney)%10!=0){
                Toast.makeText(this,"输入的金额需为10的整数倍！",Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast applies to the parsed value before the multiply, so "40" gives 40 * 100 =
            // 4000 fen and cardFeeYuan "40".
            cardFee=(int) Double.parseDouble(cardMoney)*100+"";
            cardFeeYuan=(int) Double.parseDouble(cardMoney)+"";
            // The 200-yuan single-transaction cap is checked on the typed path only; the presets
            // top out at 200 already. For example 210 passes the multiple-of-10 check but stops
            // here.
            if(Double.parseDouble(cardMoney)>200){
                Toast.makeText(this,"单笔交易金额不得大于200",Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            // The preset text is in yuan, so appending "00" converts it to fen: "30" becomes
            // "3000".
            cardFee=tvChooseMoney.getText().toString().trim()+"00";
            cardFeeYuan=tvChooseMoney.getText().toString().trim();
        }
        // cardFee is "00" only when the preset text was empty, which is the state the custom-input
        // case leaves tvChooseMoney in.
        if("00".equals(cardFee)){
            CommonUtil.showToast("请选择支付金额！",M1ChongZhiActivity.this);
            return;
        }

        // The balance is read again from ContentManager and converted to yuan, then summed with
        // the recharge; a balance of 950 plus 100 gives 1050, which exceeds 1000 and is refused.
        String balance= CharUtils.fen2Yuan(ContentManager.getInstance().getM1CardBaseInfo().getBalance());
        Log.v("TAG","balance:"+balance);
        if(Double.valueOf(balance)+Double.valueOf(cardFeeYuan) > 1000) {
            CommonUtil.showToast("为个人财产安全、账户金额不能超过一千元！",M1ChongZhiActivity.this);
            return;
        }

        Log.v("tag", "mManager.getMobileNum():" + mManager.getMobileNum());
        if (!payTypeState){
            CommonUtil.showToast("请选择支付方式",this);
            return;
        }
        // The request carries the card number from the cached record, the amount in fen from
        // cardFee, the terminal id from Const and the current time from DateUtil; a null mobile
        // number is sent as "".
        ApplyTradeNoRequest request = new ApplyTradeNoRequest();
        request.setBusCode(this.cityCode);
        request.setCardNo(mCardInfo.getCardAsn());
        request.setChannelType(this.payType);
        request.setCityCode(this.cityCode);
        request.setMobile(mManager.getMobileNum() != null ? mManager.getMobileNum() : "");
        request.setPhysicsNo("00000000");
        request.setRechangeMoney(cardFee);//本次充值的金额 分
        L.i("NFC充值--->终端编号", Const.TERMINAL_ID);
        request.setTerminalId(Const.TERMINAL_ID);
        request.setTrxDate(DateUtil.getCurTime());
        request.setEqpid("0");

        String json = new Gson().toJson(request);
        String url = Urls.BASE_NFC_URL+"12";
        OkGo.<ApplyTradeNoResponse>post(url)
              .upJson(json)
              .execute(new AbsCallback<ApplyTradeNoResponse>() {

              @Override
              public void onError(Call call,Response response,Exception e){
                  mHandler.sendEmptyMessage(ERROR);
              }

              @Override
              public ApplyTradeNoResponse convertSuccess(Response response) throws Exception {
                  // Reading the whole body into the source buffer and returning null means
                  // onSuccess receives a null object and parses the buffered body text itself.
                  response.body().source().request(Long.MAX_VALUE);
                  return null;
              }

              @Override
              public void onSuccess(ApplyTradeNoResponse apduResponse,Call call,Response response){
                  try {
                      String result = response.body().string();
                      L.i("UI", result);
                      Map<String,Object> dataMap = new HashMap<>();
                      // Gson parses into a plain Map, so the string fields are cast from Object;
                      // dataMap is not used after this line.
                      Map map = new Gson().fromJson(result, Map.class);


                      // retCode "00000" is success, "11111" gets a generic system-error toast, and
                      // any other code shows the server's retMsg text.
                      if("00000".equals(map.get("retCode"))){

                          // tradeNo is stored both as mTradeNo and as mInfoSign; only mInfoSign is
                          // read later, by the GET_ORDER_INFO case.
                          mTradeNo = (String) map.get("tradeNo");
                          orderId = (String) map.get("orderId");
                          txnTime = (String) map.get("txnTime");
                          mInfoSign=(String) map.get("tradeNo");
                          // Payment starts through the handler rather than directly, so PayTask is
                          // created and its thread started from the main thread.
                          mHandler.sendEmptyMessage(GET_ORDER_INFO);
                      }else if("11111".equals(map.get("retCode"))){
                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  CommonUtil.showToast("系统异常，请您稍候再试！",M1ChongZhiActivity.this);
                              }
                          });
                      }else{
                          final String message =(String) map.get("retMsg");
                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  CommonUtil.showToast(message,M1ChongZhiActivity.this);
                              }
                          });
                      }
                  } catch (IOException e) {
                      // The IOException comes from reading the body as a string; its text is shown
                      // as the toast message.
                      CommonUtil.showToast(e.toString(),M1ChongZhiActivity.this);
                  }

              }

      });
    }

    /**
     * Stores payType in ContentManager and opens NFCWriteCardActivity with only the order id and
     * transaction time, then closes this screen; the success path in mHandler opens
     * M1WriteCardActivity instead.
     */
    private void startWriteActivity() {
        ContentManager.getInstance().setPayType(payType);
        Intent intent = new Intent(this,NFCWriteCardActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("txn_time", txnTime);
        startActivity(intent);
        finish();
    }

    /**
     * The base class's NFC callbacks are all left empty here: the screen does no card I/O and
     * works only from the record already stored in ContentManager.
     */
    @Override
    public void onStart(int cmdType) {

    }

    @Override
    public void onConnected(int cmdType) {

    }

    @Override
    protected void onCardTouch() {

    }

    @Override
    public void onCompleted(ApduResponse result) {

    }

    @Override
    public void onNFCFailed(Exception e) {

    }



}
