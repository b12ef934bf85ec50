/*
 * Builds the log-off confirmation dialog like CustomDialog's builder, but with no message, since
 * the warning text is part of dialog_logoff. create() reuses CustomDialog.setUp and bindButton, so
 * that layout must hold views with the ids dialog_positive and dialog_negative.
 */
package www.joycard.org.gongjioaqrcodebus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * Account log-off (注销) confirmation: fixed warning text (layout dialog_logoff) and two buttons.
 */
public class CustomLogoffDialog extends Dialog {

    public CustomLogoffDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * A button that is never set keeps null text and is hidden by bindButton. A button with no
         * listener only dismisses the dialog when clicked.
         */
        public CustomLogoffDialog create() {
            CustomLogoffDialog dialog = new CustomLogoffDialog(context);
            View layout = CustomDialog.setUp(dialog, R.layout.dialog_logoff);
            // These are the same which codes CustomDialog uses, so one listener can serve both
            // dialogs.
            CustomDialog.bindButton(dialog, layout, R.id.dialog_positive, positiveText, positiveListener, BUTTON_POSITIVE);
            CustomDialog.bindButton(dialog, layout, R.id.dialog_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
