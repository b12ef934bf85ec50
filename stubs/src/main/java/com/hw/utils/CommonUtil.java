// Plain stand-in for the HW face SDK's screen helper (face engine helpers): dp to pixels.
package com.hw.utils;

import android.content.Context;

public class CommonUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
