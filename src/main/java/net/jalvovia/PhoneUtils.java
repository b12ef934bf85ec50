/*
 * Reads telephony details once, when a SimInfo is constructed, and only if READ_PHONE_STATE is
 * granted. Each field starts as an empty string and keeps that value when the permission, the
 * service or the data is missing.
 */
package net.jalvovia;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 获取电话信息
 */
public final class PhoneUtils {

    /**
     * 是否拥有读取设备信息的权限
     *
     * @param context 上下文
     * @return 如果拥有权限返回true
     */
    public static boolean hasPhoneStatePermission(Context context) {
        return DeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static class SimInfo {

        /**
         * mnc
         */
        public final String mnc;

        /**
         * mcc
         */
        public final String mcc;

        /**
         * deviceId
         */
        public final String deviceId;

        /**
         * subscriberId
         */
        public final String subscriberId;

        public SimInfo(Context context) {
            String mnc = "", mcc = "";
            String deviceId = "", subscriberId = "";
            // The do-while(false) lets each break skip the remaining reads while still reaching
            // the final field assignments.
            do {
                // Any Throwable, such as a SecurityException, ends the reads; values already read
                // are kept.
                try {
                    if (!hasPhoneStatePermission(context)) break;
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) break;
                    // Android Q 及以上不读取设备标识
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        deviceId = tm.getDeviceId();
                        subscriberId = tm.getSubscriberId();
                    }
                    String simOperator = tm.getSimOperator();
                    // The SIM operator string is the 3-digit MCC followed by the MNC, so "31026"
                    // yields mcc "310" and mnc "26". Strings shorter than four characters leave
                    // both empty.
                    if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 4) {
                        mcc = simOperator.substring(0, 3);
                        mnc = simOperator.substring(3);
                    }
                } catch (Throwable ignore) {

                }
            } while (false);

            // Each field is assigned exactly once here, and all fields are final, so a SimInfo
            // does not change after construction.
            this.mnc = mnc;
            this.mcc = mcc;
            this.deviceId = deviceId;
            this.subscriberId = subscriberId;
        }

    }

}
