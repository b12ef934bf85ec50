// Plain stand-in for the Baidu map SDK's marker image factory (map renderer): decodes app resources with BitmapFactory.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    /** The application context, set when the first MapView is made. */
    static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
