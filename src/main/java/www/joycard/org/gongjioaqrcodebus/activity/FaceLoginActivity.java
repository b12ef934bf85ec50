/*
 * Runs the face-login entry. The user types a phone number and taps the face-login button;
 * checkUserExist validates the number and asks the server whether that account has a face on
 * record and whether face login is enabled. The reply becomes one of three messages for mHandler.
 * The handler either opens LoginFaceIdentificatActivity with the phone, once checkFacePermission
 * confirms camera access, or shows a dialog. ButterKnife binds the views and routes back,
 * face-login and password-login taps to onViewClicked, while the two agreement links get plain
 * listeners in onCreate.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class FaceLoginActivity extends BaseActivity{

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.et_input_user)
    EditText etInputUser;
    @BindView(R.id.tv_button_facelogin)
    TextView tvLoginFace;
    @BindView(R.id.tv_user_protocal)
    TextView tvUserProtocal;
    @BindView(R.id.tv_conceal_protocal)
    TextView tvConcealProtocal;
    @BindView(R.id.tv_button_pswlogin)
    TextView tvButtonPsw;

    /**
     * Message codes derived from checkUserExist's reply. Only HaveFace_Open leads on to the camera
     * screen.
     */
    private static final int HaveFace_Open = 1111; //已录入人脸 人脸功能开启
    private static final int NoFace = 1112;  //无人脸
    private static final int HaveFace_Close= 1122; //已录入人脸 人脸功能关闭
    /**
     * Set from the input on every face-login tap, before validation, and passed on as the phone
     * extra.
     */
    private String phone;
    private String faceFlag;
    private String faceType;
    /**
     * Points at the most recently created instance. Cleared when that instance is destroyed.
     */
    public static FaceLoginActivity faceLoginActivity;

    /**
     * Built on the main thread when the activity is constructed, so results from the network
     * callback are handled on the main looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HaveFace_Open:
                    Log.i("camera", "handleMessage: 已录入人脸");
                    // Camera access is checked only here, after the server confirms a face.
                    // Without it, a toast points the user to app settings instead of starting the
                    // camera screen.
                    if (checkFacePermission()) {
                        startActivity(new Intent(FaceLoginActivity.this, LoginFaceIdentificatActivity.class).putExtra("phone", phone));
                    } else {
                        Toast.makeText(FaceLoginActivity.this, "请到应用设置中打开相机权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HaveFace_Close:
                    showAlertDialog("你的账户人脸功能关闭了", true);
                    break;
                case NoFace:
                    showAlertDialog("你的账户还未录入人脸", true);

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_login);
        // Must follow setContentView, because the binding looks up the views in the inflated
        // layout.
        ButterKnife.bind(this);
        faceLoginActivity=this;

        findViewById(R.id.tv_user_protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaceLoginActivity.this,XieYiWebViewActivity.class).putExtra("type",1));
            }
        });
        findViewById(R.id.tv_conceal_protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaceLoginActivity.this,XieYiWebViewActivity.class).putExtra("type",2));
            }
        });
        disableCopyAndPaste(etInputUser);
    }

    @Override
    protected void onDestroy() {
        // The identity check means that if an older instance is destroyed after a newer one was
        // created, the newer instance's reference is kept.
        if (faceLoginActivity == this) {
            faceLoginActivity = null;
        }
        super.onDestroy();
    }



    @OnClick({R.id.back, R.id.tv_button_facelogin, R.id.tv_button_pswlogin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
            // Password login just closes this screen, the same as back, returning to whatever
            // started it.
            case R.id.tv_button_pswlogin:
                finish();
                break;
            case R.id.tv_button_facelogin:
                checkUserExist();
                break;
        }
    }

    /*人脸登录前  判断用户是否存在 是否有人脸*/
    private void checkUserExist() {
        phone = etInputUser.getText().toString();
        // Accepts only 11 characters starting with "1": "13812345678" passes, while "23812345678"
        // and "1381234567" fail. An empty field fails the length test first, so substring(0, 1) is
        // never reached for it.
        if (11 != etInputUser.getText().toString().length() || !"1".equals(etInputUser.getText().toString().substring(0, 1))) {
            CommonUtil.showToast("请输入正确的手机号码", this);
            return;
        }
        Map<String, String> para = new HashMap<>();
        // The body is just the number under params, for example {"params":"13812345678"}.
        para.put("params", phone);
        String jsonObject = new Gson().toJson(para);
        OkGo.<String>post(Urls.CheckUserHasFace)
                .upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map<String, Object> resultMap = new Gson().fromJson(s, Map.class);
                        final String code = String.valueOf(resultMap.get("code"));
                        final String message = String.valueOf(resultMap.get("msg"));
                        if ("200".equals(code)) {
                            // faceFlag "0" means no face is enrolled. Otherwise, faceType "0"
                            // means face login is turned off and any other value means it is on.
                            // For example, faceFlag "1" with faceType "1" sends HaveFace_Open.
                            Map<String, Object> finalMap = (Map<String, Object>) resultMap.get("result");
                            faceFlag = String.valueOf(finalMap.get("faceFlag"));
                            faceType = String.valueOf(finalMap.get("faceType"));
                            if ("0".equals(faceFlag)) {
                                mHandler.sendEmptyMessage(NoFace);
                            } else {
                                if ("0".equals(faceType)) {
                                    mHandler.sendEmptyMessage(HaveFace_Close);
                                } else {
                                    mHandler.sendEmptyMessage(HaveFace_Open);
                                }
                            }
                        } else {
                            // Any non-200 code shows the server's msg text as a toast; a missing
                            // msg shows as "null".
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FaceLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceLoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    //检测相机权限是否被禁
    private boolean checkFacePermission() {
        // 6.0以后动态监测权限是否开启
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } else {
            try {
                // Below API 23 there is no runtime permission to query, so opening the camera is
                // the probe. A successful open, parameter round-trip and release gives true, and
                // any exception gives false.
                Camera mCamera = Camera.open();
                Camera.Parameters parameters = mCamera.getParameters();
                mCamera.setParameters(parameters);
                // Releasing frees the camera for LoginFaceIdentificatActivity, which is started
                // right after a true result.
                mCamera.release();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
