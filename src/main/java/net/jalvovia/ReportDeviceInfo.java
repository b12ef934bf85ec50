package net.jalvovia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

/**
 * 上报的设备字段 tv_sur_N (field 2 is NetworkInfo2). Values that cannot be read are "" or 0.
 */
public final class ReportDeviceInfo {

    /** Android ID. */
    public static String getField1(Context ctx) {
        return DeviceInfo.getAndroidId(ctx);
    }

    /** Device id (IMEI); empty without the phone-state permission and from Android Q on. */
    public static String getField3(Context ctx) {
        return new PhoneUtils.SimInfo(ctx).deviceId;
    }

    /** WLAN MAC address. */
    public static String getField4(Context ctx) {
        return DeviceInfo.getMacAddress();
    }

    public static String getField5(Context ctx) {
        return Build.MANUFACTURER;
    }

    public static String getField6(Context ctx) {
        return Build.MODEL;
    }

    /** Android version, e.g. "10". */
    public static String getField7(Context ctx) {
        return Build.VERSION.RELEASE;
    }

    /** Screen size in pixels, "width*height". */
    public static String getField8(Context ctx) {
        return DeviceInfo.getScreenResolution(ctx);
    }

    public static String getField9(Context ctx) {
        return ctx.getPackageName();
    }

    /** App version name. */
    public static String getField10(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null ? "" : info.versionName;
    }

    public static String getField11(Context ctx) {
        return Locale.getDefault().getLanguage();
    }

    public static String getField12(Context ctx) {
        return Locale.getDefault().getCountry();
    }

    /** SIM mobile country code. */
    public static String getField13(Context ctx) {
        return new PhoneUtils.SimInfo(ctx).mcc;
    }

    /** SIM mobile network code. */
    public static String getField14(Context ctx) {
        return new PhoneUtils.SimInfo(ctx).mnc;
    }

    public static String getField15(Context ctx) {
        return Build.BRAND;
    }

    /** App version code. */
    public static int getField16(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null ? 0 : info.versionCode;
    }

    public static String getField17(Context ctx) {
        return Build.DEVICE;
    }

    /** CPU ABI. */
    public static String getField18(Context ctx) {
        return DeviceInfo.getSystemProperty("ro.product.cpu.abi");
    }

    /** Android API level. */
    public static int getField19(Context ctx) {
        return Build.VERSION.SDK_INT;
    }

    /** Time zone offset in milliseconds. */
    public static String getField20() {
        return String.valueOf(DeviceInfo.getTimeZoneOffset());
    }

    public static String getField21() {
        return Build.HARDWARE;
    }

    /** Time of the report in milliseconds. */
    public static String getField22() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
