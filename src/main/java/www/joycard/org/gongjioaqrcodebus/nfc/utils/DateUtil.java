package www.joycard.org.gongjioaqrcodebus.nfc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time strings for requests and card records.
 */
public class DateUtil {

    /**
     * The device time as yyyyMMddHHmmss.
     */
    public static String getCurTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * Rewrites a time from one pattern into another: ("093005", "HHmmss", "HH:mm:ss") gives
     * "09:30:05". A value that does not fit the first pattern (e.g. "256000") throws.
     */
    public static String parseTime(String value, String fromPattern, String toPattern) throws ParseException {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
        from.setLenient(false);
        return new SimpleDateFormat(toPattern, Locale.CHINA).format(from.parse(value));
    }
}
