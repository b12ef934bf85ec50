/*
 * Static device queries for Android: permission checks for the current process, system properties
 * read through reflection, the Android ID, the wlan0 hardware address, the default display's
 * resolution and the current time-zone offset. Several methods return a fallback value, either an
 * empty string or a fixed default, instead of throwing on the failures they catch.
 */
package net.jalvovia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 设备工具类
 */
public final class DeviceInfo {

    /**
     * 检测当前应用是否具有指定的权限
     *
     * @param context    上下文
     * @param permission 权限名
     * @return 如果有指定权限返回true
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's pid and the app's uid, so it reports what the app itself
        // was granted.
        int result = context.checkPermission(permission, Process.myPid(), context.getApplicationInfo().uid);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取系统属性
     *
     * @param key 属性键
     * @return 属性值
     */
    public static String getSystemProperty(String key) {
        String ret = "";
        // An empty or null key returns "" without using reflection. Any reflection failure,
        // including a missing class or method, also yields "".
        if (TextUtils.isEmpty(key))
            return ret;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            ret = (String) get.invoke(clazz, key);
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    /**
     * 获取设备Id
     *
     * @param context 上下文
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备Mac地址
     *
     * @return Mac地址
     */
    public static String getMacAddress() {
        String ids = "00:00:00:00:00:00";
        try {
            Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
            while (ni.hasMoreElements()) {
                NetworkInterface networkInterface = ni.nextElement();
                // Only the interface named wlan0 is read, and the loop stops at the first one with
                // a non-empty address.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] buf = networkInterface.getHardwareAddress();
                if (buf == null || buf.length == 0)
                    continue;
                StringBuilder b = new StringBuilder();
                for (byte id : buf) {
                    // Each byte becomes two uppercase hex digits and a colon, with negative bytes
                    // printed unsigned. For example, {0x02, -1} gives "02:FF:", and removing the
                    // trailing colon leaves "02:FF".
                    b.append(String.format("%02X:", id));
                }
                if (b.length() > 0) {
                    b.deleteCharAt(b.length() - 1);
                }
                if (b.length() > 0)
                    ids = b.toString();
                break;
            }
        } catch (Throwable ignore) {
        }
        // The default value is kept when no interface matches, no address is found or any
        // Throwable is thrown.
        return ids;
    }

    /**
     * 获取设备分辨率
     *
     * @param context 上下文
     * @return 当前设备的分辨率
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return "";
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        // Width then height of the default display in pixels, for example "1080*1920"; the result
        // is "" when no WindowManager is available.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 获取当前时区偏移量，以毫秒为单位
     *
     * @return 当前时区偏移量
     */
    public static int getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(tz);
        // Offset at the current instant, so daylight saving is included. For example, a zone at
        // UTC+8 with no DST yields 28800000.
        int offset = tz.getOffset(calendar.getTimeInMillis());
        return offset;
    }
}
