package www.joycard.org.gongjioaqrcodebus.nfc.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts: cards and the backend count in fen, screens show yuan.
 */
public class MoneyUtils {

    /**
     * Fen to yuan with two decimals: "1234" gives "12.34", "5" gives "0.05". An empty amount
     * counts as 0.
     */
    public static String getfen2Yuan(String fen) {
        if (fen == null || fen.trim().length() == 0) {
            return "0.00";
        }
        return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
