/*
 * Shows the result of a recharge from values passed in the launching intent's extras, then sends
 * the user back to the card-reading screen or closes. onCreate sets the layout, binds the view
 * fields and then fills them. initData reads the extras, formats the amount and balance with
 * Utils.fen2Yuan, and stores the balance in the ContentManager singleton so other screens can read
 * it. The back key, the back icon and the continue button all open NFCReadCardActivity before
 * finishing; the other button only finishes.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;

public class M1RechargeSuccActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Assigned through the binding class by ButterKnife.bind and null until then, so initView and
     * initData must run after binding.
     */
    ImageView ivBack;
    TextView tvTitle;
    TextView txtTradeMoney;
    TextView txtOrderNo;
    TextView txtCardNo;
    TextView txtPayType;

    TextView txtCardBalance;
    TextView txtTradeDate;



    private String orderno;        //充值订单号
    private String cardno;
    private String balance;
    private String date;                 //交易时间
    private String payType;           //交易方式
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Views without an id report NO_ID and just close the screen.
            case View.NO_ID:
                finish();
                break;
//                重新充值
            case R.id.activity_recharge_success_continueRecharge:
                startActivity(new Intent(this, NFCReadCardActivity.class));
                finish();
                break;
//                 返回主界面
            case R.id.activity_recharge_success_backToMain:
                finish();
                break;


            case R.id.iv_back:
                startActivity(new Intent(M1RechargeSuccActivity.this, NFCReadCardActivity.class));
                finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finish the event is still handed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
              startActivity(new Intent(this, NFCReadCardActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void initView() {
        tvTitle.setText("充值成功");


    }

    protected void initData() {
        // Assumes the intent carries extras; without them getExtras returns null and the first
        // getString throws.
        Bundle extras = getIntent().getExtras();
        orderno = extras.getString("orderno");
        cardno = extras.getString("cardno");
        balance = extras.getString("balance");
        payType = extras.getString("paytype");
        // Only the code 01 selects the first label; any other value, null included, shows the
        // second.
        txtPayType.setText("01".equals(payType) ? "和包支付" : "支付宝");

        date = extras.getString("date");
        orderMoney = extras.getString("orderMoney");
        txtTradeMoney.setText(!TextUtils.isEmpty(orderMoney) ? Utils.fen2Yuan(orderMoney) + "元" : "");
        // Null or empty amounts show empty text, but the balance is stored in ContentManager
        // either way.
        txtCardBalance.setText(!TextUtils.isEmpty(balance) ? Utils.fen2Yuan(balance) + "元" : "");
        ContentManager.getInstance().setBalance(balance);
        txtCardNo.setText(!TextUtils.isEmpty(cardno) ? cardno : "");

        // The date shown is the device's current time formatted here, not the date extra.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        txtTradeDate.setText(str);
        txtOrderNo.setText(!TextUtils.isEmpty(orderno) ? orderno : "");
    }
}
