package www.joycard.org.gongjioaqrcodebus.nfc.utils;

import android.util.Log;

import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;

/**
 * Logging that is switched off outside test builds.
 */
public class L {

    private static final boolean DEBUG = Const.isTest;

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }
}
