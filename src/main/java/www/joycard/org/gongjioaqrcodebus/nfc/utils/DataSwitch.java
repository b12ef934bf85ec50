package www.joycard.org.gongjioaqrcodebus.nfc.utils;

/**
 * Padding of hex fields for APDUs.
 */
public class DataSwitch {

    /**
     * Left-pads with '0' to a field of byteLen bytes (2 * byteLen hex characters): ("3E8", 4)
     * gives "000003E8". A longer value is returned unchanged.
     */
    public static String LPad00(String value, int byteLen) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < byteLen * 2; i++) {
            sb.append('0');
        }
        return sb.append(value).toString();
    }
}
