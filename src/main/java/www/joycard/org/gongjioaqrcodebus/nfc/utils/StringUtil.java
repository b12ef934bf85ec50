package www.joycard.org.gongjioaqrcodebus.nfc.utils;

import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;

public class StringUtil {

    /**
     * Upper-case hex digits of a number: 10 gives "A".
     */
    public static String decToHex(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * The user text for a failed backend answer: its message followed by the code in brackets,
     * e.g. ("卡片异常", "10001") gives "卡片异常(10001)". Without a message the generic system
     * text is used.
     */
    public static String starandedErrorMsg(String retMsg, String retCode) {
        String msg = retMsg == null || retMsg.length() == 0 ? Const.MarkedWords.SYSTEM_EXCEPTION : retMsg;
        return msg + "(" + retCode + ")";
    }
}
