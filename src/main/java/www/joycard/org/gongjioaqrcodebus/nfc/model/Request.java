package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * Base of the JSON requests posted to the NFC backend; holds the fields every request carries.
 * Gson writes the fields of the subclass and of this class into one object.
 */
public class Request {

    private String busCode;
    private String cityCode;
    private String cardNo;
    private String mobile;
    private String physicsNo;
    private String terminalId;

    public void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhysicsNo(String physicsNo) {
        this.physicsNo = physicsNo;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
