package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * Answer to {@link UpdateFileResultRequest}.
 */
public class UpdateFileResultResponse {

    private String retCode;
    private String retMsg;
}
