/*
 * Tops up a card by money fen, with each card command checked against a backend reached through
 * ContentManager. run selects the application after the same two-family probe used for reading
 * base info, and rejects a card whose number differs from the stored one. It then gathers the last
 * recharge and consume records and sends a command carrying the amount and terminal number; the
 * balance, MAC1, key version, tag, sequence number and random in the reply feed a RechargeRequest.
 * The server's tradeData and MAC2 are written to the card, the resulting TAC is confirmed, and
 * only then is file 19 rewritten on a best-effort basis. Fields that run fills in (cardAsn,
 * cardType, phyType, balance, cardTradeAsn) are read by the file-19 helpers, so those helpers must
 * come after it.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.tech;

import android.text.TextUtils;

import java.io.Serializable;

import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.ApduException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.CardInfoException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.MyHttpException;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeConfirmRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResultRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.ApduParseUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DataSwitch;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.StringUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;

public class NFCRechargeApduRequest extends ApduRequest implements Serializable {
    private static final String TAG = "ApduExecutor";
    /**
     * Gives the mobile number, stores the new balance and sends the recharge and confirm requests.
     */
    private ContentManager manager = ContentManager.getInstance();

    /**
     * The amount goes to the card as hex and to the server as a decimal string.
     */
    private int money = 1000;//充值的金额，单位为分

    public String getOrderId() {
        return orderId;
    }

    private String orderId; //订单id

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    private String txnTime; //交易时间

    public boolean isBeibao() {
        return isBeibao;
    }

    public void setBeibao(boolean beibao) {
        isBeibao = beibao;
    }

    private boolean isBeibao;//不同系统卡支持不同
    private double QOS_TIME = 1;
    private String balance;
    private String keyver;
    private String tag;
    private String random;//获取的灰锁随机数
    private String mac1;
    private String cardTradeAsn;//交易序列号
    /**
     * The decimal form goes to the server as cardIndex, while cardTradeAsn keeps the hex form that
     * is written byte-reversed into file 19.
     */
    private String cardTradeAsn_rep;//交易序列号（十进制）
    private String cardAsn;
    private String cardKind;
    private String update19Result;

    private String payType = "04";// 03：手机支付（更改充值交易记录） ， 04：条码支付（增加充值交易记录）
    private String orderNum = "1";// 订单号
    /**
     * terminalNo is appended straight into the card command in run and into the file-19 record, so
     * its length shapes both.
     */
    private String terminalNo = Const.TERMINAL_ID;// 终端号
    String physicsNo = "00000000";// 物理卡id
    String phyType = "04";// 物理卡类型
    String cardType = "28";
    /**
     * lastRechargeApdu is always overwritten in run. lastConsumeApdu keeps this all-zero value
     * when every consume record is missing or, on the non-isBeibao path, every existing one is
     * type 02.
     */
    private String lastRechargeApdu="0000000000000000000000000000000000000000000000";
    private String lastConsumeApdu="0000000000000000000000000000000000000000000000";
    /**
     * Fixed value sent as both busCode and cityCode in each of the four server requests built
     * here.
     */
    private String cityCode = "5070";

    public void setQOS_TIME(double QOS_TIME) {
        this.QOS_TIME = QOS_TIME;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    @Override
    public ApduResponse run(ApduExecutor executor) throws Exception {

        L.i(TAG, "============CardBaseInfoRequest=============");


        //增加判断 支持住建部卡
        byte[] bst = null;
        try {
            String beibaoPro = "00A404000E325041592E5359532E444446303100";
            bst = executor.execute(beibaoPro);// 住建部特有
        } catch (Exception e) {
            bst = null;
        }

        // This local isBeibao, set from the probe, drives every branch of run; the field set
        // through setBeibao is not read here.
        boolean isBeibao = !"9000".equals(ApduParseUtils.getSw1Sw2(bst));// 如果非9000，说明是住建部卡
        if(isBeibao) {

            String pro = "00A404000E315041592E5359532E4444463031";
            executor.execute(pro);// 住建部特有

            executor.execute("00A40000023F00");// 选MF
            executor.execute("00A4040008A00000000386980701");// 选DDF1，创建应用
        }else{
            executor.execute("00A4040008A000000632010105");
        }


        byte[] result = executor.execute("00B0950000");


        if (isBeibao) {//住建部

            cardAsn = ApduParseUtils.toCardAsn(result).substring(4);// 卡号
            L.i("UI",
                    "贴片卡号cardAsn住建部：" + cardAsn);


            byte[] result08 = executor.execute("00B0850000");
            // isBeibao cards take cardType from the first data byte of a second file and set
            // phyType to 02; other cards use the fixed 28 and 04.
            cardType = CharUtils.bytesToHexString(CharUtils.stripSW1SW2(result08)).substring(0, 2);
            phyType = "02";

        } else {// 交通部
            cardAsn = ApduParseUtils.toCardAsn(result).substring(1);// 卡号
            L.i("UI",
                    "贴片卡号cardAsn交通部：" + cardAsn);

            phyType = "04";
            cardType = "28";

        }
        String cardNo = cardAsn;
        L.i("UI", cardNo + "存储的卡号="
                + ContentManager.getInstance().getNFCCardBaseInfo().getCardAsn());
        // The card must match the base info stored earlier in ContentManager. A differing
        // non-empty number throws CARD_NOT_SAME before the amount is sent to the card, while an
        // empty number skips the check.
        if(!TextUtils.isEmpty(cardNo)&&!cardNo.equals(ContentManager.getInstance().getNFCCardBaseInfo().getCardAsn())){
               throw new CardInfoException(CardInfoException.CARD_NOT_SAME);
        }
        cardKind = ApduParseUtils.getCardKind(result);


        // For example, 1000 fen gives 3e8, which LPad00 then fits to four characters.
        String money16 = Integer.toHexString(money);
        String apdu;
        String msg18RapduTemp;
        if (isBeibao) {
            //先读充值记录第一条
            msg18RapduTemp = Utils.bytesToHexString(Utils.stripSW1SW2(executor.execute("00B201D400")));
            // isBeibao cards take the first recharge record. Other cards read record 7 of a
            // different file, which updateFile19 reads again later.
            lastRechargeApdu = msg18RapduTemp;
            //获取交易记录，0x6A83表示记录不存在
            for (int i = 10; i >= 1; i--) {
                // The loop runs from 10 down to 1, and each existing record overwrites
                // lastConsumeApdu, so the lowest-numbered existing record is the one kept.
                apdu = toApdu(i, (byte) 0xc4);
                byte[] resultNFC = executor.executeNotCheck(apdu);
                if (Utils.getSW1SW2(resultNFC) == 0x6A83) {
                    continue;
                }
                lastConsumeApdu = Utils.bytesToHexString(Utils.stripSW1SW2(resultNFC));
            }
        } else {
            //上一条充值信息
            msg18RapduTemp = Utils.bytesToHexString(Utils.stripSW1SW2(executor.execute("00B207CC00")));
            lastRechargeApdu = msg18RapduTemp;
            //上一条消费记录，0x6A83表示记录不存在
            for (int i = 10; i >= 1; i--) {
                apdu = toApdu(i, (byte) 0xc4);
                // This is the same downward walk, but a record whose raw byte 9 is 0x02 leaves
                // lastConsumeApdu unchanged.
                byte[] resultNFC = executor.executeNotCheck(apdu);
                if (Utils.getSW1SW2(resultNFC) == 0x6A83) {
                    continue;
                }
                //判断如果是充值记录，则没必要取02记录
                if(resultNFC[9] != 0x02)
                    lastConsumeApdu = Utils.bytesToHexString(Utils.stripSW1SW2(resultNFC));
            }
        }
        // The amount and terminalNo in this command are the same ones later sent to the server and
        // placed in file 19.
        result = executor.execute("805000020B01"+DataSwitch.LPad00(money16, 4)+terminalNo);

        // The first 8 hex characters of the reply are read as base 16 and kept as a decimal
        // string; for example, 000003E8 gives 1000. A value above 7FFFFFFF makes Integer.valueOf
        // throw NumberFormatException.
        balance = "" + Integer.valueOf(CharUtils.bytesToHexString(result).substring(0, 8), 16);
        // The success screen adds the amount to this balance (a claimed order's card info has none).
        manager.getNFCCardBaseInfo().setBalance(balance);

        mac1 = ApduParseUtils.getMac1(result);
        L.i("UI", "mac1=" + mac1);
        keyver = ApduParseUtils.getKeyVer(result);
        L.i("UI", "密钥版本号keyver=" + keyver);
        tag = ApduParseUtils.getTag(result);
        L.i("UI", "算法标识tag=" + tag);
        cardTradeAsn = ApduParseUtils.getCardTradeAsn(result);
        // The sequence number is parsed into decimal for the server (0005 gives 5), then rendered
        // back to hex through LPad00 at width 2 for the card record.
        cardTradeAsn_rep = ""+Integer.parseInt(cardTradeAsn, 16);
        cardTradeAsn = DataSwitch.LPad00(Integer.toHexString(Integer.parseInt(cardTradeAsn, 16)), 2);//补位
        L.i("UI", "交易序号cardTradeAsn=" + cardTradeAsn);
        random = ApduParseUtils.getRandom(result);
        L.i("UI", "随机数=" + random+ "manager.getMobileNum():"+manager.getMobileNum());
        L.i("UI", "NFCWriteCardActivity orderId=" + orderId+";txn_time="+txnTime);
        String tradeData;
        RechargeRequest rechargeRequest = new RechargeRequest();
        // This request bundles MAC1, the random and the sequence number with the record snapshots
        // and order data; the reply carries tradeData and MAC2.
        rechargeRequest.setBusCode(cityCode);
        rechargeRequest.setCityCode(cityCode);
        rechargeRequest.setIssuerCode("02555010");
        rechargeRequest.setCardNo(cardAsn);
        rechargeRequest.setDomNo(random);

        rechargeRequest.setCardIndex(cardTradeAsn_rep);
        rechargeRequest.setCardLeft(balance);
        rechargeRequest.setKeyVer(keyver);
        rechargeRequest.setMac1(mac1);
        rechargeRequest.setMathFlag(tag);
        rechargeRequest.setMobile(manager.getMobileNum()==null?"":manager.getMobileNum());
        rechargeRequest.setPhysicsNo(physicsNo);
        rechargeRequest.setPhyType(phyType);
        rechargeRequest.setRechargeInfo(lastRechargeApdu);
        rechargeRequest.setTradeInfo(lastConsumeApdu);
        rechargeRequest.setTerminalId(terminalNo);
        rechargeRequest.setRechangeMoney(money + "");
        rechargeRequest.setChannelType(payType);
        rechargeRequest.setOrderId(orderId);
        rechargeRequest.setTxnTime(txnTime);
        rechargeRequest.setCardType(cardType);
        rechargeRequest.setEqpid("0");
        RechargeResponse rechargeResponse = manager.recharge(rechargeRequest);

        // Code 18888 throws with the raw server message and 00000 goes on. Any other code throws
        // with the message formatted by starandedErrorMsg.
        if("18888".equals(rechargeResponse.getRetCode())){
            throw new ApduException(rechargeResponse.getRetMsg());
        }
        if ("00000".equals(rechargeResponse.getRetCode())) {
            tradeData = rechargeResponse.getTradeData();
        } else {
            throw new ApduException(StringUtil.starandedErrorMsg(rechargeResponse.getRetMsg(), rechargeResponse.getRetCode()));
        }

        String mac2 = rechargeResponse.getMac2().trim();

        // tradeData and the trimmed MAC2 are spliced into the card command, and the first 8 hex
        // characters of the reply become the TAC.
        result = executor.execute(String.format("805200000B%1$s%2$s04", tradeData, mac2));
        String tac = Utils.bytesToHexString(result).substring(0, 8);
        String centerSn = rechargeResponse.getCenterSn();
        //提交充值结果
        RechargeConfirmRequest rechargeConfirmRequest = new RechargeConfirmRequest();
        rechargeConfirmRequest.setBusCode(cityCode);
        rechargeConfirmRequest.setCardNo(cardAsn);
        rechargeConfirmRequest.setCardType(cardType);
        rechargeConfirmRequest.setCenterSn(centerSn);
        rechargeConfirmRequest.setCityCode(cityCode);
        rechargeConfirmRequest.setErrMsg(rechargeResponse.getRetMsg());
        rechargeConfirmRequest.setMobile(manager.getMobileNum()==null?"":manager.getMobileNum());
        rechargeConfirmRequest.setPhysicsNo(physicsNo);
        rechargeConfirmRequest.setPhyType(phyType);
        rechargeConfirmRequest.setResult("0");
        rechargeConfirmRequest.setTac(tac);
        rechargeConfirmRequest.setTerminalId(terminalNo);
        rechargeConfirmRequest.setRechangeMoney(money + "");
        rechargeConfirmRequest.setChannelType(payType);
        rechargeConfirmRequest.setOrderId(orderId);
        rechargeConfirmRequest.setTxnTime(txnTime);

        // The confirmation is sent only after the card command returned without throwing, and it
        // reports result 0 with the TAC and centerSn.
        ContentManager.getInstance().confirmRecharge(rechargeConfirmRequest);

        //后台提示成功后，再更新19文件
        UpdateFileResponse updateFileResponse;
        // Any failure in the file-19 update or in its report is only logged, and run still returns
        // success.
        try {
            updateFileResponse = updateFile19(executor, centerSn, tradeData);
            updateFile19Result(updateFileResponse);
        } catch (Exception e) {
            L.e("ApduExecutor", "更新19文件失败"+e.getMessage());

        }

        return new RechargeApduResponse(true);
    }

    /**
     * 更新19文件
     */
    private UpdateFileResponse updateFile19(ApduExecutor executor, String centerSn, String tradeData) throws Exception {

        // Relies on fields filled in by run, plus the centerSn and tradeData from the recharge
        // reply.
        UpdateFileRequest updateFileRequest = new UpdateFileRequest();

        byte[] res19Byte = executor.execute("00B207CC00");
        String msg18Rapdu = Utils.bytesToHexString(Utils.stripSW1SW2(res19Byte));
        String apduCmd = getApduCmd19(executor, tradeData);
        updateFileRequest.setApduCmd(apduCmd);
        updateFileRequest.setBusCode(cityCode);
        updateFileRequest.setCardNo(cardAsn);
        updateFileRequest.setCardType(cardType);
        updateFileRequest.setCityCode(cityCode);
        updateFileRequest.setCenterSn(centerSn);
        // A fresh card random fills domNo. getRandom returns an empty string if that command
        // fails, so the request is still sent.
        updateFileRequest.setDomNo(getRandom(executor));
        updateFileRequest.setEfId("0019");
        updateFileRequest.setFuncCode("YW206");
        updateFileRequest.setMobile(manager.getMobileNum()==null?"":manager.getMobileNum());
        updateFileRequest.setPhysicsNo(physicsNo);
        updateFileRequest.setPhyType(phyType);
        updateFileRequest.setRecodeId("07");
        updateFileRequest.setTerminalId(terminalNo);
        //获取请求服务端
        UpdateFileResponse updateFileResponse = ContentManager.getInstance().updateFileReq(updateFileRequest);
        // Both 00000 and 0 count as success here. Any other code throws MyHttpException, which run
        // catches, so updateFile19Result is then never called.
        if (!"00000".equals(updateFileResponse.getRetCode()) && !"0".equals(updateFileResponse.getRetCode())) {
            throw new MyHttpException(updateFileResponse.getRetMsg());
        }
        //再次向卡更新以返回数据
        try {
            // A card failure is recorded in update19Result instead of being thrown, so the result
            // report still follows.
            executor.execute(updateFileResponse.getApduCmd());
            update19Result = "0";//更新成功
        } catch (Exception e) {
            update19Result = "1";//更新失败
        }
        return updateFileResponse;
    }

    private String getApduCmd19(ApduExecutor executor, String tradeData) throws Exception {
        // 06 + 2E + 00 + 交易序列号 + 充值前余额 + 交易金额 + 充值标识 + 终端机编号 + 交易数据 + 记录中的4字节 + 补位
        StringBuilder exeApduBuilder = new StringBuilder();
        exeApduBuilder.append("06");
        exeApduBuilder.append("2E");
        exeApduBuilder.append("00");
        exeApduBuilder.append(reverseString(cardTradeAsn));
        //获取充值前余额
        exeApduBuilder.append(reverseString(DataSwitch.LPad00(Integer.toHexString(Integer.valueOf(balance)), 4)));
        exeApduBuilder.append(reverseString(DataSwitch.LPad00(Integer.toHexString(money), 4)));
        exeApduBuilder.append("02"); //充值标志（现金充值）
        exeApduBuilder.append(terminalNo);
        exeApduBuilder.append(tradeData);
        byte[] msg18ByteArray;
        msg18ByteArray = executor.execute("00B207CC00");
        String msg18Rapdu = Utils.bytesToHexString(Utils.stripSW1SW2(msg18ByteArray));
        // Hex characters 54 to 61 of record 7 (data bytes 27 to 30) are copied here. A shorter
        // record makes substring throw, and run's catch absorbs that.
        exeApduBuilder.append(msg18Rapdu.substring(54, 54 + 8));//截取记录中的4字节， 长度 8

        // 补位
        exeApduBuilder.append("0000000000000000000000000000000000");
        L.i("ApduExecutor", "19文件=" + exeApduBuilder.toString());
        return exeApduBuilder.toString();
    }

    private void updateFile19Result(UpdateFileResponse updateFileResponse) throws MyHttpException {
        //上报更新结果
        UpdateFileResultRequest updateFileResultRequest = new UpdateFileResultRequest();
        // Must run after updateFile19, since it reports that method's update19Result; centerSn
        // here comes from the file-update reply.
        updateFileResultRequest.setBusCode(cityCode);
        updateFileResultRequest.setCardNo(cardAsn);
        updateFileResultRequest.setCardType(cardType);
        updateFileResultRequest.setCenterSn(updateFileResponse.getCenterSn());
        updateFileResultRequest.setCityCode(cityCode);
        updateFileResultRequest.setMobile(manager.getMobileNum()==null?"":manager.getMobileNum());
        updateFileResultRequest.setPhysicsNo(physicsNo);
        updateFileResultRequest.setPhyType(phyType);
        updateFileResultRequest.setResult(update19Result);// 0：成功，非0是失败  cmd命令执行情况
        updateFileResultRequest.setTerminalId(terminalNo);
        updateFileResultRequest.setErrMsg("");
        updateFileResultRequest.setFuncCode("YW207");
        ContentManager.getInstance().updateFileResultReq(updateFileResultRequest);
    }

    public double getQOS_TIME() {
        return QOS_TIME;
    }


    private String getRandom(ApduExecutor executor) {
        // Returns an empty string when the card command throws, so callers always receive a
        // non-null value.
        String res = "";
        String cashApdu = "0084000004";
        try {
            res = Utils.bytesToHexString(Utils.stripSW1SW2(executor.execute(cashApdu)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String reverseString(String string){
        StringBuilder stringBuilder = new StringBuilder();
        // Reverses the string two characters at a time, so 03E8 gives E803. With an odd length the
        // first character is dropped, so ABC gives BC.
        for(int i=string.length(); i>1; i-=2){
            stringBuilder.append(string.substring(i-2, i));
        }
        return stringBuilder.toString();
    }

}
