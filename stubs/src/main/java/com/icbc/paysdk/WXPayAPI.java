// Plain stand-in for the ICBC pay SDK's WeChat channel (payment service): WeChat is never reached, so nothing is ever paid.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;

import com.icbc.paysdk.model.ThirdPayReq;

public class WXPayAPI {

    private static final WXPayAPI INSTANCE = new WXPayAPI();

    public static void init(Context context, String appId) {
    }

    public static WXPayAPI getInstance() {
        return INSTANCE;
    }

    public void doWXPay(Activity activity, ThirdPayReq req) {
    }
}
