package www.joycard.org.gongjioaqrcodebus.nfc.utils;

/**
 * Status word and conversion helpers for card answers.
 */
public class Utils {

    /**
     * The last two bytes of a card answer as a number: ...90 00 gives 0x9000.
     */
    public static int getSW1SW2(byte[] response) {
        return ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
    }

    public static byte[] stripSW1SW2(byte[] response) {
        return CharUtils.stripSW1SW2(response);
    }

    public static String bytesToHexString(byte[] bytes) {
        return CharUtils.bytesToHexString(bytes);
    }

    public static String fen2Yuan(String fen) {
        return MoneyUtils.getfen2Yuan(fen);
    }
}
