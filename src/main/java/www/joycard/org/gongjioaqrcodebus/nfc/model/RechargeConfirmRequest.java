/*
 * Reports the outcome of the credit and adds its fields to the shared fields of Request. Each
 * value is a string set through its own setter, and Gson writes it under its field name.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * 充值确认: reports the outcome of the credit (result, TAC) to the backend.
 */
public class RechargeConfirmRequest extends Request {

    private String cardType;
    /**
     * centerSn has the same name as the value that RechargeResponse.getCenterSn returns.
     */
    private String centerSn;
    private String errMsg;
    private String phyType;
    private String result;
    private String tac;
    /**
     * rechangeMoney, channelType, orderId and txnTime carry the same names as in RechargeRequest,
     * so the JSON keys match across both requests for one order.
     */
    private String rechangeMoney;
    private String channelType;
    private String orderId;
    private String txnTime;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCenterSn(String centerSn) {
        this.centerSn = centerSn;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setPhyType(String phyType) {
        this.phyType = phyType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTac(String tac) {
        this.tac = tac;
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
}
