package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * 圈存结果: reports whether the file update APDU succeeded on the card.
 */
public class UpdateFileResultRequest extends Request {

    private String cardType;
    private String centerSn;
    private String errMsg;
    private String funcCode;
    private String phyType;
    private String result;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCenterSn(String centerSn) {
        this.centerSn = centerSn;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    public void setPhyType(String phyType) {
        this.phyType = phyType;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
