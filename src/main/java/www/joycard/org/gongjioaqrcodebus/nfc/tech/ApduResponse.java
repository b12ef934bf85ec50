package www.joycard.org.gongjioaqrcodebus.nfc.tech;

/**
 * Result of an {@link ApduRequest}, handed to the screen's onCompleted.
 */
public abstract class ApduResponse {
}
