/*
 * Shows the password check layout and nothing more: no views are bound, no listeners are set and
 * no data is read.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.os.Bundle;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;

/**
 * 密码核实界面
 */
public class SecondAccountPwdCheckActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_pwd_check);
    }
}
