package www.joycard.org.gongjioaqrcodebus.nfc.tech;

/**
 * A sequence of APDUs run on the card by {@link ApduExecutor#runApdu(ApduRequest)} off the UI
 * thread.
 */
public abstract class ApduRequest {

    public abstract ApduResponse run(ApduExecutor executor) throws Exception;

    /**
     * READ RECORD of one record: (1, 0xC4) gives "00B201C400" (P2 = SFI << 3 | 4).
     */
    protected String toApdu(int record, byte p2) {
        return String.format("00B2%02X%02X00", record, p2 & 0xFF);
    }
}
