package net.jalvovia;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * 网络信息：the active network type and the SIM operator, as "TYPE_mccmnc" (e.g. "WIFI_46000"),
 * with "-" for an unknown network type.
 */
public class NetworkInfo2 {

    public final String networkInfo;

    public NetworkInfo2(Context context) {
        NetworkInfo active = NetworkUtils.getActiveNetworkInfo(context);
        PhoneUtils.SimInfo phone = new PhoneUtils.SimInfo(context);
        networkInfo = (active == null ? "-" : active.getTypeName()) + "_" + phone.mcc + phone.mnc;
    }
}
