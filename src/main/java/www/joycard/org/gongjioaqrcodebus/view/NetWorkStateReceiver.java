/*
 * On each broadcast it reads the active network from ConnectivityManager, writes the result to the
 * shared Commons.isNetWork flag and shows a toast when there is no connection.
 */
package www.joycard.org.gongjioaqrcodebus.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

/**
 * Keeps Commons.isNetWork in step with the connectivity broadcasts and tells the user when the
 * connection is lost.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected, so the
        // flag is false and the toast shows. A network that exists but is not connected counts the
        // same way.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        Commons.isNetWork = info != null && info.isConnected();
        if (!Commons.isNetWork) {
            CommonUtil.showToast(Commons.connection_error, context);
        }
    }
}
