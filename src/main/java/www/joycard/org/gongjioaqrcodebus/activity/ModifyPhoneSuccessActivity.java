/*
 * Shows the phone-change success screen with two actions: back closes it, and re-login opens the
 * login screen and then closes this one.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * 更换手机号成功。The stored login was cleared by the caller, so the user logs in again with the
 * new number.
 */
public class ModifyPhoneSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_success);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_relogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_relogin:
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing after starting login keeps this screen out of the back stack, so
                // pressing back from login does not return here.
                finish();
                break;
        }
    }
}
