/*
 * Connectivity checks built on ConnectivityManager's active network. isNetworkConnected checks
 * ACCESS_NETWORK_STATE, gets the active NetworkInfo through getActiveNetworkInfo, and then matches
 * its type against the requested types. isWifiConnected is the WiFi-only case.
 */
package net.jalvovia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import net.jalvovia.DeviceInfo;

/**
 * 网络协助类
 */
public final class NetworkUtils {

    /**
     * 检测WiFi网络是否已连接
     *
     * @param context 上下文
     * @return 如果已经连接WiFi网络返回true
     */
    public static boolean isWifiConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取网络状态信息
     *
     * @param context 上下文
     * @return 网络信息
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Returns null without the permission or when the connectivity service is unavailable, so
        // callers must check for null.
        if (!DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE))
            return null;
        Context cx = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return null;
        return cm.getActiveNetworkInfo();
    }

    /**
     * 检测网络是否已连接
     *
     * @param context       上下文
     * @param networkTypeId 要检测的网络ID
     * @return 如果已经连接网络返回true
     */
    public static boolean isNetworkConnected(Context context, int... networkTypeId) {
        // Without ACCESS_NETWORK_STATE the answer is false rather than an exception.
        if (context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(),
                context.getApplicationInfo().uid) != PackageManager.PERMISSION_GRANTED)
            return false;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected())
            return false;
        // An empty type list accepts any connected network; isWifiConnected(context) passes WiFi
        // alone.
        if (networkTypeId.length == 0)
            return true;
        // The active network matches if its type equals any requested id. For example, requesting
        // TYPE_WIFI and TYPE_MOBILE accepts either, while a connected mobile network fails a
        // WiFi-only request.
        int typeId = networkInfo.getType();
        for (int id : networkTypeId) {
            if (id == typeId) {
                return true;
            }
        }
        return false;
    }

}
