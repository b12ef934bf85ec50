/*
 * Shows the face-recognition consent screen. The user must tick an agreement toggle before the
 * start button opens FaceIdentificatCameraActivity, and this screen then closes. The boolean flag
 * is the only shared state: the toggle listener flips it and swaps the checkbox image, and the
 * start listener reads it. The back button and the agreement link go through the activity's own
 * onClick, while the toggle and start button use inline listeners.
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
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

/**
 * 人脸识别认证 同意协议后进入拍照
 */

public class FaceIdentificatActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_face_indefiticat;
    private TextView tv_faceprotcol;
    private ImageView iv_agree_faceprotcol;
    private ImageView iv_back;
    private SharedPreferences user_data;
    private String phone;
    /**
     * Agreement state. It starts false on every creation, so the user has to tick the toggle each
     * time this screen is created.
     */
    private boolean flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceindefiticat);
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        phone = user_data.getString("user_phone", "");
        iv_back=findViewById(R.id.iv_back);
        iv_agree_faceprotcol=findViewById(R.id.iv_agree_faceprotcol);
        tv_faceprotcol=findViewById(R.id.tv_faceprotcol);
        tv_face_indefiticat=findViewById(R.id.tv_face_indefiticat);

        iv_back.setOnClickListener(this);
        tv_faceprotcol.setOnClickListener(this);
        tv_face_indefiticat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement, only a toast asks the user to read and agree to the
                // face-recognition user agreement, and nothing is started.
                if(flag){
                    startActivity(new Intent(FaceIdentificatActivity.this,FaceIdentificatCameraActivity.class));
                    // Because this screen finishes here, Back from the camera screen skips past
                    // it.
                    finish();
                }else{
                    CommonUtil.showToast("请阅读并同意《人脸识别认证用户使用协议》",FaceIdentificatActivity.this);
                }
            }
        });
        iv_agree_faceprotcol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the state: unticked becomes the ticked image and true, and
                // ticked becomes the unticked image and false.
                if(!flag){
                    iv_agree_faceprotcol.setBackground(getResources().getDrawable(R.mipmap.xuangzekaungeds));
                    flag=true;
                }else{
                    iv_agree_faceprotcol.setBackground(getResources().getDrawable(R.mipmap.xuanze));
                    flag=false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_faceprotcol:
                // Opens XieYiWebViewActivity with type 8 without finishing this screen, so Back
                // returns here.
                startActivity(new Intent(this,XieYiWebViewActivity.class).putExtra("type",8));
                break;

            default:
                break;
        }
    }
}
