/*
 * Runs the card-reading screen. A looping animation waits for a card, onCardTouch opens the NFC
 * channel, and onConnected branches on the card kind held by ContentManager. For an M1 card it
 * authenticates sector 1 with a key derived from the UID and parses blocks 4 and 6. It then posts
 * the card fields, encrypted, to the KEYA2_6 endpoint, and a zero retCode passes centerSn and
 * keyaList through mHandler to M1CardInfoActivity. For other cards it runs a base-info APDU
 * request, and onCompleted stores a CardBaseInfoResponse and opens NFCCardInfoActivity; network
 * requests are tagged with the activity so onPause can cancel them.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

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
import www.joycard.org.gongjioaqrcodebus.bean.CommonBean;
import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.CardInfoException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.OpenChannelException;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.NFCCardBaseInfoRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Converter;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class NFCReadCardActivity extends BaseNFCActivity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvTitle;
    ImageView ivCard;
    ImageView ivNfc;
    TextView tvPayment;
    /**
     * Event id handed to mNFCApduExecutor.connect when a card touches the reader.
     */
    private static final int READ_CARD = 1;
    /**
     * While true, the animation listener restarts the card animation each time it ends.
     */
    private boolean cardTouch = true;

    private String terminalId = "462088888888";
    private String user_phone;
    private SharedPreferences user_data;
    private String uid;
    private String cityCode;
    private String cardNo;
    private String cardAuthCode;
    /**
     * Message code that mHandler answers by opening M1CardInfoActivity; it is sent only after the
     * server returns retCode 0.
     */
    private static int GETDATA = 1010;
    /**
     * Filled from the server reply together with keyaList just before GETDATA is sent; keyaList is
     * reset to null in onResume.
     */
    private String centerSn;
    private String keyaList;
    private boolean flagA;

    /**
     * A Handler built without a looper argument binds to the thread that constructs the activity,
     * normally the main thread, so startActivity runs there even when sendEmptyMessage comes from
     * the network callback.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                Log.i("ApduExecutor", "--->" + (keyaList != null));
                Intent intent = new Intent(NFCReadCardActivity.this
                        , M1CardInfoActivity.class);
                // Both extras are read when the message is handled, so they carry the values the
                // server callback stored just before sending it.
                intent.putExtra("centerSn", centerSn);
                intent.putExtra("keyAs", keyaList);
                startActivity(intent);

            }
        }
    };

    long firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_recharge);
        ButterKnife.bind(this);
        initView();
        initListener();
        // An empty user_phone only raises a toast here and the screen stays open; the payment
        // click and onConnected check it again before doing anything.
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", 0);
        user_phone = user_data.getString("user_phone", "");
        if (TextUtils.isEmpty(user_phone)) {
            Log.i("ApduExecutor", "空字符串");
            Toast.makeText(getApplicationContext(),
                    "请先登陆，然后从首页的贴卡充值入口打开", 0).show();
        }

    }

    /**
     * Opens the NFC channel with READ_CARD; an OpenChannelException is only logged, so no message
     * reaches the user.
     */
    protected void onCardTouch() {
        Log.i("ApduExecutor", "NFCReadCardActivity--onCardTouch");
        Log.i("ApduExecutor", "NFCReadCardActivity--onCardTouch" + flagA);
        Log.i("ApduExecutor", "NFCReadCardActivity--onCardTouch" + (keyaList != null));
        try {
            this.mNFCApduExecutor.connect(READ_CARD);
        } catch (OpenChannelException localOpenChannelException) {
            localOpenChannelException.printStackTrace();
            Log.i("ApduExecutor", "NFCReadCardActivity--异常" + localOpenChannelException.getMessage());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so a key list from an earlier read is not carried into the next
        // read.
        keyaList = null;
        flagA = false;
        Log.i("ApduExecutor", flagA + "------" + keyaList);
        // The global Commons.ISNFCCardInfo flag hides the payment entry when set and shows it
        // otherwise.
        if (Commons.ISNFCCardInfo) {
            tvPayment.setVisibility(View.GONE);
        } else {
            tvPayment.setVisibility(View.VISIBLE);
        }

    }

    protected void initView() {
        tvTitle.setText("读卡");
        // With an INFINITE repeat count and RESTART mode the animation loops, and fillAfter keeps
        // its last frame if it ever stops.
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.read_anim);
        loadAnimation.setFillAfter(true);
        loadAnimation.setRepeatCount(Animation.INFINITE);
        loadAnimation.setRepeatMode(Animation.RESTART);
        //加监听
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting on end keeps the card moving for as long as cardTouch stays true.
                if (cardTouch) {
                    ivCard.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivCard.startAnimation(loadAnimation);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        tvPayment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the payment entry opens NFCPayMentActivity only when user_phone,
        // set in onCreate and refreshed in onConnected, is non-empty.
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();

        } else if (i == R.id.tv_payment) {
            if (TextUtils.isEmpty(user_phone)) {
                Log.i("ApduExecutor", "空字符串");
                Toast.makeText(getApplicationContext(),
                        "请先登陆，然后从首页的贴卡充值入口打开", 0).show();
            } else {
                Intent intent = new Intent(NFCReadCardActivity.this, NFCPayMentActivity.class);
                startActivity(intent);
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("ApduExecutor", "取消网络请求");
        // Cancels every OkGo request tagged with this activity, which drops a pending KEYA2_6
        // request from onConnected when the screen leaves the foreground.
        OkGo.getInstance().cancelTag(this);
    }


    @Override
    public void onStart(int eventId) {
        Log.i("ApduExecutor", "onStart");
    }

    @Override
    public void onConnected(int eventId) {
        // Preferences are re-read on each connection so that a login saved after onCreate is seen;
        // the checks run in order: login first, then network, then card type.
        this.user_data = getApplicationContext().getSharedPreferences("USER_DATA", 0);
        user_phone = user_data.getString("user_phone", "");
        Log.i("ApduExecutor", "onConnected");
        Log.i("ApduExecutor", "是否连接网络"+CommonUtil.isNetConnection(getApplicationContext()));
        if (TextUtils.isEmpty(user_phone)) {
            Log.i("ApduExecutor", "空字符串");
            Toast.makeText(getApplicationContext(),
                    "请先登陆，然后从首页的贴卡充值入口打开", 0).show();
        } else if(!CommonUtil.isNetConnection(getApplicationContext())){
            Toast.makeText(getApplicationContext(), "网络异常，请稍后再试", 0).show();
        }else {
            // M1 cards are read directly through the MifareClassic handle held by ContentManager;
            // any other card goes through the APDU executor.
            if (ContentManager.getInstance().getIsM1Card()) {
                Log.i("ApduExecutor", "M1");
                uid = ContentManager.getInstance().getM1Uid();
                String sector1KeyA = Converter.getSector1KeyA(uid);
                MifareClassic classic = ContentManager.getInstance().getMifareClassic();
                try {
                    // Sector 1 must authenticate before its blocks can be read. A false result
                    // shows a re-place toast, while an exception from the tag falls into the outer
                    // catch.
                    boolean auth = classic.authenticateSectorWithKeyA(1, CharUtils.hexStringToBytes(sector1KeyA));
                    if (auth) {
                        // Block 4 is the first block of sector 1; its 16 bytes become 32 hex
                        // characters, so the substring indices below count hex digits, two per
                        // byte.
                        byte[] blockByte = classic.readBlock(1 * 4);
                        Log.i("ApduExecutor", CharUtils.bytesToHexString(blockByte));
                        //城市代码
                        cityCode = CharUtils.bytesToHexString(blockByte).substring(0, 4);
                        Log.i("ApduExecutor》", "城市代码：" + cityCode);
                        // The card number is the UID hex followed by bytes 4 to 7. For example,
                        // uid 12345678 with bytes 4 to 7 as 00012345 gives 1234567800012345.
                        cardNo = uid + CharUtils.bytesToHexString(blockByte).substring(8,16);
                        Log.i("ApduExecutor", "cardNo----》" + cardNo);
                        //卡认证码
                        cardAuthCode = CharUtils.bytesToHexString(blockByte).substring(16, 24);
                        Log.i("ApduExecutor", "cardAuthCode----》" + !TextUtils.isEmpty(cardAuthCode));
                        //卡启用标志位
                        String use = CharUtils.bytesToHexString(blockByte).substring(24, 26);
                        Log.i("ApduExecutor", "use----》" + use);
                        //02表示启用
                        if (!"02".equals(use)) {
                            Toast.makeText(getApplicationContext(),
                                    "卡片未启用", 0).show();
                            return;
                        }
                        //卡类型
                        String cardType = CharUtils.bytesToHexString(blockByte).substring(26, 28);
                        Log.i("ApduExecutor", "cardType----》" + cardType);


                        // Block 6 is the third block of sector 1, readable under the same sector
                        // authentication.
                        byte[] blockByte3 = classic.readBlock(1 * 4 + 2);
                        //余额：
                        String balance = CharUtils.bytesToHexString(blockByte3);
                        Log.i("ApduExecutor》", CharUtils.bytesToHexString(blockByte3));
                        //充值记录：
                        String chongzhi = Converter.MCM2NormalTime(CharUtils.bytesToHexString(blockByte3).substring(0, 8));
                        Log.i("ApduExecutor》", "充值信息:" + chongzhi.substring(0, 8));
                        Log.i("ApduExecutor》", "充值信息:" + chongzhi.substring(8));
                        Log.i("ApduExecutor》", "充值信息:02");
                        // Bytes 8-9 of block 6 are logged as their hex digits followed by "00",
                        // so hex 0150 logs 015000.
                        Log.i("ApduExecutor》", "充值信息:" + balance.substring(16, 20) + "00");

                        // The request carries only the phone, Const.TERMINAL_ID, the UID and the
                        // block 4 fields; the block 6 values are logged but never sent.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("telphone", user_phone);
                        map.put("terminalId", Const.TERMINAL_ID);
                        map.put("physicsNo", uid);
                        map.put("cardType", cardType);
                        map.put("cardNo", cardNo);
                        map.put("cityCode", cityCode);
                        map.put("cardAuthCode", cardAuthCode);
                        Gson gson = new Gson();
                        String json = gson.toJson(map);
                        // The JSON map is encrypted with Commons.ECC_key and sent as the raw body,
                        // and onSuccess decrypts the reply with the same key.
                        String bodyStr = CommonUtil.Encrypt(Commons.ECC_key, json);
                        PostRequest request = OkGo.post(Urls.KEYA2_6);
                        // The tag must be set before execute so that cancelTag in onPause can find
                        // this request.
                        request.tag(this);
                        request.upJson(bodyStr).execute(new AbsCallback<CommonBean>() {
                            @Override
                            public CommonBean convertSuccess(Response response) throws Exception {
                                // Buffers the whole body and returns null, so onSuccess ignores
                                // its CommonBean argument and reads the buffered text from
                                // response itself.
                                response.body().source().request(Long.MAX_VALUE);
                                return null;
                            }

                            @Override
                            public void onSuccess(CommonBean commonBean, Call call, Response response) {
                                try {
                                    String jsonData = response.body().string();
                                    Log.i("ApduExecutor", "数据" + jsonData);
                                    // An empty body is treated as a timeout, and the user is asked
                                    // to present the card again.
                                    if (TextUtils.isEmpty(jsonData)) {
                                        Log.i("ApduExecutor", "超时，得到数据为空");
                                        Toast.makeText(getApplicationContext(),
                                                "网络超时，请重新贴放卡片", 0).show();
                                    } else {
                                        String key = CommonUtil.Decrypt(Commons.ECC_key, jsonData);
                                        Map<String, String> map = new HashMap<String, String>();
                                        Gson gson = new Gson();
                                        // Gson parses into a raw Map, so each value is cast to
                                        // String; success requires retCode to be exactly the
                                        // string 0.
                                        map = gson.fromJson(key, Map.class);
                                        String retCode = (String) map.get("retCode");
                                        final String mMsg = map.get("retMsg");
                                        if ("0".equals(retCode)) {
                                            centerSn = (String) map.get("centerSn");
                                            keyaList = (String) map.get("keyaList");
                                            // The fields are stored before the message is sent, so
                                            // the handler reads the new values.
                                            mHandler.sendEmptyMessage(GETDATA);

                                        } else {
                                            // A retMsg of the literal text null adds an extra
                                            // toast; the alert below is still shown in every
                                            // non-zero case, and its button finishes the activity.
                                            if ("null".equals(mMsg)) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast("服务器数据异常，请稍后再试", NFCReadCardActivity.this);
                                                    }
                                                });
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.alert(NFCReadCardActivity.this, mMsg, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                } catch (IOException e) {
                                    // Reading the body can throw IOException, which shows the
                                    // generic connection error instead of the decrypted message.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(Commons.connection_error, NFCReadCardActivity.this);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // Transport or HTTP failures show the same connection error toast
                                // as a body read failure.
                                super.onError(call, response, e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(Commons.connection_error, NFCReadCardActivity.this);
                                    }
                                });

                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "请重新放置卡片!", 0).show();
                    }
                } catch (Exception e) {
                    // Catches tag I/O errors, failed block reads, and substring or conversion
                    // errors during parsing; all of them show the same read-failure toast.
                    Log.i("ApduExecutor", "异常123123" + e.getMessage());
                    Toast.makeText(getApplicationContext(),
                            "读卡失败，请重新放置卡片!", 0).show();
                }
            } else {
                // Non-M1 cards ask the executor for base card info through an APDU request.
                mNFCApduExecutor.runApdu(new NFCCardBaseInfoRequest());
            }
        }
    }

    @Override
    public void onCompleted(ApduResponse response) {
        // Any other response type is ignored; the base info is stored in ContentManager before
        // NFCCardInfoActivity is started.
        if (response instanceof CardBaseInfoResponse) {
            CardBaseInfoResponse localCardBaseInfoResponse = (CardBaseInfoResponse) response;
            ContentManager.getInstance().setNFCCardBaseInfo(localCardBaseInfoResponse);
            Intent localIntent = new Intent(this, NFCCardInfoActivity.class);
            startActivity(localIntent);
        }
    }

    @Override
    public void onNFCFailed(Exception e) {
        L.i("fengtianle", "异常是：" + e.getMessage());
        // Only a CardInfoException with CARD_NOT_LCT reaches the user, as a toast; every other
        // failure is only logged.
        if ((e instanceof CardInfoException)) {
            CardInfoException localCardInfoException = (CardInfoException) e;
            if (localCardInfoException.getErrorCode() == CardInfoException.CARD_NOT_LCT) {
                CommonUtil.showToast(e.getMessage(), this);

            }
        }
    }
}
