// Plain stand-in for the ad/stats toolkit's device helper (stats toolkit): whether this app holds a permission.
package app.toolkit.core.common.util.base.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
