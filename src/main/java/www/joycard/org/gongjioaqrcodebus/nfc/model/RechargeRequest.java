/*
 * Gathers the card and order data sent to obtain MAC2. It combines the shared fields of Request,
 * the card's details, the values of its load answer and the order fields. Each value is a String
 * set through its own setter, with no checks, and a field that is never set stays null.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * 充值: sends the card's INITIALIZE FOR LOAD answer (MAC1 etc.) to get MAC2 for the credit.
 */
public class RechargeRequest extends Request {

    private String issuerCode;
    private String domNo;
    private String cardIndex;
    private String cardLeft;
    private String keyVer;
    /**
     * The JSON key of each value is its field name, so mac1, keyVer and mathFlag must keep these
     * exact spellings for the backend to match them.
     */
    private String mac1;
    private String mathFlag;
    private String phyType;
    private String rechargeInfo;
    private String tradeInfo;
    private String rechangeMoney;
    private String channelType;
    /**
     * orderId and txnTime have the same names as the fields of ApplyTradeNoResponse, and
     * rechangeMoney, channelType and eqpid share names with those of ApplyTradeNoRequest. One
     * order's values can therefore be carried over key by key.
     */
    private String orderId;
    private String txnTime;
    private String cardType;
    private String eqpid;

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public void setDomNo(String domNo) {
        this.domNo = domNo;
    }

    public void setCardIndex(String cardIndex) {
        this.cardIndex = cardIndex;
    }

    public void setCardLeft(String cardLeft) {
        this.cardLeft = cardLeft;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    public void setMathFlag(String mathFlag) {
        this.mathFlag = mathFlag;
    }

    public void setPhyType(String phyType) {
        this.phyType = phyType;
    }

    public void setRechargeInfo(String rechargeInfo) {
        this.rechargeInfo = rechargeInfo;
    }

    public void setTradeInfo(String tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    public void setRechangeMoney(String rechangeMoney) {
        this.rechangeMoney = rechangeMoney;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setEqpid(String eqpid) {
        this.eqpid = eqpid;
    }
}
