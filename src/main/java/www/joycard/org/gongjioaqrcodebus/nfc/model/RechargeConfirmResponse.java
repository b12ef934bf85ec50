package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * Answer to {@link RechargeConfirmRequest}.
 */
public class RechargeConfirmResponse {

    private String retCode;
    private String retMsg;
}
