package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * 圈存文件上送: sends the card file data to get the APDU that updates it.
 */
public class UpdateFileRequest extends Request {

    private String apduCmd;
    private String cardType;
    private String centerSn;
    private String domNo;
    private String efId;
    private String funcCode;
    private String phyType;
    private String recodeId;

    public void setApduCmd(String apduCmd) {
        this.apduCmd = apduCmd;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCenterSn(String centerSn) {
        this.centerSn = centerSn;
    }

    public void setDomNo(String domNo) {
        this.domNo = domNo;
    }

    public void setEfId(String efId) {
        this.efId = efId;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    public void setPhyType(String phyType) {
        this.phyType = phyType;
    }

    public void setRecodeId(String recodeId) {
        this.recodeId = recodeId;
    }
}
