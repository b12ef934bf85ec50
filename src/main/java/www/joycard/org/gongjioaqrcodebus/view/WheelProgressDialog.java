/*
 * The dialog's views are only created in onCreate, which Dialog runs the first time it is shown.
 * The constructor just stores the message and the hide flag, and setMessage and clearProgress
 * check that the views exist, so both can be called before the dialog is shown.
 */
package www.joycard.org.gongjioaqrcodebus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * 加载对话框：转动的进度圈和一行提示文字
 */
public class WheelProgressDialog extends Dialog {

    private ProgressBar wheel;
    private TextView messageView;
    private String message;
    private final boolean hideWheel;

    /**
     * @param hideWheel true shows the message alone, without the spinning wheel
     */
    public WheelProgressDialog(Context context, String message, boolean hideWheel) {
        super(context);
        this.message = message;
        this.hideWheel = hideWheel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog. The back key still cancels it, because
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        wheel = (ProgressBar) findViewById(R.id.pb_wheel);
        messageView = (TextView) findViewById(R.id.tv_wheel_message);
        // A hidden wheel is GONE rather than INVISIBLE, so it takes no space in the layout.
        wheel.setVisibility(hideWheel ? View.GONE : View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Works before and after the dialog is first shown.
     */
    public void setMessage(String message) {
        // The field is kept even when the view exists, so a message set before the dialog is shown
        // is applied in onCreate.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Sets the wheel's progress back to zero; the wheel itself keeps turning.
     */
    public void clearProgress() {
        if (wheel != null) {
            wheel.setProgress(0);
        }
    }
}
