/*
 * Recharges a MIFARE Classic card over NFC in two encrypted server round trips. When started from
 * NFCPayMentActivity, onResume reads sector 1 with a key derived from the UID and asks the server
 * for the sector A keys. Otherwise it takes those keys from the intent. writeCard then checks that
 * the tapped card matches the saved card number, reads the balance and the last recharge and
 * consume records, and posts them to M1RECHARGE1. The reply's B keys and trade date reach
 * changeCardFile through mHandler, which rewrites block 6 and balance blocks 9 and 10 and reports
 * the outcome to M1RECHARGE2. Card data, keys and balance sit in instance fields, so each step
 * relies on the earlier ones having filled them.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.CommonBean;
import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Converter;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.WheelProgressDialog;

public class M1WriteCardActivity extends BaseNFCActivity implements View.OnClickListener {
    private NfcAdapter mAdapter;
    /**
     * Result of the most recent sector authentication; each step overwrites it, so it only
     * reflects the last call made.
     */
    private boolean auth;
    private boolean flagB;
    private boolean flagRes;
    private ContentManager mManager;
    /**
     * Transaction sequence number parsed from hex chars 4..8 of block 24 in writeCard.
     */
    private int cardIndex;
    /**
     * Hex chars 12..14 of block 24, read in writeCard.
     */
    private String blackState;
    /**
     * Single hex char (index 3) of block 24; writeCard parses it as a decimal digit to pick the
     * block holding the last consume record.
     */
    private String recordtip;
    private String cardAuthCode;
    private String cardNo;
    private CardBaseInfoResponse cardBaseInfo;
    private String uid;
    /**
     * Key strings of 112 hex chars from the server, split by parseKeyA and parseKeyB into 16-char
     * slots; slot n holds the key for sector n.
     */
    private String keyaList;
    private String keybList;

    /**
     * Each key is the first 12 hex chars (6 bytes) of its slot; the digit matches the sector it
     * opens.
     */
    private String keyA1, keyB1;
    private String keyA2, keyB2;
    private String keyA3, keyB3;
    private String keyA4, keyB4;
    private String keyA5, keyB5;
    private String keyA6, keyB6;

    private String keybbList;
    private String cardLeft;
    private int CardLeft = -9999;//单位：分，电子钱包原来的余额；-9999表示未读取
    private String lastRechargeApdu = "00000000000000000000000000000000";//最近一次充值记录
    private String lastConsumeApdu = "00000000000000000000000000000000";//最近一次消费记录
    private String phone;
    private String order_id;
    private String txn_time;
    private String cardFee;
    private String cardFee00;
    /**
     * Its last 8 chars go into block 6 by getSector12Data, and the whole value goes into the
     * string built by calculateTac.
     */
    private String terminalId = Const.TERMINAL_ID;
    private String cardType;
    private String cityCode = "5070";
    private String phyType = "03";
    private String centerSn;
    /**
     * Copy of block 6 taken before it is overwritten, so changeCardFile can write it back if the
     * balance write fails.
     */
    private byte[] dataSector12;
    private byte[] dataSector60;
    private String tradeDate;
    private String cardAsn;
    private String calcardAsn;
    //UI
    private WheelProgressDialog mProgressDialog;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.fl_tickeCard_recharge)
    RelativeLayout flTickeCardRecharge;
    @BindView(R.id.ll_progress_page)
    LinearLayout llProgressPage;
    @BindView(R.id.tv_card_prompt)
    TextView tvCardPrompt;

    private String balance;
    private String tradeType;

    /**
     * Message codes for mHandler: GETKEYADATA follows the key A reply, GETKEYB follows the
     * M1RECHARGE1 reply, and SUCCESS follows the M1RECHARGE2 report.
     */
    private static int GETKEYADATA = 1122;
    private static int GETKEYB = 1010;
    private static final int READ_CARD = 1;
    private static final int SUCCESS = 1212;
    private boolean onCardTeach = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_write_card);
        // Binding must come before initView, which sets text on the bound tvTitle.
        ButterKnife.bind(this);
        L.i("写卡界面", "onCreate");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvCardPrompt.setText("请将普通卡放置在NFC手机感应区");
        Log.i("写卡界面", "onResume");
        // Read again on every resume, so the card flow below repeats each time the activity comes
        // back to the foreground.
        uid = ContentManager.getInstance().getM1Uid();//得到UID

        getData();//获取传递的值

        // The NFCPayMentActivity path must first fetch the A keys from the server; every other
        // caller passes them in the "keyas" extra together with centerSn.
        if ("NFCPayMentActivity".equals(comeFrom)) {
            if (uid != null) {
                getKeyA();

                Log.i("ApduExecutor", "补领");
            }
        } else {
            String keyas = getIntent().getStringExtra("keyas");
            L.i("ApduExecutor", "keyas received");
            // Fills keyA1..keyA6, which writeCard needs before it can authenticate any sector.
            parseKeyA(keyas);
            centerSn = getIntent().getStringExtra("centerSn");
            writeCard();
            Log.i("ApduExecutor", "写卡");
        }
    }

    //获取传递过来的值
    private String comeFrom;

    private void getData() {
        phone = getIntent().getStringExtra("user_phone");
        order_id = getIntent().getStringExtra("order_id");
        txn_time = getIntent().getStringExtra("txn_time");
        //支付方式
        paytype = getIntent().getStringExtra("paytype");
        //获取保存的卡号
        cardAsn = getIntent().getStringExtra("cardAsn");
        // cardFee must be whole yuan as plain digits, since appending "00" turns it into fen ("50"
        // becomes "5000"), and cardFee00 is later parsed with Integer.parseInt.
        cardFee = getIntent().getStringExtra("cardFee");
        //把金额转成分单位的
        cardFee00 = cardFee + "00";
        comeFrom = getIntent().getStringExtra("comefrom");
        Log.i("ApduExecutor", "从补领界面来的" + comeFrom);
        Log.i("ApduExecutor", "传递金额（元）" + cardFee);
        Log.i("ApduExecutor", "传递金额（分）" + cardFee00);
        Log.i("ApduExecutor", "保存的卡号：" + cardAsn);
    }

    /**
     * Authenticates sector 1 with a key derived from the UID, reads block 4 for card number, auth
     * code, use state and type, and posts them to KEYA2_6. On retCode "0" the reply's centerSn and
     * keyaList are stored and GETKEYADATA is sent, which parses the keys and runs writeCard. Any
     * card error shows a prompt to place the card again.
     */
    private void getKeyA()//直接扫描直接请求密钥
    {
        uid = ContentManager.getInstance().getM1Uid();//得到UID
        Log.i("ApduExecutor", uid + "");
        //1. 认证
        String key = Converter.getSector1KeyA(uid);
        MifareClassic mifareClassic = ContentManager.getInstance().getMifareClassic();
        //建立连接,读取并返回数据
        if (!mifareClassic.isConnected()) {
            try {
                // A failed connect is only printed; the authenticate call below then throws, and
                // the outer catch shows the re-place prompt.
                mifareClassic.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //认证
            boolean auth = mifareClassic.authenticateSectorWithKeyA(1, CharUtils.hexStringToBytes(key));
            if (auth) {

                // Block 4 is block 0 of sector 1; as hex, chars 8..16 give the card number suffix,
                // 16..24 the auth code, 24..26 the use state and 26..28 the card type.
                byte[] data = mifareClassic.readBlock(4);
                Log.i("ApduExecutor", CharUtils.bytesToHexString(data));
                // 截取卡号
                cardNo = uid + CharUtils.bytesToHexString(data).substring(8, 16);
                Log.i("ApduExecutor", "cardNo----》" + cardNo);

                // 截取卡认证码
                cardAuthCode = CharUtils.bytesToHexString(data).substring(16, 24);
                Log.i("ApduExecutor", "cardAuthCode----》" + cardAuthCode);

                //使用状态
                String use = CharUtils.bytesToHexString(data).substring(24, 26);
                Log.i("ApduExecutor", "use----》" + use);
                // Only a use state of "02" goes on to the key request; any other value stops here
                // with a toast.
                if (!"02".equals(use)) {
                    //卡片未启用
                    Toast.makeText(getApplicationContext(), "卡片未启用", Toast.LENGTH_SHORT).show();
                } else {
                    // 获取卡类型
                    String cardType = CharUtils.bytesToHexString(data).substring(26, 28);
                    Log.i("ApduExecutor", "cardType----》" + cardType);
                    //读取最近的充值记录
                    byte[] record = mifareClassic.readBlock(6);
                    // Block 6 is the third block of sector 1, the layout that getSector12Data
                    // writes.
                    String recordHex = CharUtils.bytesToHexString(record);
                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(record));
                    //上次充值时间
                    String recordTime = Converter.MCM2NormalTime(CharUtils.bytesToHexString(record).substring(0, 8));
                    // MCM2NormalTime turns the first 8 hex chars into a time string that is split
                    // at char 8 into a date part and the remainder; chars 16..20 of the record are
                    // read as a decimal yuan amount.
                    String recordDate = recordTime.substring(0, 8);
                    String nowTime = recordTime.substring(8);
                    Log.i("ApduExecutor》", "充值信息:" + recordDate);
                    Log.i("ApduExecutor》", "充值信息:" + nowTime);

                    //充值类型
                    String rechargeType = "02";
                    Log.i("ApduExecutor》", "充值信息:" + rechargeType);
                    //充值金额
                    String countFee = (Integer.parseInt(recordHex.substring(16, 20)) + "") + "00";
                    Log.i("ApduExecutor》", "充值信息:" + countFee);

                    // The key request identifies the card by UID, card number, type and auth code
                    // together with the user's phone and the terminal id.
                    Map<String, String> map = new HashMap<>();
                    map.put("telphone", phone);
                    map.put("terminalId", terminalId);
                    map.put("physicsNo", uid);
                    //卡类型
                    map.put("cardType", cardType);
                    //卡号
                    map.put("cardNo", cardNo);
                    //卡认证码
                    map.put("cardAuthCode", cardAuthCode);

                    final Gson gson = new Gson();
                    String json = gson.toJson(map);
                    Log.i("ApduExecutor", "未加密字段" + json);
                    //加密
                    String decode = Commons.ECC_key;//获取加密的字段
                    String content = json;//上传的数据
                    // The JSON is encrypted with Commons.ECC_key, and the reply is decrypted with
                    // the same key in onSuccess.
                    String enContent = CommonUtil.Encrypt(decode, content);

                    // Tagged with the activity so requests can be looked up or cancelled by this
                    // tag through OkGo.
                    PostRequest request = OkGo.post(Urls.KEYA2_6).tag(this);
                    request.upJson(enContent).execute(new AbsCallback<CommonBean>() {

                        @Override
                        public void onSuccess(CommonBean commonBean, Call call, Response response) {
                            try {
                                // The body can still be read here because convertSuccess buffered
                                // it in full; the CommonBean argument is null.
                                String result = response.body().string();
                                Log.i("ApduExecutor", "数据"+result);
                                if (TextUtils.isEmpty(result)) {
                                    Log.i("ApduExecutor", "超时，得到数据为空");
                                    Toast.makeText(getApplicationContext(), "网络超时，请重新贴放卡片", Toast.LENGTH_SHORT).show();
                                } else {
                                    String json = CommonUtil.Decrypt(Commons.ECC_key, result);
                                    Map map = gson.fromJson(json, Map.class);
                                    String retCode = (String) map.get("retCode");
                                    final String mMessage = (String) map.get("retMsg");
                                    // retCode "0" means the keys were issued. Processing moves to
                                    // mHandler, so parseKeyA and writeCard run on the handler's
                                    // thread, not in this callback.
                                    if ("0".equals(retCode)) {
                                        centerSn = (String) map.get("centerSn");
                                        keyaList = (String) map.get("keyaList");
                                        mHandler.sendEmptyMessage(GETKEYADATA);
                                    } else {
                                        //回调  主线程更新Ui
                                        if ("null".equals(mMessage)) {
                                            // A retMsg of the text "null" first shows a generic
                                            // server-error toast; the retMsg toast below is shown
                                            // in every failure case.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast("服务器数据异常，请稍后再试", M1WriteCardActivity.this);
                                                }
                                            });
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtil.showToast(mMessage, M1WriteCardActivity.this);
                                            }
                                        });
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(Commons.connection_error, M1WriteCardActivity.this);
                                }
                            });
                        }

                        // Pulls the whole response body into the source buffer so onSuccess can
                        // still call body().string(); returning null leaves the bean empty.
                        @Override
                        public CommonBean convertSuccess(Response response) throws Exception {
                            response.body().source().request(Long.MAX_VALUE);
                            return null;
                        }
                    });
                }
            } else {
                // 密钥验证失败 需要重新写卡
                Toast.makeText(getApplicationContext(), "请重新放置卡片", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.i("ApduExecutor", "异常123123" + e.getMessage());
            // 密钥验证失败 需要重新写卡
            Toast.makeText(getApplicationContext(), "请重新放置卡片", Toast.LENGTH_SHORT).show();
        }
    }

    // 重新改写扇区12 扇区21
    private void changeCardFile() {
        // 解析从服务器获取到的密钥B
        parseKeyB(keybList);

        // Runs after GETKEYB, so keybList, tradeDate, CardLeft, keyA1 and the card fields must
        // already be set by writeCard and its reply.
        MifareClassic mifareClassic = ContentManager.getInstance().getMifareClassic();
        // "1" means failed; it turns "0" only once the block 6 write returns, and returns to "1"
        // if the balance write fails.
        String flagre = "1";
        // 第一扇区上传信息
        try {

            // Block 6 is read under key A and saved before switching to key B1 for the write;
            // without that copy no rollback would be possible.
            auth = mifareClassic.authenticateSectorWithKeyA(1, CharUtils.hexStringToBytes(keyA1));
            //读取原第一扇区，第三区块 数据
            dataSector12 = mifareClassic.readBlock(6);
            //认证第一扇区密钥B1，如果正确，往第一扇区，第三区块（6），写入数据
            auth = mifareClassic.authenticateSectorWithKeyB(1, CharUtils.hexStringToBytes(keyB1));
            Log.i("ApduExecutor", "写卡验证1--->" + auth);

            Log.i("ApduExecutor", "写卡验证1--->" + getSector12Data(cardFee));
            //往第一扇区，第三区块（6），写入数据
            mifareClassic.writeBlock(6, CharUtils.hexStringToBytes(getSector12Data(cardFee)));
            // writeBlock throws on a failed write, so this line is reached only when block 6 was
            // written; any exception keeps flagre at "1".
            flagre = "0";


        } catch (Exception e) {
        }
        // Balance blocks are touched only after the block 6 write has succeeded.
        if ("0".equals(flagre)) {
            try {
                // 第二扇区数据 交易后，钱包余额字段和验证余额字段
                auth = mifareClassic.authenticateSectorWithKeyB(2, CharUtils.hexStringToBytes(keyB2));
                Log.i("ApduExecutor", "写卡验证2--->" + auth);
                Log.i("ApduExecutor", "写卡验证1--->" + getSector21Data(cardFee00));

                // Blocks 9 and 10 both get the same content from getSector21Data, with the new
                // balance in fen.
                mifareClassic.writeBlock(9, CharUtils.hexStringToBytes(getSector21Data(cardFee00)));
                mifareClassic.writeBlock(10, CharUtils.hexStringToBytes(getSector21Data(cardFee00)));

            } catch (Exception e) {
                // 写入失败，恢复第一扇区原数据
                try {
                    // Rollback re-authenticates sector 1 with key B1 and writes back the saved
                    // dataSector12; errors during this restore are swallowed.
                    auth = mifareClassic.authenticateSectorWithKeyB(1, CharUtils.hexStringToBytes(keyB1));
                    mifareClassic.writeBlock(6, dataSector12);

                } catch (Exception e1) {


                }
                flagre = "1";
            }

        }
        Log.i("ApduExecutor", "结果21" + flagre);
        // Both outcomes are reported to M1RECHARGE2 with the same card and order fields. Success
        // sends result "0" with the TAC string; failure sends result "1" with an empty TAC and an
        // error message.
        if ("0".equals(flagre)) {
            Map<String, String> map = new HashMap<>();
            map.put("telphone", phone);
            map.put("terminalId", terminalId);
            map.put("physicsNo", uid);
            //卡号
            map.put("cardNo", cardNo);
            // 卡类型
            map.put("cardType", cardType);
            // 订单号
            map.put("orderId", order_id);
            map.put("phyType", phyType);
            //计算圈存后生成的tac
            String mac = calculateTac(Integer.parseInt(cardFee00));
            map.put("tacInfo", mac);
            map.put("centerSn", centerSn);
            map.put("result", "0");

            map.put("errMsg", "");

            Gson gson = new Gson();
            String json = gson.toJson(map);
            Log.i("ApduExecutor", "未加密字段" + json);
            //加密
            String decode = Commons.ECC_key;//获取加密的字段
            String content = json;//上传的数据
            String enContent = CommonUtil.Encrypt(decode, content);
            // Posted without a tag, unlike the key A request.
            PostRequest request = OkGo.post(Urls.M1RECHARGE2);
            request.upJson(enContent).execute(new AbsCallback<Object>() {

                @Override
                public void onSuccess(Object o, Call call, Response response) {

                    // Only a successful report leads on to the success screen, through the SUCCESS
                    // message.
                    mHandler.sendEmptyMessage(SUCCESS);

                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A network error leaves the card already written; only a prompt and an alert
                    // are shown.
                    tvCardPrompt.setText("网络请求异常，请稍后再试");
                    CommonUtil.alert(M1WriteCardActivity.this, "网络请求异常，请稍后再试", null);
                }

                @Override
                public Object convertSuccess(Response response) throws Exception {
                    return null;
                }
            });

        } else {
            Map<String, String> map = new HashMap<>();
            map.put("telphone", phone);
            map.put("terminalId", terminalId);
            map.put("physicsNo", uid);
            //卡号
            map.put("cardNo", cardNo);
            // 订单号
            map.put("orderId", order_id);
            // 卡类型
            map.put("cardType", cardType);
            map.put("phyType", phyType);
            map.put("tacInfo", "");
            map.put("centerSn", centerSn);
            map.put("result", "1");

            map.put("errMsg", "充值失败");
            // The failure prompt and alert appear right away, before the failure report is sent,
            // and its reply is ignored.
            tvCardPrompt.setText("充值失败");
            CommonUtil.alert(M1WriteCardActivity.this, "充值失败", null);
            Gson gson = new Gson();
            String json = gson.toJson(map);
            Log.i("ApduExecutor", "未加密字段" + json);
            //加密
            String decode = Commons.ECC_key;//获取加密的字段
            String content = json;//上传的数据
            String enContent = CommonUtil.Encrypt(decode, content);
            PostRequest request = OkGo.post(Urls.M1RECHARGE2);
            request.upJson(enContent).execute(new AbsCallback<Object>() {

                @Override
                public void onSuccess(Object o, Call call, Response response) {

                }

                @Override
                public Object convertSuccess(Response response) throws Exception {
                    return null;
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                }
            });

        }
    }

    //4-写卡（开始执行写卡前充值）
    private void writeCard() {
        // Checks that the tapped card is the saved one, then reads sectors 1, 2, 6 and 3 or 4 to
        // collect card number, balance, last recharge and last consume records, and posts them to
        // M1RECHARGE1. A reply with retCode "0" stores tradeDate and keybList and sends GETKEYB.
        L.i("写卡", "=================开始===================");

        MifareClassic mifareClassic = ContentManager.getInstance().getMifareClassic();
        if (!mifareClassic.isConnected()) {
            try {
                mifareClassic.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("ApduExecutor", "mifareClassic:" + mifareClassic);
        Log.i("ApduExecutor", "UID" + (ContentManager.getInstance().getM1Uid()));
        Log.i("ApduExecutor", "保存的卡号：" + cardAsn);
        // The UID goes through Converter.high2low, is read as a hex number and printed in decimal,
        // so it can be compared with cardAsn, which is stored in decimal.
        calcardAsn = new BigInteger(Converter.high2low(ContentManager.getInstance().getM1Uid()), 16) + "";

        //十进制字符为9位时，要在前面加“0”
        int length = calcardAsn.length();
        // Only a 9-digit value gets a leading zero (123456789 becomes 0123456789); other lengths
        // are compared as they are.
        if (length == 9)
            calcardAsn = "0" + calcardAsn;
        if (!cardAsn.equals(calcardAsn)) {
            Toast.makeText(getApplicationContext(), "请使用同一张卡片", Toast.LENGTH_SHORT).show();
            tvCardPrompt.setText("请使用同一张卡片");
            dismissProgressDialog();
        } else {
            tvCardPrompt.setText("写卡中，请不要移动卡片");

            try {
                // Reset on each run so that an earlier failed read does not block this one;
                // sectors 2 and 6 set it false when authentication fails.
                Normal = true;
                //第一扇区
                auth = mifareClassic.authenticateSectorWithKeyA(1, CharUtils.hexStringToBytes(keyA1));
                //读取第一扇区第一块的数据
                byte[] data = mifareClassic.readBlock(4);
                // If sector 1 did not authenticate, readBlock throws and the outer catch shows the
                // re-place prompt; otherwise block 4 is sliced as in getKeyA.
                Log.i("ApduExecutor》", CharUtils.bytesToHexString(data));
                //截取卡号
                cardNo = uid + CharUtils.bytesToHexString(data).substring(8, 16);
                Log.i("ApduExecutor", "cardNo----》" + cardNo);
                // 截取卡认证码
                cardAuthCode = CharUtils.bytesToHexString(data).substring(16, 24);
                Log.i("ApduExecutor", "cardAuthCode----》" + cardAuthCode);
                //截取卡类型
                cardType = CharUtils.bytesToHexString(data).substring(26, 28);
                Log.i("ApduExecutor", "cardType----》" + cardType);
                //读取第三区块内容获取最近一次充值记录
                byte[] record = mifareClassic.readBlock(6);
                String recordHex = CharUtils.bytesToHexString(record);
                // Converts block 6 into the record format sent as rechargeInfo.
                lastRechargeApdu = getlastRechargeApdu(recordHex);


                //2.第二扇区
                auth = mifareClassic.authenticateSectorWithKeyA(2, CharUtils.hexStringToBytes(keyA2));
                // If sector 2 fails, CardLeft keeps its previous value, which is -9999 on a first
                // pass, and the check further down stops the upload.
                if (auth) {

                    byte[] dataSector21 = mifareClassic.readBlock(9);
                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(dataSector21));
                    // First 4 bytes of block 9, as 8 hex chars.
                    cardLeft = Converter.getHexString(dataSector21, dataSector21.length).substring(0, 8);
                    Log.i("ApduExecutor", "电子钱包余额----》" + cardLeft);
                    //余额按小端序存储
                    ByteBuffer priIpByteBuffer = ByteBuffer.wrap(CharUtils.hexStringToBytes(cardLeft));
                    // Read as little-endian: bytes 10 27 00 00 give 0x00002710 = 10000 fen.
                    CardLeft = priIpByteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
                    Log.i("ApduExecutor", "电子钱包余额----》" + CardLeft);
                } else {
                    //验证失败
                    Log.i("ApduExecutor", "第二扇区验证失败");
                    Normal = false;
                }
                //第六扇区  获取交易序号
                auth = mifareClassic.authenticateSectorWithKeyA(6, CharUtils.hexStringToBytes(keyA6));
                // Block 24 is block 0 of sector 6.
                if (auth) {
                    byte[] dataSector60 = mifareClassic.readBlock(24);
                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(dataSector60));
                    //截取交易标记
                    recordtip = CharUtils.bytesToHexString(dataSector60).substring(3, 4);
                    //获取黑名单标志
                    blackState = CharUtils.bytesToHexString(dataSector60).substring(12, 14);
                    // Chars 4..8 of the hex string are parsed base 16 into the transaction
                    // sequence number.
                    String num = CharUtils.bytesToHexString(dataSector60).substring(4, 8);
                    Log.i("ApduExecutor》", "交易序号" + num);
                    cardIndex = Integer.parseInt(num, 16);

                } else {
                    Normal = false;
                    Log.i("ApduExecutor", "第六扇区验证失败");
                }
                //获取最近一次消费记录
                int tip = Integer.parseInt(recordtip);
                // Only a decimal digit parses: values 1..3 map to sector 3 blocks 12..14 and
                // values above 3 map to sector 4 from block 16. If recordtip is not a digit or is
                // still null, parseInt throws into the outer catch.
                if (tip > 3) {

                    //超过3
                    //认证第四扇区
                    mifareClassic.authenticateSectorWithKeyA(4, CharUtils.hexStringToBytes(keyA4));
                    // Example: a tip of 5 reads block 5-3-1+16 = 17, the second data block of
                    // sector 4.
                    byte[] dataSector21 = mifareClassic.readBlock(((tip - 3 - 1 + 16)));
                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(dataSector21));
                    String conHex = Converter.getHexString(dataSector21, dataSector21.length);
                    lastConsumeApdu = conHex;

                } else {
                    //不超过3
                    //认证第三扇区
                    mifareClassic.authenticateSectorWithKeyA(3, CharUtils.hexStringToBytes(keyA3));
                    // Example: a tip of 2 reads block 2-1+12 = 13, the second data block of sector
                    // 3.
                    byte[] dataSector21 = mifareClassic.readBlock(((tip - 1 + 12)));
                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(dataSector21));
                    String conHex = Converter.getHexString(dataSector21, dataSector21.length);
                    lastConsumeApdu = conHex;
                }

                Log.i("ApduExecutor", "最近一次充值记录--->" + lastRechargeApdu);
                Log.i("ApduExecutor", "最近一次消费记录--->" + lastConsumeApdu);

                // -9999 means the balance was never read on any pass, so nothing is uploaded and
                // the user is asked to place the card again.
                if (CardLeft == -9999) {
                    Toast.makeText(getApplicationContext(), "请重新放置卡片", Toast.LENGTH_SHORT).show();
                    CommonUtil.alert(M1WriteCardActivity.this, "请重新放置卡片", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            return;
                        }
                    });
                    tvCardPrompt.setText("请重新放置卡片");
                } else if (!Normal) {
                    Toast.makeText(getApplicationContext(), "请重新放置卡片", Toast.LENGTH_SHORT).show();
                    CommonUtil.alert(M1WriteCardActivity.this, "请重新放置卡片", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            return;
                        }
                    });
                    tvCardPrompt.setText("请重新放置卡片");
                } else {
                    // The upload carries the balance in fen as a decimal string, the converted
                    // last recharge and consume records, and the amount in fen.
                    Map<String, String> map = new HashMap<>();
                    map.put("telphone", phone);
                    map.put("terminalId", terminalId);
                    map.put("centerSn", centerSn);
                    map.put("physicsNo", uid);
                    //卡号
                    map.put("cardNo", cardNo);
                    //卡认证码
                    map.put("cardAuthCode", cardAuthCode);
                    map.put("cityCode", cityCode);
                    //这里根据请求的paytype来返回
                    map.put("channelType", paytype);

                    map.put("orderId", order_id);
                    map.put("ptime", txn_time);
                    map.put("cardType", cardType);//卡类型hex
                    map.put("cardIndex", "0");

                    //充值金额（分）
                    map.put("rechangeMoney", cardFee00);
                    //传经过转化的余额
                    map.put("cardLeft", CardLeft + "");
                    //传经过转化的lastrecharge
                    map.put("rechargeInfo", lastRechargeApdu);
                    //传经过转化的lastconsume
                    map.put("tradeInfo", lastConsumeApdu);
                    map.put("eqpid", "0");
                    final Gson gson = new Gson();
                    String json = gson.toJson(map);
                    Log.i("ApduExecutor", "未加密字段" + json);
                    //加密
                    String decode = Commons.ECC_key;//获取加密的字段
                    String content = json;//上传的数据
                    String enContent = CommonUtil.Encrypt(decode, content);
                    // An asynchronous request; the GETKEYB handler message is the only way onward
                    // to changeCardFile.
                    PostRequest request = OkGo.post(Urls.M1RECHARGE1);
                    request.upJson(enContent).execute(new AbsCallback<CommonBean>() {

                        @Override
                        public void onSuccess(CommonBean commonBean, Call call, Response response) {

                            try {
                                String result = response.body().string();
                                Log.i("ApduExecutor", "数据" + result);
                                if (TextUtils.isEmpty(result)) {
                                    Log.i("ApduExecutor", "超时，得到数据为空");
                                    Toast.makeText(getApplicationContext(), "网络超时，请重新贴放卡片", Toast.LENGTH_SHORT).show();
                                } else {
                                    String json = CommonUtil.Decrypt(Commons.ECC_key, result);
                                    Map map = gson.fromJson(json, Map.class);
                                    if ("0".equals(map.get("retCode"))) {

                                        // tradeDate is needed by getSector12Data and calculateTac;
                                        // keybList supplies keyB1 and keyB2.
                                        tradeDate = (String) map.get("tradeDate");
                                        keybList = (String) map.get("keybList");
                                        mHandler.sendEmptyMessage(GETKEYB);
                                    } else {
                                        String message = (String) map.get("retMsg");
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                        CommonUtil.alert(M1WriteCardActivity.this, message, null);
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "网络请求异常，请稍后再试", Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            CommonUtil.alert(M1WriteCardActivity.this, "网络请求异常，请稍后再试", null);
                        }

                        @Override
                        public CommonBean convertSuccess(Response response) throws Exception {
                            response.body().source().request(Long.MAX_VALUE);
                            return null;
                        }
                    });
                    // Runs right after the request is queued, before its reply arrives.
                    dismissProgressDialog();
                    Log.i("执行完了", "");
                }
            } catch (Exception e) {
                // 密钥验证失败 需要重新写卡
                Log.i("ApduExecutor", "异常" + e.getMessage());
                // Any card read failure or parse exception in the steps above ends here.
                Toast.makeText(getApplicationContext(), "请确认卡片，并重新放置到NFC感应区", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        }

    }

    /**
     * Rebuilds the 32-char hex of block 6 into the upload format. Chars 16..20 are read as decimal
     * yuan, turned into fen and then into hex. A "00" is inserted after char 10, and "01" goes
     * before the last 8 chars. The result is also stored in lastRechargeApdu.
     */
    private String getlastRechargeApdu(String recordHex) {
        String str1 = recordHex.substring(0, 8);
        String str2 = recordHex.substring(8, 10);
        String str3 = recordHex.substring(10, 16);
        // Decimal, not hex: "0050" gives 50 yuan, logged as 5000 fen.
        int balance = Integer.parseInt(recordHex.substring(16, 20));
        Log.i("ApduExecutor", "充值记录金额：" + balance * 100);
        // Integer.toHexString(5000) is "1388", passed to getFormatMoney with width 4.
        String ten1 = Converter.getFormatMoney(Integer.toHexString(balance * 100).toUpperCase(), 4);
        String str5 = recordHex.substring(recordHex.length() - 8);
        lastRechargeApdu = str1 + str2 + "00" + str3 + ten1 + "01" + str5;

        return lastRechargeApdu;
    }

    private String paytype;
    private boolean Normal = true;
    private boolean isRun = false;
    /**
     * Created during activity construction, so it is bound to the main thread's looper; all three
     * follow-up steps run there in the order the server replies arrive.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == GETKEYB) {
                changeCardFile();
            }
            // The server's key list replaces any keys parsed earlier, and the UID is read again
            // before writeCard checks the card.
            if (msg.what == GETKEYADATA) {
                parseKeyA(keyaList);
                uid = ContentManager.getInstance().getM1Uid();//得到UID
                writeCard();
            }
            if (msg.what == SUCCESS) {
                Log.i("充值成功", "充值成功");
                Log.i("充值成功", "充值成功" + order_id);
                Log.i("充值成功", "充值成功" + cardAsn);
                Log.i("充值成功", "充值成功，余额" + CardLeft);
                Log.i("充值成功", "充值成功，金额" + cardFee00);
                Log.i("充值成功", "充值成功" + (CardLeft + Integer.parseInt(cardFee00)));
                Log.i("充值成功", "充值成功" + tradeDate);
                Log.i("充值成功", "充值成功" + cardFee00);
                Intent intent = new Intent(M1WriteCardActivity.this, M1RechargeSuccActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderno", order_id);
                bundle.putString("cardno", cardAsn);
                bundle.putString("paytype", paytype);
                // New balance in fen is the old balance plus the amount, for example 10000 + 5000
                // = 15000, matching what getSector21Data wrote.
                bundle.putString("balance", (CardLeft + Integer.parseInt(cardFee00)) + "");
                bundle.putString("date", tradeDate);
                bundle.putString("orderMoney", cardFee00);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing stops the back button from returning here and running the write flow
                // again in onResume.
                finish();
            }
        }
    };




    @Override
    public void onClick(View v) {

    }

    /**
     * These overrides only log.
     */
    @Override
    protected void onCardTouch() {
        L.i("写卡界面", "onCardTouch");
    }

    @Override
    protected void initView() {
        tvTitle.setText("NFC贴卡充值");
    }

    @Override
    public void onStart(int cmdNum) {
        L.i("写卡界面", "onStart");
    }

    @Override
    public void onConnected(int cmdNum) {
        L.i("写卡界面", "onConnected");
    }

    @Override
    public void onCompleted(ApduResponse apduResponse) {
        L.i("写卡界面", "onCompleted");
    }

    @Override
    public void onNFCFailed(Exception exception) {
        L.i("写卡界面", "onNFCFailed");
    }


    //解析服务器获取到的keyA数组
    private void parseKeyA(String str) {
        // Exactly 112 chars are 7 slots of 16; slot 0 (chars 0..16) is skipped and slots 1..6 fill
        // keyA1..keyA6. On any other length the keys keep their old values and only a toast is
        // shown.
        if (str.length() == 112) {
            for (int i = 0; i < str.length(); i = i + 16) {
                L.i("输出", "key" + i);
                if (i == 16) {
                    // Example: chars 16..28 of the string become keyA1.
                    keyA1 = str.substring(i, i + 16).substring(0, 12);
                } else if (i == 32) {
                    keyA2 = str.substring(i, i + 16).substring(0, 12);
                } else if (i == 48) {
                    keyA3 = str.substring(i, i + 16).substring(0, 12);
                } else if (i == 64) {
                    keyA4 = str.substring(i, i + 16).substring(0, 12);
                } else if (i == 80) {
                    keyA5 = str.substring(i, i + 16).substring(0, 12);
                } else if (i == 96) {
                    keyA6 = str.substring(i, i + 16).substring(0, 12);
                }

            }
        } else {
            Toast.makeText(getApplicationContext(), "密钥串长度错误", Toast.LENGTH_SHORT).show();
        }
    }


    //解析服务器获取到的keyB数组
    private void parseKeyB(String str) {
        // Same 112-char layout as parseKeyA, but only slots 1 and 2 are used, for keyB1 and keyB2.
        if (str.length() == 112) {
            for (int i = 0; i < str.length(); i = i + 16) {
                L.i("输出", "key" + i);
                if (i == 16) {
                    keyB1 = str.substring(i, i + 16).substring(0, 12);
                } else if (i == 32) {
                    keyB2 = str.substring(i, i + 16).substring(0, 12);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "密钥串长度错误", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 显示加载页面(ProgressDialog)
     */
    protected void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * 显示加载页面(ProgressDialog)
     */
    protected void showProgressDialog(String message, boolean canceable) {
        showProgressDialog(message, canceable, false);
    }

    /**
     * 显示加载页面(ProgressDialog)
     *
     * @param message       信息
     * @param canceable     返回取消
     * @param isHiddenimage 是否隐藏图片
     */
    protected void showProgressDialog(String message, boolean canceable, boolean isHiddenimage) {
        // The dialog is built once, so isHiddenimage only takes effect on the first call; later
        // calls change the message and cancelability only.
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new WheelProgressDialog(this, message, isHiddenimage);
        }
        this.mProgressDialog.clearProgress();
        this.mProgressDialog.setCancelable(canceable);
        this.mProgressDialog.setMessage(message);
        this.mProgressDialog.show();
    }

    /**
     * 隐藏加载页面(ProgressDialog)
     */
    protected void dismissProgressDialog() {
        // Safe to call when nothing is shown or the dialog was never created.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }





    /**
     * 拼装第一扇区第三块数据
     */
    private String getSector12Data(String yuanAmount) {

        // tradeDate from the M1RECHARGE1 reply becomes the 8-char time field that getKeyA later
        // decodes with MCM2NormalTime.
        String nowTime = Converter.NormalTime2MCM(tradeDate);

        // Holds the balance before this recharge, in fen, formatted to 6 hex chars.
        String countFee = Converter.getFormatMoney(Integer.toHexString(CardLeft), 6);//余额
        // The parameter holds whole yuan as decimal digits, not fen, and occupies chars 16–20.
        String totalFee = Converter.getFormatMoney(yuanAmount, 4);//充值金额(4)
        String desKeyStr = this.terminalId;
        // The last 8 chars of terminalId fill the end of the block.
        String onlineKey = desKeyStr.substring(desKeyStr.length() - 8);
        // Layout by char index: time 0..8, "0B" 8..10, prior balance 10..16, yuan amount 16..20,
        // "6666" 20..24 and terminal suffix 24..32, giving 16 bytes as long as each part has its
        // width.
        String ret = nowTime + "0B" + countFee + totalFee + "6666" + onlineKey;
        Log.i("输出", "拼装第一扇区第三块数据--->" + ret.toUpperCase());
        return ret.toUpperCase();
    }

    /**
     * 拼装第二扇区数据：余额、余额反码、余额和固定尾部
     */
    private String getSector21Data(String cardFee00) {

        // New balance in fen: 10000 + 5000 = 15000, hex 3a98, padded to 8 chars and passed through
        // Converter.high2low, the form that writeCard reads back as little-endian.
        String balance = Converter.getFormatMoney(Integer.toHexString(CardLeft + Integer.parseInt(cardFee00)), 8);//余额
        String block1 = Converter.high2low(balance);
        // The second field is block1 converted to a binary string, passed through getReverseByte
        // and converted back to hex.
        String block2 = Converter.binaryStrToHexStr(Converter.getReverseByte(Converter.hexStrToBinaryStr(block1)));//反码
        String block3 = block1;
        String block4 = "09F609F6";

        // Value, second field, value again, then a fixed tail; blocks 9 and 10 receive identical
        // strings.
        String ret = block1 + block2 + block3 + block4;

        return ret;
    }



    /**
     * 计算充值后的tac
     */
    private String calculateTac(int chargeFee) {
        // dan is empty, so the key part is just terminalId, "00000001" and tradeDate joined
        // together.
        String dan = "";
        String trans = "0C";// 命令类型
        String desKeyStr = this.terminalId;
        String onlineKey = dan + dan + desKeyStr + "00000001" + tradeDate;
        // Example: chargeFee 5000 gives hex 1388, padded by getFormatMoney to 8 chars, followed by
        // "0C" and the key part, all uppercased.
        return (Converter.getFormatMoney(Integer.toHexString(chargeFee), 8) + trans + onlineKey).toUpperCase();
    }
}
