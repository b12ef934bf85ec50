/*
 * Shows the offer to open a third-class bank e-account. After binding, it sets the title text; a
 * click on the back icon closes the screen, and a click on the open button starts the
 * open-protocol screen and closes this one.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;

public class SecondAccountOpenActivity extends BaseActivity {

  ImageView ivBack;
  TextView tvTitle;
  RelativeLayout rlTitle;
  View view;
  TextView instantOpen;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_open_second_account);
    // Must run before the setText call, because tvTitle is only filled in by the bind.
    ButterKnife.bind(this);
    tvTitle.setText("中国工商银行Ⅲ类电子账户");
  }

  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.instantOpen:
        startActivity(new Intent(this,SecondAccountOpenProtocolActivity.class));
        finish();
        break;
    }
  }
}
