/*
 * Checks NetworkUtils against a Robolectric ConnectivityManager whose active network is set by
 * connect. With a mobile network, Wi-Fi is reported absent, while an empty type list or a matching
 * one counts as connected. Switching to Wi-Fi flips the Wi-Fi check. With ACCESS_NETWORK_STATE
 * denied, even an active Wi-Fi network reads as not connected.
 */
package net.jalvovia;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private void connect(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a connected, available network of the given type, with subtype 0, as the active
        // one and replaces any earlier one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onlyWifiCountsAsConnectedAndAnExplicitTypeListFilters() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        connect(app, ConnectivityManager.TYPE_MOBILE);
        assertFalse(NetworkUtils.isWifiConnected(app));
        // An empty type list still counts the mobile network as connected.
        assertTrue(NetworkUtils.isNetworkConnected(app, new int[0]));
        assertTrue(NetworkUtils.isNetworkConnected(app, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE));
        connect(app, ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkUtils.isWifiConnected(app));
    }

    @Test
    public void withoutTheNetworkStatePermissionNothingIsConnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        connect(app, ConnectivityManager.TYPE_WIFI);
        assertFalse(NetworkUtils.isWifiConnected(app));
    }
}
