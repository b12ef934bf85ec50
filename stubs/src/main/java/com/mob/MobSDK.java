// Plain stand-in for MobSDK (sharing service): the privacy answer is taken and nothing is sent anywhere.
package com.mob;

public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
