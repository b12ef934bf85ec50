/*
 * Common base for screens, loading the user's stored phone, session, card and encrypt string when
 * each screen is created. It also offers dialog helpers and pins the font scale to the default.
 * Its copy-and-paste blocking for EditText works by combining listener hooks with reflection on
 * the platform's text editor.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

public class BaseActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; subclasses see values as they were at creation, with an empty string
     * for any missing key.
     */
    SharedPreferences user_data;
    public String encryptString;
    public String user_phone;
    public String user_session;
    public String user_logical_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE.
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", 0);
        user_phone = user_data.getString("user_phone", "");
        user_session = user_data.getString("user_session", "");
        user_logical_card = user_data.getString("user_LOGICAL_CARD", "");
        // The encrypt value lives in its own preferences file, not in USER_DATA.
        encryptString=getSharedPreferences("EncryptString",0).getString("encrypt","");
    }

    /**
     * 初始化界面
     */
    protected void initView() {

    }

    /**
     * One builder is kept per activity; dialog holds the most recently shown dialog.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * 显示对话框
     */
    protected void showDialog(String title, String message) {

        // Both fields are null only before the first call, so the builder is created once. Each
        // later call reuses it with the new title and message, and show() builds a fresh dialog.
        if (builder==null&&dialog==null){
            synchronized (BaseActivity.class){
                if (builder==null && dialog==null){
                    builder = new AlertDialog.Builder(this);
                }
            }
        }
        builder.setTitle(title);
        builder.setMessage(message);
        dialog=builder.show();
    }

    protected void finishActivity() {
        finish();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示提示框，isFinish 为 true 时点击后关闭当前界面
     *
     * @param message
     */
    protected void showAlertDialog(String message, final boolean isFinish) {
        // No alert is shown once the activity is finishing.
        if (isFinishing())
            return;
        if (isFinish) {
            CommonUtil.alert(BaseActivity.this, message,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();// 关闭当前界面
                        }
                    });
        } else {
            CommonUtil.alert(this, message, null);
        }
    }

    protected void showAlertDialog(String message) {
        showAlertDialog(message, false);
    }

    @Override
    public Resources getResources() {//还原字体大小
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;

    }

    /**
     * Four measures work together: long presses are consumed, long-click is turned off, each
     * touch-down disables the editor's insertion and selection handles, and the action-mode
     * callback refuses to open the copy/paste bar. A null EditText is ignored.
     */
    public void disableCopyAndPaste(final EditText editText) {
        if (editText == null) {
            return;
        }
        try{
        editText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


            //禁止长按
            editText.setLongClickable(false);
            editText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Re-applied on every touch-down; returning false lets the EditText still
                    // handle the touch for caret and keyboard.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //禁用粘贴复制
                        setInsertionDisabled(editText);
                    }
                    return false;
                }
            });
//        禁止ActionMode
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false here cancels the action mode, so no copy/paste menu appears.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sets hidden fields of the platform's Editor through reflection. If a field or class is not
     * found, the exception is printed and the EditText is left unchanged.
     */
    private void setInsertionDisabled(EditText editText) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);

            Class<?> editorClass;
                editorClass = Class.forName("android.widget.Editor");

            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);

            Field mSelectionControllerEnabledField = editorClass.getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabledField.setAccessible(true);
            mSelectionControllerEnabledField.set(editorObject, false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
