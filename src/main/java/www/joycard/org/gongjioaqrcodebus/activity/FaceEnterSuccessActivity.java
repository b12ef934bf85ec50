/*
 * Shown after face enrollment, it offers face riding, which opens FaceIdentificatRidingActivity
 * directly, and face login, which first asks the server whether this user has a face on file and
 * whether face riding is switched on. The phone number saved in USER_DATA is the only request
 * parameter. The reply's flags become one of three message codes, and mHandler turns each into
 * navigation to FaceIdentificatLoginActivity with isOpen "1" or "0", or into a toast.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class FaceEnterSuccessActivity extends BaseActivity implements View.OnClickListener  {
    private  ImageView iv_back;
    private TextView tv_face_riding;
    private String phone;
    private SharedPreferences user_data;
    private String faceFlag;
    /**
     * Message codes for mHandler: face stored and enabled, face stored but disabled, and no face
     * stored.
     */
    private static final int HaveFace_Open = 1111;
    private static final int HaveFace_Close = 1122;
    private static final int NoFace = 1112;
    private String faceType;
    private TextView tv_face_login;
    /**
     * Each case maps one server outcome to the UI; any other code does nothing.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HaveFace_Open:
                    Log.i("camera","handleMessage: 已录入人脸");
                    startActivity(new Intent(FaceEnterSuccessActivity.this, FaceIdentificatLoginActivity.class).putExtra("isOpen","1"));
                    break;
                case HaveFace_Close:
                    Log.i("camera","handleMessage: 已录入人脸，但是功能关闭");
                    startActivity(new Intent(FaceEnterSuccessActivity.this, FaceIdentificatLoginActivity.class).putExtra("isOpen","0"));
                    break;
                case NoFace:
                    Log.i("camera","handleMessage: 未录入人脸");
                    Toast.makeText(FaceEnterSuccessActivity.this,"未录入人脸",Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceindefiticat_success);
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        // Defaults to an empty string when no phone was saved, and that empty value is still sent
        // to the server.
        phone = user_data.getString("user_phone", "");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_face_riding = findViewById(R.id.tv_face_riding);
        tv_face_login = findViewById(R.id.tv_face_login);
        tv_face_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIsOpenFaceIdentifict();//判断是否录入人脸以及是否开启刷脸乘车的功能
            }
        });
        tv_face_riding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaceEnterSuccessActivity.this,FaceIdentificatRidingActivity.class));

            }
        });
    }

    /**
     * 检查用户是否录入人脸 并返回是否开启刷脸乘车功能
     *
     */
    private void checkIsOpenFaceIdentifict() {
        // Sends {"params": phone} as the JSON body to CheckUserHasFace.
        Map<String, String> map = new HashMap<>();
        map.put("params", phone);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        OkGo.<String>post(Urls.CheckUserHasFace)
                .upJson(jsonStr)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        // Parsed into an untyped Map, with every field read through
                        // String.valueOf, so code and flags are compared as strings. A code of
                        // "200" is success, and anything else shows msg.
                        Map map1 = gson.fromJson(s, Map.class);
                        String code = String.valueOf(map1.get("code"));
                        final String message = String.valueOf(map1.get("msg"));
                        if ("200".equals(code)) {// 请求成功
                            Map map = (Map) map1.get("result");
                            faceFlag=String.valueOf(map.get("faceFlag"));
                            faceType=String.valueOf(map.get("faceType"));
                            // faceFlag "0" means no face. Any other value, including "null" when
                            // the key is absent, counts as a stored face; then faceType "0" means
                            // riding is off and anything else means it is on.
                            if("0".equals(faceFlag)){
                                mHandler.sendEmptyMessage(NoFace);
                            }else {
                                if("0".equals(faceType)){//有了人脸信息但是人脸乘车的功能关闭了
                                    mHandler.sendEmptyMessage(HaveFace_Close);
                                }else{//有了人脸信息和开启人脸的功能
                                    mHandler.sendEmptyMessage(HaveFace_Open);
                                }

                            }

                        }else{
                            // The server's msg is shown as a toast on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FaceEnterSuccessActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(FaceEnterSuccessActivity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }
    @Override
    public void onClick(View v) {
        // Only the back arrow is routed here; the two text buttons have their own listeners.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
