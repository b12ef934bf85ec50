// Plain stand-in for the HW face SDK's dialog helper (face engine helpers): a plain AlertDialog with the message and an OK button.
package com.hw.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class HWFaceDialogFactory {

    public static Dialog getSimpleMsgDialog(Context context, String msg) {
        return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).create();
    }
}
