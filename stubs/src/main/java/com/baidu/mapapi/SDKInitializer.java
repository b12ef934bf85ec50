// Plain stand-in for the Baidu map SDK initializer (map renderer and map service): nothing to load or register.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }
}
