package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * Answer to {@link RechargeRequest}: retCode "00000" carries tradeData (date and time) and MAC2.
 */
public class RechargeResponse {

    private String retCode;
    private String retMsg;
    private String tradeData;
    private String mac2;
    private String centerSn;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getTradeData() {
        return tradeData;
    }

    public String getMac2() {
        return mac2;
    }

    public String getCenterSn() {
        return centerSn;
    }
}
