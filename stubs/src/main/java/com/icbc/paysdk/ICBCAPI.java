// Plain stand-in for the ICBC pay SDK's bank-app channel (payment service): no bank app is reached, so nothing is ever paid.
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.PayReq;

public class ICBCAPI {

    private static final ICBCAPI INSTANCE = new ICBCAPI();

    public static ICBCAPI getInstance() {
        return INSTANCE;
    }

    public void sendReq(Activity activity, PayReq req) {
    }
}
