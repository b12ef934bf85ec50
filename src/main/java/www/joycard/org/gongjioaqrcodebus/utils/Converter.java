package www.joycard.org.gongjioaqrcodebus.utils;

import java.util.Locale;

/**
 * Hex, binary, money and time conversions for the M1 (MIFARE Classic) card data.
 */
public class Converter {

    /** The first len bytes as upper-case hex. */
    public static String getHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** Reverses the byte order of a hex string: "00001770" → "70170000". */
    public static String high2low(String hex) {
        StringBuilder sb = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Card time (8 hex chars, 32 bits: year-2000 6, month 4, day 5, hour 5, minute 6, second 6)
     * to "yyyyMMddHHmmss"; an empty slot (all zero) gives all zeros.
     */
    public static String MCM2NormalTime(String hex) {
        long v = Long.parseLong(hex, 16);
        if (v == 0) {
            return "00000000000000";
        }
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d",
                2000 + ((v >> 26) & 0x3F), (v >> 22) & 0xF, (v >> 17) & 0x1F,
                (v >> 12) & 0x1F, (v >> 6) & 0x3F, v & 0x3F);
    }

    /** "yyyyMMddHHmmss" (separators ignored) to the 8 hex chars of the card time. */
    public static String NormalTime2MCM(String time) {
        String t = time.replaceAll("\\D", "");
        long v = ((Long.parseLong(t.substring(0, 4)) - 2000) << 26)
                | (Long.parseLong(t.substring(4, 6)) << 22)
                | (Long.parseLong(t.substring(6, 8)) << 17)
                | (Long.parseLong(t.substring(8, 10)) << 12)
                | (Long.parseLong(t.substring(10, 12)) << 6)
                | Long.parseLong(t.substring(12, 14));
        return String.format("%08X", v);
    }

    /** Left-pads with "0" to len characters. */
    public static String getFormatMoney(String money, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = money.length(); i < len; i++) {
            sb.append('0');
        }
        return sb.append(money).toString();
    }

    /**
     * Sector 1 key A of a card (12 hex chars): the first four UID bytes followed by the bitwise
     * inverse of the first two.
     */
    public static String getSector1KeyA(String uid) {
        String u = uid.toUpperCase(Locale.US).substring(0, 8);
        int b0 = Integer.parseInt(u.substring(0, 2), 16);
        int b1 = Integer.parseInt(u.substring(2, 4), 16);
        return u + String.format("%02X%02X", ~b0 & 0xFF, ~b1 & 0xFF);
    }

    /** Each hex digit as four binary digits. */
    public static String hexStrToBinaryStr(String hex) {
        StringBuilder sb = new StringBuilder(hex.length() * 4);
        for (int i = 0; i < hex.length(); i++) {
            String bits = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
            sb.append("0000", bits.length(), 4).append(bits);
        }
        return sb.toString();
    }

    /** Inverts every binary digit. */
    public static String getReverseByte(String binary) {
        StringBuilder sb = new StringBuilder(binary.length());
        for (int i = 0; i < binary.length(); i++) {
            sb.append(binary.charAt(i) == '0' ? '1' : '0');
        }
        return sb.toString();
    }

    /** Each four binary digits as one upper-case hex digit. */
    public static String binaryStrToHexStr(String binary) {
        StringBuilder sb = new StringBuilder(binary.length() / 4);
        for (int i = 0; i + 4 <= binary.length(); i += 4) {
            sb.append(Character.toUpperCase(Character.forDigit(Integer.parseInt(binary.substring(i, i + 4), 2), 16)));
        }
        return sb.toString();
    }
}
