/*
 * Shows a bank card screen with the card number masked from saved preferences and reloads the card
 * balance from the server on every resume. The recharge, withdraw and large-recharge buttons each
 * first ask the server for a status. Their callbacks post a what-code to mHandler, which opens the
 * next screen or the bind-card popup. FromRuOrChu, data and balance are shared state: a click or
 * callback sets them before the handler or popup reads them, so setting them must come before the
 * request that leads to the read.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.PopUpUtils;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class SecondAccountBackCardInfoActivity extends BaseActivity {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this instance, so
     * destroying an older instance does not wipe a newer one.
     */
    public static SecondAccountBackCardInfoActivity mInstance;
    /**
     * Holds "Ru" for transfer-in or "Chu" for transfer-out. It is static so other classes can read
     * it, and showBindCard reads it to pick the popup hint.
     */
    public static String FromRuOrChu = "Ru";//标记是充值还是提现
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    RelativeLayout title;
    @BindView(R.id.cardNo)
    TextView cardNo;
    @BindView(R.id.cardyue_showOrHide)
    ImageView cardyueShowOrHide;
    @BindView(R.id.moneyShow)
    TextView moneyShow;
    @BindView(R.id.moneyHide)
    TextView moneyHide;
    @BindView(R.id.tv_cardservice)
    TextView tvCardservice;
    @BindView(R.id.bankcard_cardbags)
    TextView bankcardCardbags;
    @BindView(R.id.bankcard_saccountinfo)
    TextView bankcardSaccountinfo;
    @BindView(R.id.bankcard_charge)
    TextView bankcardCharge;
    @BindView(R.id.bankcard_tixian)
    TextView bankcardTixian;
    @BindView(R.id.bankcard_dealrecord)
    TextView bankcardDealrecord;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;
    @BindView(R.id.tv_bankcard_recharge)
    TextView tvBankcardRecharge;
    @BindView(R.id.tv_bankcard)
    TextView tvBankcard;
    //眼睛展示三类卡卡内余额
    boolean isShow = true;
    /**
     * Static copy of the formatted balance text. It is written only after a successful balance
     * query.
     */
    public static String ThreeCardYuE;
    /**
     * Filled from the bind-status response. The BindCard case reads bind_medium and bind_name from
     * its first entry.
     */
    List<Map> data;
    private String threeBankCard;
    PopupWindow popupWindow;
    /**
     * Raw balance string from the last successful query. The Opened case forwards it under the key
     * "balence".
     */
    String balance;
    /**
     * BindCard, NotBindCard, Opened and notOpen are the message what-codes that mHandler switches
     * on, so each must stay distinct.
     */
    private static final int BindCard = 1420;
    private static final int NotBindCard = 1430;
    private final int Opened = 1020;
    private final int notOpen = 1021;
    /**
     * Every server-status outcome is turned into a screen change here. Each case starts one
     * activity or shows the popup.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Opened:
                    startActivity(new Intent(SecondAccountBackCardInfoActivity.this,SecondAccountRechargeActivity.class).putExtra("balence",balance));
                    break;
                case notOpen:
                    startActivity(new Intent(SecondAccountBackCardInfoActivity.this,SecondAccountOpenSmallProtocolActivity.class));
                    break;
                case BindCard:
                    Intent intent = new Intent(SecondAccountBackCardInfoActivity.this, SecondAccountChargeActivity.class);
                    // BindCard is sent only after getUserBindCardStatus has stored data, so the
                    // list is read after the response has filled it.
                    intent.putExtra("bankCard",data.get(0).get("bind_medium").toString());
                    intent.putExtra("bankCardName",data.get(0).get("bind_name").toString());
                    startActivity(intent);
                    break;
                case NotBindCard:
                    Log.i("未绑卡", "handleMessage: ");
                    showBindCard();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_back_card_info);
        ButterKnife.bind(this);
        mInstance = this;
        SharedPreferences sharedPreferences = getSharedPreferences("userOpenAccountInfo", Context.MODE_PRIVATE);
        threeBankCard = sharedPreferences.getString("threeBankCard", "");
        Log.i("三类卡号", "onCreate: " + threeBankCard);
        // Keeps the first and last four digits. For example, "6217001234567890" becomes "6217
        // ********** 7890".
        cardNo.setText(threeBankCard.substring(0, 4) + " ********** " + threeBankCard.substring(threeBankCard.length() - 4));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress view before the request. Both callbacks of getCardYuE hide it again.
        llLoadprogress.setVisibility(View.VISIBLE);
        getCardYuE();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    private void getCardYuE() {
        // Posts the inherited user_logical_card value. Code "1" shows the balance, code "0" toasts
        // the server message, and any other code only hides the progress view.
        OkGo.<String>post(Urls.secondQueryCardBalance).tag(this)
                .params("card",user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("卡余额", "onSuccess: "+s);
                        llLoadprogress.setVisibility(View.GONE);
                        // code, message and balance are cast to String, so the response must carry
                        // them as JSON strings.
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        String message = (String)map.get("message");
                        if ("1".equals(code)){
                            balance = (String) map.get("balance");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Always shows two decimals. For example, "12.5" shows as
                                    // "12.50" and "3" shows as "3.00".
                                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
                                    moneyShow.setText(df.format(Double.parseDouble(balance)));
                                    ThreeCardYuE = moneyShow.getText().toString();
                                }
                            });
                        }
                        else if ("0".equals(code)){
                            CommonUtil.showToast(message, SecondAccountBackCardInfoActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        CommonUtil.showToast(Commons.connection_error, SecondAccountBackCardInfoActivity.this);
                    }
                });
    }

    /**
     * tv_imginput is routed here even though it has no bound field. Its click is wired only as a
     * listener.
     */
    @OnClick({R.id.tv_bankcard_recharge,R.id.tv_imginput,R.id.back, R.id.cardyue_showOrHide, R.id.bankcard_saccountinfo, R.id.bankcard_charge, R.id.bankcard_tixian, R.id.bankcard_dealrecord,R.id.tv_bankcard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_bankcard_recharge://大额充值
                llLoadprogress.setVisibility(View.VISIBLE);
                hasOpenSmallPayProtocol();
                break;
            case R.id.tv_bankcard://银行卡管理
                startActivity(new Intent(this,SAccountChooseKaiHuBankActivity.class));
                break;
            case R.id.tv_imginput://重传认证图片
                startActivity(new Intent(this, SecondAccountAuthRealNameActivity.class).putExtra("from","fromImgReUpLoad"));
                break;
            case R.id.back://返回键
                finish();
                break;
            case R.id.cardyue_showOrHide://三类卡余额展示
                // isShow true means the amount is visible. The first tap hides it and shows the
                // closed-eye icon, and the next tap restores it.
                if (isShow) {
                    moneyShow.setVisibility(View.GONE);
                    moneyHide.setVisibility(View.VISIBLE);
                    cardyueShowOrHide.setBackgroundResource(R.mipmap.icon_eye_close);
                } else {
                    moneyShow.setVisibility(View.VISIBLE);
                    moneyHide.setVisibility(View.GONE);
                    cardyueShowOrHide.setBackgroundResource(R.mipmap.icon_eye_open);
                }
                isShow = !isShow;
                break;
            case R.id.bankcard_saccountinfo://三类账户信息
                // Passes whatever text moneyShow holds, even while the amount is hidden.
                startActivity(new Intent(this, SecondAccountInfoActivity.class).putExtra("money",moneyShow.getText().toString()));
                break;
            case R.id.bankcard_charge://转入充值
                // The flag must be set before the request, because showBindCard reads it only when
                // the NotBindCard answer arrives.
                FromRuOrChu = "Ru";//标记是充值还是提现
                getUserBindCardStatus();
                llLoadprogress.setVisibility(View.VISIBLE);
                break;
            case R.id.bankcard_tixian://转出提现
                FromRuOrChu = "Chu";//标记是充值还是提现
                getUserBindCardStatus();
                llLoadprogress.setVisibility(View.VISIBLE);
                break;
            case R.id.bankcard_dealrecord://三类账户交易记录
                startActivity(new Intent(this, SecondAccountDealRecordActivity.class));
                break;
        }
    }

    /**
     * Code "1" stores threeBankCard and data and then sends BindCard. Code "0" sends NotBindCard.
     * Any other code toasts the server message, and a network error hides the progress view and
     * toasts a connection error.
     */
    private  void getUserBindCardStatus(){//判断用户是否绑过卡
        OkGo.<String>post(Urls.secondaccountBindCardStatus)
                .tag(this)
                .params("card", user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Map map = new Gson().fromJson(s,Map.class);
                        String code = (String) map.get("code");
                        String message = (String) map.get("message");
                        if ("1".equals(code)){
                            // Replaces the number read from preferences. The masked text set in
                            // onCreate is not redrawn.
                            threeBankCard = (String) map.get("threeBankCard");
                            data = (List) map.get("data");
                            mHandler.sendEmptyMessage(BindCard);
                        }else if("0".equals(code)){
                            mHandler.sendEmptyMessage(NotBindCard);
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SecondAccountBackCardInfoActivity.this,message,Toast.LENGTH_SHORT).show();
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
                                llLoadprogress.setVisibility(View.GONE);
                                Toast.makeText(SecondAccountBackCardInfoActivity.this,Commons.connection_error,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
    /**
     * Code "1" sends Opened, which opens the recharge screen with the current balance. Code "0"
     * sends notOpen, which opens the protocol screen. Other codes toast the server message.
     */
    private  void hasOpenSmallPayProtocol(){//判断用户是否开通小额协议
        OkGo.<String>post(Urls.SmallPayProtocalOpenStatus)
                .tag(this)
                .params("card", user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        // The unchecked Gson Map is read as String values, so code and message
                        // must arrive as JSON strings.
                        Map<String,String> map = new Gson().fromJson(s,Map.class);
                        String code = map.get("code");
                        String message = map.get("message");
                        if ("1".equals(code)){
                            mHandler.sendEmptyMessage(Opened);
                        }else if("0".equals(code)){
                            mHandler.sendEmptyMessage(notOpen);
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SecondAccountBackCardInfoActivity.this,message,Toast.LENGTH_SHORT).show();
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
                                llLoadprogress.setVisibility(View.GONE);
                                Toast.makeText(SecondAccountBackCardInfoActivity.this,Commons.connection_error,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Posts status "4" with the card and only logs the response body. It changes no view or field.
     */
    private void getUserXiaoKa(){
        OkGo.<String>post(Urls.secondIsxiaoka)
                .tag(this)
                .params("status","4")
                .params("card", user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("销卡判断", "onSuccess: "+s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }
    /**
     * Builds the popup through PopUpUtils. The hint is chosen by FromRuOrChu, and any value other
     * than "Ru" or "Chu" leaves the hint at its layout text. Both buttons dismiss the popup, and
     * bindCard then opens SABindCardActivity.
     */
    private void showBindCard() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_showbindcard, null);
        // Kept in a field so the two click listeners below can dismiss it.
        popupWindow = PopUpUtils.getPopUp(view, this);
        TextView hintTv = view.findViewById(R.id.hintTv);
        if ("Ru".equals(FromRuOrChu)){
            hintTv.setText("您还没有绑定银行卡，无法进行转入充值!");
        }else if("Chu".equals(FromRuOrChu)){
            hintTv.setText("您还没有绑定银行卡，无法进行转出提现！");
        }
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.bindCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(SecondAccountBackCardInfoActivity.this, SABindCardActivity.class));
            }
        });
    }
}
