package www.joycard.org.gongjioaqrcodebus.nfc.utils;

/**
 * Reads fields out of card answers (status word included). Offsets are in hex characters of the
 * answer, two per byte.
 * <ul>
 * <li>0015 file (READ BINARY 00B095): bytes 2-3 city code, byte 8 application type, bytes 10-19
 * application serial number (住建部 cards: 2 bytes interworking flag + 8 bytes card number).</li>
 * <li>GET BALANCE (805C000204): 4 bytes balance in fen.</li>
 * <li>Trade record of file 0018 (READ RECORD 00B2xxC4), 23 bytes: 2 serial, 3 overdraft limit,
 * 4 amount in fen, 1 type (02 = recharge), 6 terminal, 4 date yyyyMMdd, 3 time HHmmss.</li>
 * <li>INITIALIZE FOR LOAD (805000020B): 4 balance, 2 online serial, 1 key version, 1 algorithm
 * flag, 4 random, 4 MAC1.</li>
 * </ul>
 */
public class ApduParseUtils {

    private static String hex(byte[] response, int from, int to) {
        return CharUtils.bytesToHexString(response).substring(from, to);
    }

    /**
     * Signed 4-byte value as decimal: "000003E8" gives "1000", "FFFFFFFF" gives "-1".
     */
    private static String toDecimal(String hex8) {
        return String.valueOf((int) Long.parseLong(hex8, 16));
    }

    /**
     * The status word as hex, "9000" on success; "" when there is no answer.
     */
    public static String getSw1Sw2(byte[] response) {
        if (response == null) {
            return "";
        }
        return hex(response, response.length * 2 - 4, response.length * 2);
    }

    public static String toCityCode(byte[] response) {
        return hex(response, 4, 8);
    }

    public static String getCardKind(byte[] response) {
        return hex(response, 16, 18);
    }

    /**
     * The 10-byte application serial number of the 0015 file.
     */
    public static String toCardAsn(byte[] response) {
        return hex(response, 20, 40);
    }

    /**
     * The card number: the last 8 bytes of the application serial number.
     */
    public static String toCardNo(byte[] response) {
        return hex(response, 24, 40);
    }

    public static String toBalance(byte[] response) {
        return toDecimal(hex(response, 0, 8));
    }

    /**
     * Trade amount in fen; "0" for an empty record.
     */
    public static String toMoney(byte[] response) {
        return toDecimal(hex(response, 10, 18));
    }

    public static String toType(byte[] response) {
        return hex(response, 18, 20);
    }

    public static String toDate(byte[] response) {
        return hex(response, 32, 40);
    }

    public static String toTime(byte[] response) {
        return hex(response, 40, 46);
    }

    public static String getCardTradeAsn(byte[] response) {
        return hex(response, 8, 12);
    }

    public static String getKeyVer(byte[] response) {
        return hex(response, 12, 14);
    }

    public static String getTag(byte[] response) {
        return hex(response, 14, 16);
    }

    public static String getRandom(byte[] response) {
        return hex(response, 16, 24);
    }

    public static String getMac1(byte[] response) {
        return hex(response, 24, 32);
    }
}
