// Plain stand-in for the Baidu location SDK client (device location): start() reports the fix set with setDeviceLocation (a failed fix by default) once, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static volatile BDLocation deviceLocation = new BDLocation();

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Nothing leaves the device here, so the consent changes nothing. */
    public static void setAgreePrivacy(boolean agree) {
    }

    /** Sets the fix the device reports from now on; null goes back to a failed fix. */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location != null ? location : new BDLocation();
    }

    /** The fix the device reports now. */
    public static BDLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        final BDLocation fix = deviceLocation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
