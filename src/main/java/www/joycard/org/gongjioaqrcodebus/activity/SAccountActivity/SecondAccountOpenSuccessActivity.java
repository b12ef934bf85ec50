/*
 * Final screen after the second account is opened. The back icon, the finish text and the hardware
 * back key each open SecondAccountBackCardInfoActivity and close this screen. ButterKnife.bind
 * fills back and finish and routes their clicks to onViewClicked.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;

public class SecondAccountOpenSuccessActivity extends BaseActivity {
    /**
     * Package-private so SecondAccountOpenSuccessActivity_ViewBinding can assign it.
     */
    ImageView back;
    TextView finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_open_success);
        ButterKnife.bind(this);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.finish:
                startActivity(new Intent(this, SecondAccountBackCardInfoActivity.class));
                finish();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed. Returning true skips the default back
        // handling; other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { // 拦截返回按钮
            startActivity(new Intent(this, SecondAccountBackCardInfoActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
