// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the confirm popup, shown as an AlertDialog.
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView {

    private final AlertDialog dialog;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean autoDismiss;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelBtnText,
                            CharSequence confirmBtnText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel, boolean autoDismiss) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.autoDismiss = autoDismiss;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(confirmBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (ConfirmPopupView.this.confirmListener != null) ConfirmPopupView.this.confirmListener.onConfirm();
                    }
                });
        if (!isHideCancel) {
            builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (ConfirmPopupView.this.cancelListener != null) ConfirmPopupView.this.cancelListener.onCancel();
                }
            });
        }
        dialog = builder.create();
    }

    public ConfirmPopupView show() {
        dialog.show();
        if (!autoDismiss) {
            // Dialog buttons close the dialog by default; without autoDismiss only the listener runs.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) confirmListener.onConfirm();
                }
            });
        }
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
