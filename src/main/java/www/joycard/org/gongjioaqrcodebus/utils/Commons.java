package www.joycard.org.gongjioaqrcodebus.utils;

/**
 * App-wide constants and flags.
 */
public class Commons {
    /** Fixed app key for CommonUtil.Encrypt/Decrypt, used before login and for the static-key calls. */
    public static final String ECC_key = "ENCRYPT_KEY_PLACEHOLDER";
    /** Shown when the user is not logged in or the session has expired (status 1000). */
    public static final String tips = "登录状态已失效，请重新登录";
    /** Shown when a request fails. */
    public static final String connection_error = "网络连接异常，请检查网络后重试";
    /** Area code sent as "AREA" to the bus-line endpoints (administrative code of Luoyang). */
    public static final String LUOYANG = "410300";
    /** City name for the transit route search. */
    public static final String city = "洛阳";
    /** Current connectivity, kept up to date by view.NetWorkStateReceiver. */
    public static boolean isNetWork = true;
    /** When true, the NFC card screens only show the card and hide the recharge buttons. */
    public static boolean ISNFCCardInfo = false;
}
