/*
 * Shows the stored second account's details and lets the user copy the account number, unbind the
 * linked card or request closing the account. onCreate reads the account fields from the
 * "userOpenAccountInfo" preferences, the phone number from "USER_DATA" and the balance from the
 * intent extra "money". It then picks the bound or unbound layout by whether bankCard is empty and
 * fills the text views. Unbinding and closing both go through one confirmation popup whose confirm
 * button shows the progress overlay and posts the request. A successful unbind is passed to a
 * Handler, which switches to the unbound layout and clears the stored bankCard.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.PopUpUtils;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 二类账户信息
 */

public class SecondAccountInfoActivity extends BaseActivity {
    /**
     * Message id the Handler treats as a successful unbind.
     */
    public static final int MESSAGE_SUCCESS_TOUNBIND =0;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.tv_cardNo)
    TextView tvCardNo;
    @BindView(R.id.oneLine)
    TextView oneLine;
    @BindView(R.id.copeCardNo)
    TextView copeCardNo;
    @BindView(R.id.twoLine)
    TextView twoLine;
    @BindView(R.id.unBindCard)
    TextView unBindCard;
    @BindView(R.id.cardNo)
    TextView cardNo;
    @BindView(R.id.threeLine)
    TextView threeLine;
    @BindView(R.id.ToUnBindCard)
    TextView ToUnBindCard;
    @BindView(R.id.fourLine)
    TextView fourLine;
    @BindView(R.id.rl_cardNo)
    RelativeLayout rlCardNo;
    @BindView(R.id.tv_userName)
    TextView tvUserName;
    @BindView(R.id.rl_userName)
    RelativeLayout rlUserName;
    @BindView(R.id.tv_registerDate)
    TextView tvRegisterDate;
    @BindView(R.id.rl_registerDate)
    RelativeLayout rlRegisterDate;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.ll_cardinfo_hasBind)
    LinearLayout llCardinfoHasBind;
    @BindView(R.id.rl_name)
    RelativeLayout rlName;
    @BindView(R.id.tv_bindCardInfo)
    TextView tvBindCardInfo;
    @BindView(R.id.btnXiaoKa)
    Button btnXiaoKa;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;


    /**
     * money is the balance text from the intent, checked before closing; bankCard is the linked
     * card shown in cardNo and sent when unbinding.
     */
    private String money, bankCard;//一类卡号
    String threeBankCard;
    private String openUser;
    private String CreateTime;
    /**
     * Shared by both popups; each one shown replaces it, so the dismiss listeners close whichever
     * popup was shown last.
     */
    PopupWindow popupWindow;
    private String userPhone;
    /**
     * Runs on the main thread. On a successful unbind it shows the unbound layout and commits an
     * empty bankCard, so onCreate picks the unbound layout next time.
     */
    Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_SUCCESS_TOUNBIND:
                    unBindCard.setVisibility(View.VISIBLE);
                    llCardinfoHasBind.setVisibility(View.GONE);
                    getSharedPreferences("userOpenAccountInfo",MODE_PRIVATE).edit().putString("bankCard","").commit();
                    Toast.makeText(SecondAccountInfoActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_info);
        ButterKnife.bind(this);
        SharedPreferences userDataSp = getSharedPreferences("userOpenAccountInfo", MODE_PRIVATE);
        threeBankCard = userDataSp.getString("threeBankCard", "");
        bankCard = userDataSp.getString("bankCard", "");
        openUser = userDataSp.getString("name", "");
        CreateTime = userDataSp.getString("time", "");
        SharedPreferences mUserData = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        userPhone = mUserData.getString("user_phone", "");
        money = getIntent().getStringExtra("money");
        // A missing or empty linked card shows the unbound layout; any other value shows the bound
        // details.
        if (bankCard == null || TextUtils.isEmpty(bankCard)) {
            unBindCard.setVisibility(View.VISIBLE);
            llCardinfoHasBind.setVisibility(View.GONE);
        } else {
            unBindCard.setVisibility(View.GONE);
            llCardinfoHasBind.setVisibility(View.VISIBLE);
        }
        initView();

    }

    /**
     * Runs after onCreate has read the preferences, so the fields it shows are already set.
     */
    @Override
    protected void initView() {
        super.initView();
        tvUserName.setText(openUser);
        tvRegisterDate.setText(CreateTime);
        tvCardNo.setText(threeBankCard);
        cardNo.setText(bankCard);


    }

    /**
     * One handler for all five clickable views, told apart by view id.
     */
    @OnClick({R.id.back, R.id.copeCardNo, R.id.unBindCard, R.id.ToUnBindCard, R.id.btnXiaoKa})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.copeCardNo:
                // With no number there is nothing to copy, so neither the clipboard nor the popup
                // is used.
                if (TextUtils.isEmpty(threeBankCard)) {
                    CommonUtil.showToast("卡号为空", this);
                    return;
                }
                CommonUtil.copy(threeBankCard, this);
                showCopyCardNo();
                break;
            case R.id.ToUnBindCard:
                showUnBindCard("去解绑");
                break;
            // This view only shows a toast.
            case R.id.unBindCard:
                Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnXiaoKa:
                // money must be present and numeric, since parseDouble throws otherwise; for
                // example "0.01" blocks closing with a toast, while "0" or "0.00" goes on to the
                // confirmation popup.
                if (Double.parseDouble(money) > 0) {
                    CommonUtil.showToast("您的账户尚有可用余额，无法进行销户申请！", this);
                    return;
                }
                showUnBindCard("去销卡");
                break;
        }

    }

    private void getToBindCard(){

    }

    /**
     * 请求销户
     * 参数：card 公交卡key值
     */
    private void getXiaoKa(){
        // Both response codes only show the server's message, and no screen state changes on
        // success; the overlay shown by the popup's confirm button is hidden in both callbacks.
        OkGo.<String>post(Urls.secondxiaohu)
                .params("card",user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Log.i("销卡", "onSuccess: " + s);
                        Gson gson = new Gson();
                        Map<String, Object> map = gson.fromJson(s, Map.class);
                        String code = (String) map.get("code");
                        String msg = (String) map.get("message");
                        if ("1".equals(code)) {
                            CommonUtil.showToast(msg, SecondAccountInfoActivity.this);
                        } else {
                            CommonUtil.showToast(msg, SecondAccountInfoActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        CommonUtil.showToast(Commons.connection_error, SecondAccountInfoActivity.this);
                    }
                });
    }

    /**
     * 请求解绑
     * 参数：bankCard 一卡通银行卡号
     * threeBankcard 三方银行卡号
     * phone 手机号
     */
    private void getToUnBindCard() {
        // Sends both card numbers and the phone number. Code "1" is passed to the Handler; any
        // other code shows the server's message.
        OkGo.<String>post(Urls.secondunbindCard)
                .params("bankCard", bankCard)
                .params("threeBankcard", threeBankCard)
                .params("phone", userPhone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Log.i("", "onSuccess: " + s);
                        Gson gson = new Gson();
                        Map<String, Object> parseMap = gson.fromJson(s, Map.class);
                        String code = (String) parseMap.get("code");
                        String msg = (String) parseMap.get("message");
                        if ("1".equals(code)) {
                            mhandler.sendEmptyMessage(MESSAGE_SUCCESS_TOUNBIND);
                        } else {
                            CommonUtil.showToast(msg,SecondAccountInfoActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        CommonUtil.showToast(Commons.connection_error,SecondAccountInfoActivity.this);
                    }
                });
    }


    /**
     * The label s picks both the warning text and the request run on confirm: "去解绑" runs
     * getToUnBindCard and "去销卡" runs getXiaoKa.
     */
    private void showUnBindCard(final String s) {
        View popView = LayoutInflater.from(this).inflate(R.layout.item_unbindcard_secondaccount, null);
        popupWindow = PopUpUtils.getPopUp(popView, this);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(popView);
        // Touches outside do not dismiss the popup, so only its two buttons close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView hintContent = popView.findViewById(R.id.hintContent);
        if ("去解绑".equals(s)) {
            hintContent.setText("解除此卡后您将不能对该卡进行资金转入转出功能，确定解绑吗？");
        } else if ("去销卡".equals(s)) {
            hintContent.setText("注销卡片后您将不能进行二类账户交易，确定注销吗？");
        } else if ("去绑卡".equals(s)) {

        }
        popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popView.findViewById(R.id.submitUnBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first, then the overlay stays visible until the request's
                // callback hides it.
                popupWindow.dismiss();
                llLoadprogress.setVisibility(View.VISIBLE);
                if ("去绑卡".equals(s)) {
                } else if ("去销卡".equals(s)) {
                        getXiaoKa();
                } else if ("去解绑".equals(s)) {
                       getToUnBindCard();
                }
            }
        });
    }

    /**
     * Confirms that the account number was copied, with the number shown in bold.
     */
    private void showCopyCardNo() {
        View popView = LayoutInflater.from(this).inflate(R.layout.item_copycardno, null);
        popupWindow = PopUpUtils.getPopUp(popView, this);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(popView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView copyText = popView.findViewById(R.id.copyText);
        TextView submitUnBind = popView.findViewById(R.id.submitUnBind);
        copyText.setText("卡号" + threeBankCard + "已复制到剪切板");
        SpannableString spannableString = new SpannableString(copyText.getText().toString());
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The span starts at 2 because the prefix "卡号" is two characters, so it covers just the
        // number; a 19-digit number is bolded from index 2 up to, but not including, 21.
        spannableString.setSpan(styleSpan, 2, 2 + threeBankCard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyText.setText(spannableString);
        // Makes the touch highlight on this text invisible.
        copyText.setHighlightColor(Color.TRANSPARENT);
        submitUnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
