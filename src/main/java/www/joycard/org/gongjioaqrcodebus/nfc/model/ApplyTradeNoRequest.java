/*
 * Adds the recharge-order fields to the shared fields of Request. Gson writes each one under its
 * field name, so renaming a field here changes the JSON key the backend receives.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * 交易申请: asks the backend for a recharge order (amount in fen).
 */
public class ApplyTradeNoRequest extends Request {

    private String channelType;
    private String rechangeMoney;
    private String trxDate;
    private String eqpid;

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setRechangeMoney(String rechangeMoney) {
        this.rechangeMoney = rechangeMoney;
    }

    public void setTrxDate(String trxDate) {
        this.trxDate = trxDate;
    }

    public void setEqpid(String eqpid) {
        this.eqpid = eqpid;
    }
}
