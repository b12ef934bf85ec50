package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.widget.Toast;

/**
 * 重传认证图片：the same check-and-upload page as opening the account, but an accepted upload only
 * closes it and returns to the account screen.
 */
public class SecondAcountImgInputActivity extends SecondAccountTianUserInfoActivity {

    @Override
    protected String getPageTitle() {
        return "核对身份信息";
    }

    @Override
    protected void onUploaded(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
