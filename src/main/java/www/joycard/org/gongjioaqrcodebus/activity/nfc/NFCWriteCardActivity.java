/*
 * Writes a paid recharge onto an NFC card, then opens the success screen. initData builds one
 * recharge request from the intent's order id, time and cardFee, and reads card info that
 * ContentManager must already hold. When a card is touched, onCardTouch opens a channel on the
 * executor inherited from BaseNFCActivity, and onConnected sends the request. The result arrives
 * in onCompleted and errors arrive in onNFCFailed. A failed write leaves the activity open so the
 * card can be touched again, while a good one starts NFCRechargeSuccActivity and finishes. One
 * WheelProgressDialog is shared by every step and is shown or hidden around each attempt.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.CardInfoException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.OpenChannelException;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.NFCRechargeApduRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.RechargeApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.MoneyUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.view.WheelProgressDialog;

/**
 * NFC写卡充值
 */
public class NFCWriteCardActivity extends BaseNFCActivity implements View.OnClickListener {

    /**
     * Tag handed to connect for this request; the callbacks below receive a tag but never read it.
     */
    private static final int RECHARGE = 1;
    String cardFee;
    ImageView ivBack;
    TextView tvTitle;
    TextView txtNotice;

    private ContentManager mManager;
    /**
     * Loaded in initData only for logging; onCompleted reads the card info from ContentManager
     * again.
     */
    private CardBaseInfoResponse cardBaseInfo;
    private NFCRechargeApduRequest mRechargeApduRequest;
    /**
     * Created on the first show and reused afterwards; it is still null if dismissProgressDialog
     * runs before any show.
     */
    private WheelProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_write_card);
        // Binding must run before initView, which writes to tvTitle and txtNotice.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        tvTitle.setText("NFC贴卡充值");
        txtNotice.setText("请将普通卡放置在NFC手机感应区");
        // The listener given to the alert has an empty body.
        CommonUtil.alert(this, "请再次将卡片放置在NFC感应区", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    protected void initData() {
        mManager = ContentManager.getInstance();
        // ContentManager must already hold NFC card info, as NfcOrderInfoAdapter sets before
        // starting this activity; a null value makes the toString call below throw.
        cardBaseInfo = mManager.getNFCCardBaseInfo();
        L.i("UI", "NFCWriteCardActivity" + cardBaseInfo.toString());

        Intent intent = getIntent();
        String orderId = intent.getStringExtra("order_id");
        String txnTime = intent.getStringExtra("txn_time");
        cardFee = intent.getStringExtra("cardFee");
        L.i("UI", "NFCWriteCardActivity orderId=" + orderId + ";txn_time=" + txnTime);
        mRechargeApduRequest = new NFCRechargeApduRequest();
        mRechargeApduRequest.setOrderId(orderId);
        mRechargeApduRequest.setTxnTime(txnTime);
        // cardFee must be a plain integer string: a null extra or a value like "12.5" makes
        // Integer.parseInt throw NumberFormatException here.
        mRechargeApduRequest.setMoney(Integer.parseInt(cardFee));


    }

    @Override
    protected void onCardTouch() {
        // Dismissing before showing resets the shared dialog when a card is touched again during
        // an earlier attempt.
        dismissProgressDialog();
        showProgressDialog("写卡中，请稍后...");
        try {
            this.mNFCApduExecutor.connect(RECHARGE);
        } catch (OpenChannelException e) {
            // Only the dialog is removed when the channel cannot open; no message is shown and the
            // card can be touched again.
            dismissProgressDialog();
        }
    }

    @Override
    public void onStart(int tag) {
        txtNotice.setText("写卡中，请稍后...");
    }

    @Override
    public void onConnected(int tag) {
        // Sends the request built in initData; the same object is sent again on every retry.
        mNFCApduExecutor.runApdu(mRechargeApduRequest);
    }

    @Override
    public void onCompleted(ApduResponse apduResponse) {
        Log.i("ApduExecutor", "ApduExecutor+onCompleted");
        dismissProgressDialog();
        // Assumes the executor answers this request with a RechargeApduResponse. When isOk() is
        // false the spinner goes, the activity stays and the notice shows the write failed.
        RechargeApduResponse rechargeApduResponse = (RechargeApduResponse) apduResponse;
        if (rechargeApduResponse.isOk()) {
            Bundle bundle = new Bundle();
            bundle.putString("orderno", mRechargeApduRequest.getOrderId());
            bundle.putString("cardno", ContentManager.getInstance().getNFCCardBaseInfo().getCardAsn());
            // The balance is computed here, not read back from the card: the stored balance plus
            // the recharged amount.
            bundle.putString("balance", getSuccessBalance(ContentManager.getInstance().getNFCCardBaseInfo().getBalance(), mRechargeApduRequest.getMoney()));
            L.i("devlog", mRechargeApduRequest.getMoney() + "");
            bundle.putString("orderMoney", mRechargeApduRequest.getMoney() + "");
            Intent intent = new Intent(NFCWriteCardActivity.this, NFCRechargeSuccActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            txtNotice.setText("写卡失败，请重新将卡片放置在NFC感应区");
        }
    }

    /**
     * 充值成功的余额
     */
    private String getSuccessBalance(String WriteCardBalance, int rechargeMoney) {
        // A null or empty stored balance counts as zero.
        String storedBalance = TextUtils.isEmpty(WriteCardBalance) ? "0" : WriteCardBalance;
        // Sums in integer units before formatting, e.g. stored "1000" and rechargeMoney 1250 give
        // "2250" for MoneyUtils.getfen2Yuan; a non-numeric stored balance throws
        // NumberFormatException.
        String balance = String.valueOf(Integer.parseInt(storedBalance) + rechargeMoney);
        return MoneyUtils.getfen2Yuan(balance);
    }

    @Override
    public void onNFCFailed(Exception e) {
        dismissProgressDialog();
        // A CardInfoException updates the notice only when its code is CARD_NOT_SAME; any other
        // code just closes the dialog with no message.
        if (e instanceof CardInfoException) {
            CardInfoException exception = (CardInfoException) e;
            if (exception.getErrorCode() == CardInfoException.CARD_NOT_SAME) {
                txtNotice.setText(exception.getMsg());
            }
        } else {
            // Every other failure shows an alert with the exception's message.
            this.showAlertDialog(e.getMessage());
        }
    }


    @Override
    public void onClick(View v) {
        // Only a view id of -1 finishes the activity; other clicks are ignored.
        if (v.getId() == -1) {// AlertDialog关闭健
            this.finish();
        }
    }


    /**
     * Defaults: not cancelable, and indeter false.
     */
    protected void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    protected void showProgressDialog(String message, boolean cancdel) {
        showProgressDialog(message, cancdel, false);
    }

    protected void showProgressDialog(String message, boolean cancdel,boolean indeter) {
        // indeter takes effect only when the dialog is first built; later calls change the message
        // and cancelable flag but keep the first indeter value.
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new WheelProgressDialog(this, message, indeter);
        }
        // Progress is cleared on each show so a reused dialog does not keep an earlier value.
        this.mProgressDialog.clearProgress();
        this.mProgressDialog.setCancelable(cancdel);
        this.mProgressDialog.setMessage(message);
        this.mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, so callbacks can
        // call it in any state.
        if (this.mProgressDialog != null) {
            if (this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
            }
        }
    }
}
