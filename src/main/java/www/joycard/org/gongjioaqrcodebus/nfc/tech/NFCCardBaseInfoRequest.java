/*
 * Reads a transit card through an ApduExecutor and builds a CardBaseInfoResponse holding the card
 * number, balance and recent trades. Along the way it records in ContentManager whether the card
 * may be paid on. A probe command sorts the card into one of two families (isBeibao). That choice
 * decides which application is selected, the offsets for city code and enable flag, how the card
 * number is trimmed, and whether recharge records are read as well. All commands run in sequence
 * on one executor, so every read depends on the application selected at the start.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.tech;

import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.ApduParseUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.StringUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;

public class NFCCardBaseInfoRequest extends ApduRequest{

    private static final String TAG = "NFCCardBaseInfoRequest";

    public NFCCardBaseInfoRequest() {
        super();
    }

    @Override
    public ApduResponse run(ApduExecutor executor) throws Exception {

        CardBaseInfoResponse response = new CardBaseInfoResponse();
        String balance;
        String cardAsn;
        String cardNo ;
        L.i(TAG, "============CardBaseInfoRequest=============");

        //增加判断 支持住建部卡
        byte[] bst = null;
        // An exception from the probe is caught and bst is left null, so a card that rejects the
        // probe still reaches the branch below instead of ending the read.
        try {
            String beibaoPro = "00A404000E325041592E5359532E444446303100";
            bst = executor.execute(beibaoPro);// 住建部特有
        } catch (Exception e) {
            bst = null;
        }

        boolean isBeibao = !"9000".equals(ApduParseUtils.getSw1Sw2(bst));// 如果非9000，说明是住建部卡
        if(isBeibao) {

            String pro = "00A404000E315041592E5359532E4444463031";
            executor.execute(pro);// 住建部特有

            executor.execute("00A40000023F00");// 选MF
            executor.execute("00A4040008A00000000386980701");// 选DDF1，创建应用
            L.i("UI",
                    "-----------------------------------");
        }else{
            executor.execute("00A4040008A000000632010105");
            L.i("UI",
                    "-----------------------------------");
        }


        // This one response supplies the card number, the isBeibao city code and enable flag, and
        // cardNo below, so it has to come after the application select.
        byte[] result = executor.execute("00B0950000");// 读取基本信息


        if (isBeibao) {//住建部

            // isBeibao card numbers drop the first four characters of toCardAsn's result, while
            // the other branch drops only the first one.
            cardAsn = ApduParseUtils.toCardAsn(result).substring(4);// 卡号
            L.i("UI",
                    "贴片卡号cardAsn住建部：" + cardAsn);

            // City code is hex characters 4 to 7 of the data without its status word, that is data
            // bytes 2 and 3; the flag below is characters 56 and 57, data byte 28.
            String cityCode = CharUtils.bytesToHexString(CharUtils.stripSW1SW2(result)).substring(4, 8);

            L.i("UI",
                    "住建部：城市代码" + cityCode);

            String cardStatus = CharUtils.bytesToHexString(CharUtils.stripSW1SW2(result)).substring(56, 58);

            L.i("UI",
                    "住建部：启用标识" + cardStatus);

            String lastTwoCode = "4540";
            // The card can pay only when the city code is 4540 and the flag is 01, because the
            // early true is overwritten by the status check. For example, city 4540 with flag 00
            // ends false.
            if (lastTwoCode.equals(cityCode)) {
                ContentManager.getInstance().setCardCanPay(true);

                String status = "01";
                if(status.equals(cardStatus)){
                    ContentManager.getInstance().setCardCanPay(true);
                }else{
                    ContentManager.getInstance().setCardCanPay(false);
                }

            } else {
                ContentManager.getInstance().setCardCanPay(false);
            }

        } else {// 交通部

            cardAsn = ApduParseUtils.toCardAsn(result).substring(1);
            L.i("UI",
                    "贴片卡号cardAsn交通部：" + cardAsn);

            // Here both values come from a second file, read once for each: city code is
            // characters 28 to 31 (data bytes 14 and 15) and the flag is characters 14 and 15
            // (data byte 7).
            String cityCode = CharUtils.bytesToHexString(CharUtils.stripSW1SW2(executor.execute("00B0850000"))).substring(28, 32);
            L.i("UI",
                    "交通部：城市代码" + cityCode);
            String cardStatus = CharUtils.bytesToHexString(CharUtils.stripSW1SW2(executor.execute("00B0850000"))).substring(14, 16);

            L.i("UI",
                    "交通部：启用标识" + cardStatus);
            String lastTwoCode = "5010";
            if (lastTwoCode.equals(cityCode)) {
                ContentManager.getInstance().setCardCanPay(true);
                String status = "01";
                if(status.equals(cardStatus)){
                    ContentManager.getInstance().setCardCanPay(true);
                }else{
                    ContentManager.getInstance().setCardCanPay(false);
                }

            } else {
                ContentManager.getInstance().setCardCanPay(false);
            }
        }

        cardNo = ApduParseUtils.toCardNo(result);// 贴片卡

        L.i("UI",
                "cardNo--->" + cardNo);

        byte[] result_ = executor.execute("805C000204");// 获取余额
        balance = ApduParseUtils.toBalance(result_);

        L.i("UI",
                "余额--->" + balance);

        byte[] resultNFC;
        CardBaseInfoResponse.Trade trade;

        // Consumption records 1 to 10 are read, and any record whose parsed money is 0 is skipped.
        for (int i = 1; i < 11; i++) {
            resultNFC = executor.execute("00B2" + "0" + StringUtil.decToHex(i) + "C400");// 获取交易消费
            String money = ApduParseUtils.toMoney(resultNFC);
            L.i("UI",
                    money);
            if (!"0".equals(money)) {
                trade = response.new Trade();
                trade.setTradeDate(ApduParseUtils.toDate(resultNFC));
                trade.setTradeTime(ApduParseUtils.toTime(resultNFC));
                trade.setTradeType(ApduParseUtils.toType(resultNFC));
                L.i("UI",
                        ApduParseUtils.toType(resultNFC));
                trade.setTradeMoney(ApduParseUtils.toMoney(resultNFC));
                response.getTradeInfo().add(trade);
            }
        }

        if(isBeibao){//读取充值记录
            L.i("UI",
                    "住建部卡，加读充值记录");
            for(int i=1; i<11; i++){
                // executeNotCheck lets a missing record's status word be tested here. The loop
                // stops at the first record that returns 6A83 or whose data byte 9 (hex characters
                // 18 and 19) is FF, and non-zero records are appended after the consumption
                // trades.
                resultNFC = executor.executeNotCheck("00B2" + "0" + StringUtil.decToHex(i) + "D400");// 获取充值记录
                // 0x6A83：记录不存在
                if (Utils.getSW1SW2(resultNFC) == 0x6A83
                        || "FF".equals(CharUtils.bytesToHexString(resultNFC).substring(18, 20))) {
                    //最后一条充值记录可能为全FF且返回码为9000，避免重复读取充值记录
                    break;
                }

                String money = ApduParseUtils.toMoney(resultNFC);
                L.i("UI",
                        money);
                if (!"0".equals(money)) {
                    trade = response.new Trade();
                    trade.setTradeDate(ApduParseUtils.toDate(resultNFC));
                    trade.setTradeTime(ApduParseUtils.toTime(resultNFC));
                    trade.setTradeType(ApduParseUtils.toType(resultNFC));
                    L.i("UI", ApduParseUtils.toType(resultNFC));
                    trade.setTradeMoney(ApduParseUtils.toMoney(resultNFC));
                    response.getTradeInfo().add(trade);
                }
            }
        }

        response.setBalance(balance);
        response.setCardAsn(cardAsn);
        // The trimmed branch number goes out as cardAsn, and the toCardNo value goes out as
        // cardAsnId.
        response.setCardAsnId(cardNo);
        return response;
    }

    /**
     * Parses the city code from the given response with ApduParseUtils.toCityCode, logs it under
     * NfcDebug and returns it.
     */
    private String solveWithCityCode(byte[] data) {
        String cityCode = ApduParseUtils.toCityCode(data);// 城市代码
        L.i("NfcDebug",
                "城市代码：" + cityCode);

        return cityCode;
    }

}
