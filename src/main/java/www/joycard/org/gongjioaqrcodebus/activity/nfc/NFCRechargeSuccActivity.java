/*
 * Shows the result of a recharge. initData fills the labels from the launching intent's extras and
 * the pay type kept in ContentManager, then writes the shown balance back into ContentManager. The
 * NFC hooks here do nothing, and the buttons either close the screen or start a new card read.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;

public class NFCRechargeSuccActivity extends BaseNFCActivity implements View.OnClickListener {

    ImageView ivBack;
    TextView tvTitle;

    TextView txtTradeMoney;
    TextView txtOrderNo;
    TextView txtCardNo;
    TextView txtPayType;
    TextView txtCardBalance;
    TextView txtTradeDate;

    private String cardno;
    private String balance;
    private String orderno;
    private String date;
    private String payType;
    private String orderMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_succ);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onCardTouch() {

    }


    @Override
    protected void initView() {
        tvTitle.setText("充值成功");

    }

    protected void initData() {
        payType = ContentManager.getInstance().getPayType();
        // Pay type 01 selects the first label; any other value, null included, selects the second.
        txtPayType.setText("01".equals(payType) ? "和包支付" : "支付宝");
        // getExtras is used without a null check, so the screen must be started with extras; a
        // missing individual key only leaves its label empty.
        Bundle extras = getIntent().getExtras();
        orderno = extras.getString("orderno");
        cardno = extras.getString("cardno");
        balance = extras.getString("balance");
        date = extras.getString("date");
        orderMoney = extras.getString("orderMoney");
        // orderMoney goes through Utils.fen2Yuan before the unit suffix is added, while balance is
        // shown exactly as it was passed.
        txtTradeMoney.setText(!TextUtils.isEmpty(orderMoney) ? Utils.fen2Yuan(orderMoney) + "元" : "");
        txtCardBalance.setText(!TextUtils.isEmpty(balance) ? balance + "元" : "");
        ContentManager.getInstance().setBalance(balance);
        txtCardNo.setText(!TextUtils.isEmpty(cardno) ? cardno : "");
        // The date shown is the device clock at display time, formatted with a China locale; the
        // date extra read above is not used for it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String nowtime = sdf.format(new Date());
        txtTradeDate.setText(nowtime);
        txtOrderNo.setText(!TextUtils.isEmpty(orderno) ? orderno : "");
    }

    @Override
    public void onStart(int eventId) {

    }

    @Override
    public void onConnected(int eventId) {

    }

    @Override
    public void onCompleted(ApduResponse response) {

    }

    @Override
    public void onNFCFailed(Exception e) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // -1 is View.NO_ID, the id of a view that has none.
            case -1:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_recharge_success_continueRecharge:
                //持续充值
                Intent intent = new Intent(this, NFCReadCardActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_recharge_success_backToMain:
                //返回首页
                finish();
                break;
        }
    }
}
