package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * Answer to {@link UpdateFileRequest}: apduCmd is the hex APDU to run on the card.
 */
public class UpdateFileResponse {

    private String retCode;
    private String retMsg;
    private String apduCmd;
    private String centerSn;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getApduCmd() {
        return apduCmd;
    }

    public String getCenterSn() {
        return centerSn;
    }
}
