/*
 * Shows the result of real-name verification. The name and ID number from the launching Intent are
 * displayed, with the middle of the ID number masked. A shared-preferences flag records that the
 * user is verified. Clicks reach onViewClicked through the bound listeners: back closes the
 * screen, and confirm hides the success tip if it is visible.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

public class RealNameAuthSuccessActivity extends BaseActivity {
    LinearLayout back;
    TextView titleName;
    TextView tvUserName;
    TextView tvSFZ;
    TextView tvConfirm;
    RelativeLayout rlTipOpenAuthSuccess;
    private String editUserName;
    private String idcard;
    private String comefrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth_success);
        ButterKnife.bind(this);

        editUserName = getIntent().getStringExtra("name");
        idcard = getIntent().getStringExtra("idCard");
        comefrom = getIntent().getStringExtra("comefrom");
        if("AuthName".equals(comefrom)){
            if(!(rlTipOpenAuthSuccess.getVisibility() == View.GONE)){
                rlTipOpenAuthSuccess.setVisibility(View.VISIBLE);
            }
        }
        titleName.setText("实名认证");
        // Masking keeps the first four and last four characters with ten asterisks between them,
        // so an 18-character ID stays 18 characters long. The extra must be present and at least
        // four characters long, or substring throws.
        String START = idcard.substring(0, 4);
        String END = idcard.substring(idcard.length() - 4, idcard.length());
        String newIDCard = START + "**********" + END;
        tvSFZ.setText(CommonUtil.addKongGe(newIDCard));

        tvUserName.setText(editUserName);

        // commit() writes synchronously, so "1" is stored under key "isRealname" in the
        // "isRealName" file before onCreate returns.
        getApplicationContext()
            .getSharedPreferences("isRealName", MODE_PRIVATE)
            .edit()
            .putString("isRealname", "1")
            .commit();

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_confirm:
                if( rlTipOpenAuthSuccess.getVisibility() == View.VISIBLE){
                    rlTipOpenAuthSuccess.setVisibility(View.GONE);
                }
                break;
        }
    }
}
