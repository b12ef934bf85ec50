/*
 * Shows the face-ride screen with a back button and a riding-guide link. Both clicks go through
 * the activity's onClick, and the guide opens XieYiWebViewActivity with type 9.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * 刷脸乘车 乘车指南入口
 */

public class FaceIdentificatRidingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private SharedPreferences user_data;
    private TextView faceRideGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceindefiticat_riding);
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        iv_back=findViewById(R.id.iv_back);
        faceRideGuide=findViewById(R.id.tv_face_rideguide);

        iv_back.setOnClickListener(this);
        // Both views share this activity as their listener, so onClick tells them apart by view
        // id.
        faceRideGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_face_rideguide:
                // This screen is not finished when the guide opens, so Back from the guide returns
                // here.
                startActivity(new Intent(this,XieYiWebViewActivity.class).putExtra("type",9));
                break;

            default:
                break;
        }
    }
}
