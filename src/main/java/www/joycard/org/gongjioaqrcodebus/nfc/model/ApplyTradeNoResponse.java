package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * Answer to {@link ApplyTradeNoRequest}: the order number and the payment order string.
 */
public class ApplyTradeNoResponse {

    private String retCode;
    private String retMsg;
    private String tradeNo;
    private String orderId;
    private String txnTime;
}
