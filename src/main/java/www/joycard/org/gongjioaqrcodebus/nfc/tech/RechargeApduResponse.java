package www.joycard.org.gongjioaqrcodebus.nfc.tech;

/**
 * Outcome of the recharge write: whether the card was credited.
 */
public class RechargeApduResponse extends ApduResponse {

    private final boolean ok;

    public RechargeApduResponse(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
}
