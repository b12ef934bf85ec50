/*
 * Builds a two-button confirm dialog. The Builder collects the message, the button texts and the
 * listeners. create() inflates dialog_custom through setUp and wires each button through
 * bindButton. Both static helpers are package-visible and are also used by the log-off dialog
 * builder, so a change to them affects both dialogs.
 */
package www.joycard.org.gongjioaqrcodebus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * Confirm dialog with a message and two buttons (layout dialog_custom).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /** Inflates layoutId into a title-less dialog on a transparent window. */
    static View setUp(Dialog dialog, int layoutId) {
        // This must come before setContentView on the next lines, because Android rejects window
        // features requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with a null parent, so the root's own layout params are dropped
        // and the dialog window sizes the view.
        View layout = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return layout;
    }

    /** Shows the button with text and has it call listener, or hides it when there is no text. */
    static void bindButton(final Dialog dialog, View layout, int id, String text,
                           final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) layout.findViewById(id);
        // A null text hides the button with GONE, so the hidden button takes no space. An empty
        // string still shows the button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click only dismisses the dialog. With one, the listener
                // gets the dialog and the which code, and must dismiss the dialog itself if it
                // should close.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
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
         * Each call builds a new dialog from the values set so far. Setting a value after create
         * does not reach a dialog already built, and a null message leaves the message view empty.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            View layout = setUp(dialog, R.layout.dialog_custom);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            bindButton(dialog, layout, R.id.dialog_positive, positiveText, positiveListener, BUTTON_POSITIVE);
            bindButton(dialog, layout, R.id.dialog_negative, negativeText, negativeListener, BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
