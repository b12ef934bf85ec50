/*
 * Shows a MIFARE Classic transit card's number, balance and recent trades, and offers a way into
 * recharging. The sector key string from the launching intent is split into per-sector A keys,
 * then the NFC executor is asked to connect. onConnected authenticates sectors 1, 2 and 6, then 3
 * and 4, and decodes the city code, last recharge, balance, card serial, blacklist byte and up to
 * six consumption records into a CardBaseInfoResponse. onCompleted stores that response in the
 * ContentManager singleton, and refreshCardInfo rebuilds the list rows from it with year, month
 * and day header flags for TradeInfoAdapter. The keys must be parsed before onConnected reads, and
 * the recharge button needs cardAsn and blackstate from a successful read.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.graphics.Color;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.OpenChannelException;
import www.joycard.org.gongjioaqrcodebus.nfc.model.TradeInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DateUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.MoneyUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Converter;

/**
 * The BaseNFCActivity callbacks onCardTouch, onConnected, onCompleted and onNFCFailed drive the
 * card read; onNFCFailed and onStart do nothing here.
 */
public class M1CardInfoActivity extends BaseNFCActivity implements View.OnClickListener {



    /**
     * ButterKnife.bind in onCreate binds these to the layout; they stay null until then, so
     * setContentView and bind must run before any view access.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.bt_recharge)
    Button btRecharge;
    @BindView(R.id.tv_cardNo)
    TextView tvCardNo;
    @BindView(R.id.tv_balance_no)
    TextView tvBalanceNo;
    @BindView(R.id.lv_tradeInfo)
    ListView lvTradeInfo;
    @BindView(R.id.trade_txt)
    TextView tradeTxt;

    /**
     * Created in onCreate after the views are bound; refreshCardInfo calls notifyDataSetChanged on
     * it, so it must exist before any redraw.
     */
    private TradeInfoAdapter mTradeAdapter;
    /**
     * Rows read by TradeInfoAdapter; refreshCardInfo clears and refills this same instance so the
     * adapter keeps seeing the current list.
     */
    private List<TradeInfoResponse> mData = new ArrayList<>();
    /**
     * Set true by onCompleted after a successful read, so later onCardTouch calls skip connecting.
     */
    private boolean hasData;

    /**
     * Type code passed to connect for a card read; onConnected receives a type but does not branch
     * on it.
     */
    private static final int READ_CARD = 1;
    private String tradeType;
    private String centerSn;
    /**
     * Raw key string from the intent extra keyAs; parseKeyA splits it into keyA1 to keyA6, and the
     * recharge screen receives it unchanged.
     */
    private String keyalists;
    /**
     * Decimal card serial derived from the tag UID in onConnected; null until a read gets past
     * sector 2.
     */
    private String cardAsn;


    private List<TradeInfoResponse> mMDatarecharge = new ArrayList<>();
    private List<TradeInfoResponse> mMDatapay = new ArrayList<>();
    // 密钥分了六块区域，分别为A1，B1，A2，B2，A3，B3，A4，B4，A5，B5，A6，B6
    private String keyA1;//第一块扇区
    /**
     * Each A key field holds the 12 hex characters (6 bytes, the MIFARE Classic key length) that
     * parseKeyA cuts out; onConnected converts them with CharUtils.hexStringToBytes before
     * authenticating.
     */
    private String keyB1;
    private String keyA2;//第二块扇区
    private String keyB2;
    private String keyA3;//第三块扇区
    private String keyB3;
    private String keyA4;//第四块扇区
    private String keyB4;
    private String keyA5;//第五块扇区
    private String keyB5;
    private String keyA6;//第六块扇区
    private String keyB6;
    /**
     * Four hex characters, the first two bytes of block 4.
     */
    private String cityCode;
    /**
     * Holds the result of the latest authentication call only; it is overwritten for each sector.
     */
    private boolean auth;
    /**
     * cardLeft is the balance field as 8 hex characters; CardLeft below is the same bytes read as
     * a little-endian int, and that int goes into the response.
     */
    private String cardLeft;
    private int CardLeft;
    private String balance;
    /**
     * One hex character from block 24 naming the slot, 1 to 6, of the newest consumption record;
     * onConnected parses it as a decimal digit.
     */
    private String recordtip;
    /**
     * Byte 7 of block 24 as two hex characters; onClick opens recharge only when it equals 00.
     */
    private String blackstate;
    /**
     * Bytes 2 and 3 of block 24 parsed as a hexadecimal number.
     */
    private int cardIndex;
    private String lastRechargeApdu = "00000000000000000000000000000000";
    private String lastConsumeApdu = "00000000000000000000000000000000";

    /**
     * Order matters: layout and bindings before initView and initListener, and the adapter
     * attached before onCardTouch can lead to refreshCardInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);
        ButterKnife.bind(this);
        initView();
        initListener();
        mTradeAdapter = new TradeInfoAdapter();
        lvTradeInfo.setAdapter(mTradeAdapter);
        Log.i("ApduExecutor", "初始化界面");
        hasData = false;
        onCardTouch();
    }
    //切分密钥A串操作：每16位一段，跳过第一段，取各段前12位
    private void parseKeyA(String keyASerial) {
        // Example: 112 characters make seven 16-character segments; the segment at 0 is skipped,
        // the one at 16 gives keyA1 from characters 16 to 27, and the one at 96 gives keyA6 from
        // 96 to 107; the last four characters of each segment are dropped.
        String keyA;
        // With any other length the toast is the only effect and the key fields keep whatever they
        // held before.
        if(keyASerial.length()==112){
            for (int i = 0; i < keyASerial.length(); i=i+16) {
                keyA = keyASerial.substring(i, i + 16);
                Log.i("输出","key"+i);
                if (i == 16) {

                    keyA1 = keyA.substring(0, 12);
                }
                if (i == 32) {
                    keyA2 = keyA.substring(0, 12);
                }
                if (i == 48) {
                    keyA3 = keyA.substring(0, 12);
                }
                if (i == 64) {
                    keyA4 = keyA.substring(0, 12);
                }
                if (i == 80) {
                    keyA5 = keyA.substring(0, 12);
                }
                if (i == 96) {
                    keyA6 = keyA.substring(0, 12);
                }
            }
        }else{
            Toast.makeText(getApplicationContext(),"密钥串长度错误",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCardTouch() {
        // The extras are re-read and the keys re-parsed on every call, even when hasData then
        // skips the connect.
        keyalists = getIntent().getStringExtra("keyAs");
        centerSn= getIntent().getStringExtra("centerSn");
        //将得到的A密钥串分割成各扇区的密钥
        parseKeyA(keyalists);
        // After a completed read, further touches do not reconnect; the screen keeps showing the
        // response stored in ContentManager.
        if (!hasData) {
            try {
                Log.i("ApduExecutor", "M1卡信息");
                // connect is given READ_CARD, and the sector reads are done in onConnected; an
                // OpenChannelException only logs and toasts and leaves hasData false, so the next
                // touch tries again.
                mNFCApduExecutor.connect(READ_CARD);
            } catch (OpenChannelException e) {
                e.printStackTrace();
                Log.i("ApduExecutor", "M1CardInfoActivity--异常"+e.getMessage());
                Toast.makeText(getApplicationContext(), "读卡出现问题，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText("贴片卡交易记录");
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        btRecharge.setOnClickListener(this);
        // With Commons.ISNFCCardInfo set, the recharge button is GONE, so the recharge branch of
        // onClick is not reachable by tapping it.
        if (Commons.ISNFCCardInfo){
            btRecharge.setVisibility(View.GONE);
        }
    }

    public void onClick() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recharge:
                //充值接口
                Log.i("ApduExecutor", "M1CardInfoActivity--充值");

                Log.i("ApduExecutor", "tvCardNo"+tvCardNo.getText().length());
                // An empty card number means refreshCardInfo never ran with a read result;
                // dismissing the alert closes this activity.
                if(tvCardNo.getText().length()==0){
                    CommonUtil.alert(this, "请重新放置卡片", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }else{
                    // Recharge is offered only for blacklist byte 00; a null blackstate, from a
                    // failed sector 6 read or no read at all, gets the refusal alert. The key
                    // string goes out under the extra name keyas.
                    if("00".equals(blackstate)){
                        Intent intent = new Intent(this, M1ChongZhiActivity.class);
                        intent.putExtra("centerSn", centerSn);
                        intent.putExtra("cardAsn",cardAsn);
                        intent.putExtra("keyas", keyalists);
                        startActivity(intent);
                    }else{
                        CommonUtil.alert(this,    "本卡暂不支持充值业务", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onStart(int type) {
    }

    /**
     * Redraws from the response already held in ContentManager without touching the card.
     */
    protected void initData() {
        refreshCardInfo();
    }

    @Override
    public void onConnected(int type) {
        // Cards that ContentManager does not flag as M1 get no reading and no feedback.
        if (ContentManager.getInstance().getIsM1Card()){
            CardBaseInfoResponse cardBaseInfoResponse = new CardBaseInfoResponse();
            MifareClassic m1Card = ContentManager.getInstance().getMifareClassic();
            Log.i("ApduExecutor", "mifareClassic:" + m1Card);
            //密钥验证过程
            try {
                //第一扇区操作
                //获取城市编码
                auth = m1Card.authenticateSectorWithKeyA(1, CharUtils.hexStringToBytes(keyA1));
                // Sector 1 covers blocks 4 to 7. Its authentication result is not checked, so a
                // failed authentication shows up as an exception from readBlock, which the catch
                // at the end handles.
                cityCode = CharUtils.bytesToHexString(m1Card.readBlock(4)).substring(0, 4);// 城市编号
                Log.i("ApduExecutor》", "城市代码：" + cityCode);

                // 获取充值交易信息
                CardBaseInfoResponse.Trade trade1 = cardBaseInfoResponse.new Trade();
                // Block 6 is the last recharge. The first 4 bytes go through
                // Converter.MCM2NormalTime, and the result is split into an 8-character date and a
                // time string later parsed as HHmmss. Hex characters 16 to 19 are parsed as
                // decimal digits and get two zeros appended, so 0050 becomes 50 and then 5000.
                // Type 02 makes the adapter label it 充值.
                byte[] rechargeInfo = m1Card.readBlock(6);
                String rechargeInfostr = CharUtils.bytesToHexString(rechargeInfo);
                Log.i("ApduExecutor》", CharUtils.bytesToHexString(rechargeInfo));
                String rechargeInfoT = Converter.MCM2NormalTime(CharUtils.bytesToHexString(rechargeInfo).substring(0, 8));
                //交易日期
                trade1.setTradeDate(rechargeInfoT.substring(0, 8));
                //交易时间
                trade1.setTradeTime(rechargeInfoT.substring(8));
                //交易类型
                trade1.setTradeType("02");
                // 交易金额
                trade1.setTradeMoney(Integer.parseInt(rechargeInfostr.substring(16, 20)) + "00");

                Log.i("ApduExecutor》", "充值信息:" + rechargeInfoT.substring(0, 8));
                Log.i("ApduExecutor》", "充值信息:" + rechargeInfoT.substring(8));
                Log.i("ApduExecutor》", "充值信息:02");
                Log.i("ApduExecutor》", "充值信息:" + Integer.parseInt(rechargeInfostr.substring(16, 20)) + "00");
                //添加第一扇区数据 充值
                cardBaseInfoResponse.getTradeInfo().add(trade1);

                //扇区二-获取卡内余额
                auth = m1Card.authenticateSectorWithKeyA(2, CharUtils.hexStringToBytes(keyA2));
                // Sector 2, blocks 8 to 11, is required: if authentication fails the method
                // returns before building a response, so nothing is stored or redrawn.
                if (auth) {

                    // The first 4 bytes of block 9 are the balance with the least significant byte
                    // first; for example E8030000 reads as 0x000003E8 = 1000.
                    byte[] rechargeBalance = m1Card.readBlock(9);

                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(rechargeBalance));
                    //获取8位数据
                    cardLeft = Converter.getHexString(rechargeBalance, rechargeBalance.length).substring(0, 8);
                    Log.i("ApduExecutor", "电子钱包余额----》" + cardLeft);
                    //先转byte数组然后再将小端模式字节序列转转成整型变量
                    CardLeft = ByteBuffer.wrap(CharUtils.hexStringToBytes(cardLeft)).order(ByteOrder.LITTLE_ENDIAN).getInt();

                    //电子钱包余额
                    balance = CharUtils.fen2Yuan(CardLeft + "");
                    //卡片流水号
                     cardAsn = new BigInteger(Converter.high2low(ContentManager.getInstance().getM1Uid ()), 16) + "";
                    // Converter.high2low reorders the UID, which is then read as a hexadecimal
                    // number and printed in decimal. A 9-digit result is padded to 10 (123456789
                    // becomes 0123456789); any other length is kept as is.
                    if (cardAsn.length() == 9) {
                        cardAsn = "0" + cardAsn;
                    }
                    // The serial is kept both here and in ContentManager.
                    ContentManager.getInstance().setM1CardAsn(cardAsn);

                    Log.i("ApduExecutor", "电子钱包余额----》" + CardLeft);
                    Log.i("ApduExecutor", "电子钱包余额----》" + balance);
                    Log.i("ApduExecutor", "卡号----》" + cardAsn);
                } else {
                    Log.i("ApduExecutor", "第二扇区验证失败");

                    Toast.makeText(getApplicationContext(), "第二扇区验证失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                //扇区六操作：获取当前黑名单状态字
                auth = m1Card.authenticateSectorWithKeyA(6, CharUtils.hexStringToBytes(keyA6));
                // Sector 6 covers blocks 24 to 27. A failure only logs, so recordtip and
                // blackstate keep any earlier values; with no earlier value, the parseInt below
                // throws and the catch shows the retry toast.
                if (auth) {

                    // In block 24's hex string, character 3 is the newest record slot, characters
                    // 4 to 7 a counter read as hex, and characters 14 to 15 the blacklist byte.
                    byte[] status = m1Card.readBlock(24); //获取黑名单状态字

                    Log.i("ApduExecutor》", CharUtils.bytesToHexString(status));
                    //获取数据
                    recordtip = CharUtils.bytesToHexString(status).substring(3,4);
                    blackstate = CharUtils.bytesToHexString(status).substring(14,16);
                    Log.i("ApduExecutor》", "黑名单标识"+blackstate);
                    String index=CharUtils.bytesToHexString(status).substring(4,8);
                    Log.i("ApduExecutor》", "交易序号"+index);
                    cardIndex =  Integer.parseInt(index, 16);
                } else {
                    Log.i("ApduExecutor", "第六扇区验证失败");
                }
                //根据最新记录位置读取消费记录：1-3 在第三扇区，4-6 在第四扇区
                int record = Integer.parseInt(recordtip);
                // Six record slots form a ring: slots 1 to 3 are blocks 12 to 14 in sector 3, and
                // slots 4 to 6 are blocks 16 to 18 in sector 4. Reading starts at the newest slot
                // and walks backwards with wrap-around, so the list is newest first; for slot 5
                // the blocks come in the order 17, 16, 14, 13, 12, 18.
                if (record  > 3){
                    // A MIFARE Classic authentication opens one sector at a time, so every read
                    // first re-authenticates the sector it needs; these results are not checked
                    // either.
                    m1Card.authenticateSectorWithKeyA(4, CharUtils.hexStringToBytes(keyA4));

                    byte[] rechargeInfo2 = m1Card.readBlock(record-4+16);

                    String rechargeInfo2str = CharUtils.bytesToHexString(rechargeInfo2);
                    Log.i("ApduExecutor》", rechargeInfo2str);
                    String rechargeInfoT2 = Converter.MCM2NormalTime(CharUtils.bytesToHexString(rechargeInfo2).substring(0, 8));
                    Log.i("ApduExecutor》","正常:"+ rechargeInfoT2);
                    CardBaseInfoResponse.Trade trade2 = cardBaseInfoResponse.new Trade();

                    trade2.setTradeDate(rechargeInfoT2.substring(0, 8));//交易日期
                    trade2.setTradeTime(rechargeInfoT2.substring(8));//交易时间
                    trade2.setTradeType("09");//交易类型
                    // The consumption amount is hex characters 18 to 21, bytes 9 and 10, converted
                    // by CharUtils.bytesToInt. Type 09 makes the adapter label the row 消费.
                    trade2.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str.substring(18, 22))) + "");
                    cardBaseInfoResponse.getTradeInfo().add(trade2);
                    Log.i("ApduExecutor》", "交易信息:" + rechargeInfoT2.substring(0, 8));
                    Log.i("ApduExecutor》", "交易信息:" + rechargeInfoT2.substring(8));
                    Log.i("ApduExecutor》", "交易信息:09");
                    Log.i("ApduExecutor》", "交易信息:" + CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str.substring(18, 22))));

                    // From the slot before the newest down to slot 1, switching to sector 3 once
                    // the slot is 3 or below.
                    for (int i = record-1;i>0;i--) {
                        if (i>3){
                            m1Card.authenticateSectorWithKeyA(4, CharUtils.hexStringToBytes(keyA4));
                            CardBaseInfoResponse.Trade trade2i = cardBaseInfoResponse.new Trade();
                            String rechargeInfo2str2 = CharUtils.bytesToHexString(m1Card.readBlock(i - 4 + 16));
                            Log.i("ApduExecutor》", rechargeInfo2str2);
                            String rechargeInfoT2i = Converter.MCM2NormalTime(rechargeInfo2str2.substring(0, 8));
                            Log.i("ApduExecutor》", "正常:" + rechargeInfoT2i);
                            trade2i.setTradeDate(rechargeInfoT2i.substring(0, 8));//交易日期
                            trade2i.setTradeTime(rechargeInfoT2i.substring(8));//交易时间
                            trade2i.setTradeType("09");//交易类型
                            trade2i.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str2.substring(18, 22))) + "");
                            cardBaseInfoResponse.getTradeInfo().add(trade2i);
                        }else{
                            CardBaseInfoResponse.Trade trade2i = cardBaseInfoResponse.new Trade();

                            m1Card.authenticateSectorWithKeyA(3, CharUtils.hexStringToBytes(keyA3));
                            String  rechargeInfo2str2i = CharUtils.bytesToHexString(m1Card.readBlock(i-1+12));
                            Log.i("ApduExecutor》", rechargeInfo2str2i);
                            String rechargeInfoT2i = Converter.MCM2NormalTime(rechargeInfo2str2i.substring(0, 8));
                            Log.i("ApduExecutor》","正常:"+ rechargeInfoT2i);
                            trade2i.setTradeDate(rechargeInfoT2i.substring(0, 8));//交易日期
                            trade2i.setTradeTime(rechargeInfoT2i.substring(8));//交易时间
                            trade2i.setTradeType("09");//交易类型
                            trade2i.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str2i.substring(18, 22))) + "");
                            cardBaseInfoResponse.getTradeInfo().add(trade2i);
                        }
                    }
                    // Wrap-around from slot 6 down to the slot after the newest; every slot here
                    // is above the newest, which is itself above 3, so sector 4 is enough.
                    for (int j = 6;j>record;j--) {
                                CardBaseInfoResponse.Trade trade2j = cardBaseInfoResponse.new Trade();
                                m1Card.authenticateSectorWithKeyA(4, CharUtils.hexStringToBytes(keyA4));
                                String rechargeInfo2str3 = CharUtils.bytesToHexString(m1Card.readBlock(j-4+16));
                                String rechargeInfoT2j = Converter.MCM2NormalTime(rechargeInfo2str3.substring(0, 8));
                                Log.i("ApduExecutor》", "正常:"+rechargeInfoT2j);
                                trade2j.setTradeDate(rechargeInfoT2j.substring(0, 8));//交易日期
                                trade2j.setTradeTime(rechargeInfoT2j.substring(8));//交易时间
                                trade2j.setTradeType("09");//交易类型
                                trade2j.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str3.substring(18, 22))) + "");
                                cardBaseInfoResponse.getTradeInfo().add(trade2j);
                    }
                }else{
                    // Newest slot is in sector 3; for slot 2 the blocks come in the order 13, 12,
                    // 18, 17, 16, 14.
                    int record1 = Integer.parseInt(recordtip);
                    m1Card.authenticateSectorWithKeyA(3, CharUtils.hexStringToBytes(keyA3));
                    String  rechargeInfo2str2 = CharUtils.bytesToHexString(m1Card.readBlock(record1-1+12));
                    Log.i("ApduExecutor》", rechargeInfo2str2);
                    String rechargeInfoT2 = Converter.MCM2NormalTime(rechargeInfo2str2.substring(0, 8));
                    Log.i("ApduExecutor》","正常:"+ rechargeInfoT2);
                    CardBaseInfoResponse.Trade trade2 = cardBaseInfoResponse.new Trade();
                    trade2.setTradeDate(rechargeInfoT2.substring(0, 8));//交易日期
                    trade2.setTradeTime(rechargeInfoT2.substring(8));//交易时间
                    trade2.setTradeType("09");//交易类型
                    trade2.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str2.substring(18, 22))) + "");
                    cardBaseInfoResponse.getTradeInfo().add(trade2);


                    // Older slots in sector 3, down to slot 1.
                    for (int i = record1-1;i>0;i--) {
                        m1Card.authenticateSectorWithKeyA(3, CharUtils.hexStringToBytes(keyA3));
                        CardBaseInfoResponse.Trade trade2i = cardBaseInfoResponse.new Trade();
                        String rechargeInfo2str2i = CharUtils.bytesToHexString(m1Card.readBlock(i-1+12));
                        Log.i("ApduExecutor》", rechargeInfo2str2i);
                        String rechargeInfoT2i = Converter.MCM2NormalTime(rechargeInfo2str2i.substring(0, 8));

                        Log.i("ApduExecutor》","正常:"+ rechargeInfoT2i);
                        trade2i.setTradeDate(rechargeInfoT2i.substring(0, 8));//交易日期
                        trade2i.setTradeTime(rechargeInfoT2i.substring(8));//交易时间
                        trade2i.setTradeType("09");//交易类型
                        trade2i.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str2i.substring(18, 22))) + "");
                        cardBaseInfoResponse.getTradeInfo().add(trade2i);
                    }

                    // Wrap-around from slot 6 down to the slot after the newest, using sector 4
                    // for slots above 3 and sector 3 for the rest.
                    for (int j = 6;j>record1;j--) {
                        if (j>3){
                            m1Card.authenticateSectorWithKeyA(4, CharUtils.hexStringToBytes(keyA4));
                            CardBaseInfoResponse.Trade trade2j = cardBaseInfoResponse.new Trade();
                            String rechargeInfo2str2j = CharUtils.bytesToHexString(m1Card.readBlock(j-4+16));
                            Log.i("ApduExecutor》", rechargeInfo2str2j);
                            String rechargeInfoT2j = Converter.MCM2NormalTime(rechargeInfo2str2j.substring(0, 8));
                            Log.i("ApduExecutor》","正常:"+ rechargeInfoT2j);
                            trade2j.setTradeDate(rechargeInfoT2j.substring(0, 8));//交易日期
                            trade2j.setTradeTime(rechargeInfoT2j.substring(8));//交易时间
                            trade2j.setTradeType("09");//交易类型
                            trade2j.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str2j.substring(18, 22))) + "");
                            cardBaseInfoResponse.getTradeInfo().add(trade2j);
                        }else{
                            m1Card.authenticateSectorWithKeyA(3, CharUtils.hexStringToBytes(keyA3));
                            CardBaseInfoResponse.Trade trade2j = cardBaseInfoResponse.new Trade();
                            String rechargeInfo2str2j = CharUtils.bytesToHexString(m1Card.readBlock(j-1+12));
                            Log.i("ApduExecutor》", rechargeInfo2str2j);
                            String rechargeInfoT2j = Converter.MCM2NormalTime(rechargeInfo2str2j.substring(0, 8));
                            Log.i("ApduExecutor》","正常:"+ rechargeInfoT2j);
                            trade2j.setTradeDate(rechargeInfoT2j.substring(0, 8));//交易日期
                            trade2j.setTradeTime(rechargeInfoT2j.substring(8));//交易时间
                            trade2j.setTradeType("09");//交易类型
                            trade2j.setTradeMoney(CharUtils.bytesToInt(CharUtils.hexStringToBytes(rechargeInfo2str2j.substring(18, 22))) + "");
                            cardBaseInfoResponse.getTradeInfo().add(trade2j);
                        }
                    }
                }

                for (int i = 0;i<cardBaseInfoResponse.getTradeInfo().size();i++) {
                    Log.i("ApduExecutor",cardBaseInfoResponse.getTradeInfo().get(i).toString());
                }
                // The balance is stored as the decimal string of CardLeft; refreshCardInfo formats
                // it with MoneyUtils.getfen2Yuan.
                cardBaseInfoResponse.setBalance(CardLeft+"");
                cardBaseInfoResponse.setCardAsn(cardAsn+"");
                // onCompleted runs directly inside this try, so an exception while storing or
                // redrawing also ends in the catch below.
                onCompleted(cardBaseInfoResponse);
                Log.i("ApduExecutor","--->到这里了");
            } catch (Exception e) {

                // Any failure in the sequence, a lost tag (message Tag was lost.) included, ends
                // with the retry toast; hasData stays false unless onCompleted had already run.
                Log.i("ApduExecutor","异常"+e.getMessage());
                Toast.makeText(getApplicationContext(), "读卡出现问题，请重试！", Toast.LENGTH_SHORT).show();
                if ("Tag was lost.".equals(e.getMessage())) {
                    Log.i("ApduExecutor", "标签丢失，请不要移开卡片");

                }
            }
        }

    }

    @Override
    public void onCompleted(ApduResponse result) {
        // Responses of any other ApduResponse type are ignored.
        if (result instanceof CardBaseInfoResponse) {
            // refreshCardInfo reads the response back from ContentManager, not from this argument,
            // so it must be stored first.
            ContentManager.getInstance().setM1CardBaseInfo((CardBaseInfoResponse) result);
            hasData = true;
            refreshCardInfo();
        }
    }

    @Override
    public void onNFCFailed(Exception e) {
    }

    /**
     * Needs a response already stored in ContentManager; it is used without a null check.
     */
    private void refreshCardInfo() {
        CardBaseInfoResponse cardBaseInfoResponse = ContentManager.getInstance().getM1CardBaseInfo();
        Log.i("ApduExecutor", cardBaseInfoResponse.getCardAsn());
        tvCardNo.setText(cardBaseInfoResponse.getCardAsn());
        tvBalanceNo.setText(MoneyUtils.getfen2Yuan(cardBaseInfoResponse.getBalance()));
        // 交易记录
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        List<CardBaseInfoResponse.Trade> tradeInfo = cardBaseInfoResponse.getTradeInfo();
        // The empty-state text depends on the raw trade count, taken before zero-dated entries are
        // skipped below.
        if (tradeInfo.size() == 0) {
            tradeTxt.setVisibility(View.VISIBLE);
            lvTradeInfo.setVisibility(View.GONE);
        } else {
            tradeTxt.setVisibility(View.GONE);
            lvTradeInfo.setVisibility(View.VISIBLE);
        }
        String tradeYear = "";
        String tradeMonth = "";
        String tradeDay = "";
        for (int i = 0; i< tradeInfo.size(); i++) {
            TradeInfoResponse tradeInfoResponse = new TradeInfoResponse();
            CardBaseInfoResponse.Trade trade = tradeInfo.get(i);
            // An all-zero date marks a slot that holds no trade, and that slot is left out of the
            // list.
            if ("00000000".equals(trade.getTradeDate())) {
                continue;
            }
            try {
                // On a ParseException an alert is shown, but the row is still added without a
                // time.
                tradeInfoResponse.setTradeTime(DateUtil.parseTime(trade.getTradeTime(), "HHmmss", "HH:mm:ss"));
            } catch (ParseException e) {
                showAlertDialog("读卡出现问题，请重试！", false);
            }
            tradeInfoResponse.setTradeType(trade.getTradeType());
            tradeInfoResponse.setTradeMoney(trade.getTradeMoney());
            tradeInfoResponse.setTradeDay(trade.getTradeDate().substring(6, 8));
            // Prefixing 0 and parsing removes a leading zero, so 05 becomes 5 and 12 stays 12.
            tradeInfoResponse.setTradeMonth(Integer.parseInt("0" + trade.getTradeDate().substring(4, 6)) + "");
            tradeInfoResponse.setTradeYear(trade.getTradeDate().substring(0, 4));
            // Each header flag is true when its own part differs from the previous kept row; two
            // rows with the same day number in a row give true, then false, for day. Year, month
            // and day are compared separately, each only against its own previous value.
            if (tradeYear.equals(tradeInfoResponse.getTradeYear())) {
                tradeInfoResponse.setYear(false);
            } else {
                tradeInfoResponse.setYear(true);
                tradeYear = tradeInfoResponse.getTradeYear();
            }
            if (tradeMonth.equals(tradeInfoResponse.getTradeMonth())) {
                tradeInfoResponse.setMonth(false);
            } else {
                tradeInfoResponse.setMonth(true);
                tradeMonth = tradeInfoResponse.getTradeMonth();
            }
            if (tradeDay.equals(tradeInfoResponse.getTradeDay())) {
                tradeInfoResponse.setDay(false);
            } else {
                tradeInfoResponse.setDay(true);
                tradeDay = tradeInfoResponse.getTradeDay();
            }
            mData.add(tradeInfoResponse);
        }
        mTradeAdapter.notifyDataSetChanged();
    }

    /**
     * Draws the rows in mData. getItem returns null, so anything needing a row's data must index
     * mData directly.
     */
    class TradeInfoAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are reused through the ViewHolder stored in the view tag; every visibility and
         * text is set on each call because a recycled row may still show another row's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(M1CardInfoActivity.this, R.layout.item_tradeinfo, null);
                viewHolder = new ViewHolder();
                viewHolder.ll_trade_title = (LinearLayout) convertView.findViewById(R.id.ll_trade_title);
                viewHolder.ll_trade_content = (LinearLayout) convertView.findViewById(R.id.ll_trade_content);
                viewHolder.ll_month = (LinearLayout) convertView.findViewById(R.id.ll_month);
                viewHolder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
                viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
                viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A change of year shows the title row with the year; otherwise that row is hidden.
            if (mData.get(position).isYear()) {
                viewHolder.ll_trade_title.setVisibility(View.VISIBLE);
                viewHolder.ll_trade_content.setVisibility(View.VISIBLE);
                viewHolder.tv_year.setText(mData.get(position).getTradeYear());
            } else {
                viewHolder.ll_trade_title.setVisibility(View.GONE);
                viewHolder.ll_trade_content.setVisibility(View.VISIBLE);
            }
            if (mData.get(position).isMonth()) {
                viewHolder.ll_month.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the month block's space in the layout, which GONE would give up.
                viewHolder.ll_month.setVisibility(View.INVISIBLE);
            }
            viewHolder.tv_month.setText(mData.get(position).getTradeMonth());
            viewHolder.tv_day.setText(mData.get(position).getTradeDay());
            viewHolder.tv_time.setText(mData.get(position).getTradeTime());
            // 02 is the type given to the recharge record in onConnected; any other type, 09
            // included, is shown as consumption.
            if ("02".equals(mData.get(position).getTradeType())) {
                viewHolder.tv_type.setText("充值");
                viewHolder.tv_type.setTextColor(Color.parseColor("#e16531"));
                viewHolder.tv_money.setTextColor(Color.parseColor("#e16531"));
            } else {
                viewHolder.tv_type.setText("消费");
                viewHolder.tv_type.setTextColor(Color.parseColor("#278eed"));
                viewHolder.tv_money.setTextColor(Color.parseColor("#278eed"));
            }
            // A missing or non-numeric amount leaves money at 0 and falls to the formatted branch;
            // only a negative parsed value shows the error text.
            int money = 0;
            try {
                money = Integer.parseInt(mData.get(position).getTradeMoney());
            } catch (Exception e) {
            }
            if (money < 0) {
                viewHolder.tv_money.setText("读卡异常");
            } else {
                viewHolder.tv_money.setText(MoneyUtils.getfen2Yuan(mData.get(position).getTradeMoney()) + " 元");
            }

            return convertView;
        }
    }

    /**
     * Child views of a row, looked up once when it is inflated, so getView does not call
     * findViewById again on reuse.
     */
    private static class ViewHolder {
        public LinearLayout ll_trade_title;
        public LinearLayout ll_trade_content;
        public LinearLayout ll_month;
        public TextView tv_year;
        public TextView tv_month;
        public TextView tv_day;
        public TextView tv_time;
        public TextView tv_type;
        public TextView tv_money;
    }
}
