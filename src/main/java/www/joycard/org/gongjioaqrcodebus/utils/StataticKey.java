package www.joycard.org.gongjioaqrcodebus.utils;

/**
 * Storage keys.
 */
public class StataticKey {
    /** File name under which the home function grid is saved by ActivityUtils. */
    public static final String STORAGE_NAME = "function_list";
    /** USER_DATA preference key holding the account balance. */
    public static final String BALANCE = "user_balance";
}
