/*
 * Lets a signed-in user switch face login on or off for the phone number stored in the USER_DATA
 * preferences. The incoming isOpen extra ("1" means on) picks the button label and what a tap
 * does: turning off first asks for confirmation, while turning on posts at once.
 * OpenOrShutUserFace posts the request and, on a 200 reply, sends a message to mHandler, which
 * updates isOpen and shows a result dialog. isOpen is shared between the click listener and the
 * handler, so after a successful switch the next tap takes the opposite action.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * 实名认证 开启人脸登陆
 */

public class FaceIdentificatLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView faceLoginOpenOrNot;
    private ImageView iv_back;
    private SharedPreferences user_data;
    /**
     * Message codes that onSuccess sends to mHandler. They only need to differ from each other
     * within this handler.
     */
    private static final int ShutSuccess = 1212;
    private static final int OpenSuccess = 1213;
    private String phone;
    /**
     * Current state as text. "1" means face login is on, and anything else, including a missing
     * extra (null), means off. The button listener reads it and mHandler rewrites it.
     */
    private String isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceindefiticat_login);
        faceLoginOpenOrNot = findViewById(R.id.tv_facelogin_openornot);
        isOpen = getIntent().getStringExtra("isOpen");
        // Calling equals on the literal keeps a missing extra from throwing and treats it as off.
        if ("1".equals(isOpen)) {
            faceLoginOpenOrNot.setText("关闭刷脸登录");
        } else {
            faceLoginOpenOrNot.setText("打开刷脸登录");
        }
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // Falls back to an empty string if no phone was saved, and that value is still sent as
        // userPhone.
        phone = user_data.getString("user_phone", "");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        faceLoginOpenOrNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request flag runs opposite to isOpen. When face login is on ("1"), a
                // confirmed dialog sends flag "1" to turn it off. When it is off, a tap sends "0"
                // at once to turn it on.
                if ("1".equals(isOpen)) {
                    showTipDialog();
                } else {
                    OpenOrShutUserFace("0");
                }
            }
        });
    }

    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("关闭刷脸登录，将无法使用刷脸登录，是否继续关闭刷脸认证？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了确定");
                dialogInterface.dismiss();
                OpenOrShutUserFace("1");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了取消");
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through one of its two buttons; Back and
        // outside touches leave it open.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Created on the main thread while the activity is constructed, so it runs on the main looper.
     * Network callbacks hand results here so that isOpen and the dialog change on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ShutSuccess:
                    // isOpen changes only after the server confirms, so a failed or rejected
                    // request leaves the next tap doing the same action.
                    isOpen = "0";
                    showAlertDialog("你的账户关闭了人脸登录", true);
                    break;

                case OpenSuccess:
                    isOpen = "1";
                    showAlertDialog("你的账户打开了人脸登录", true);
                    break;
            }
        }
    };

    /*向后台发送用户是否开启人脸登录*/
    private void OpenOrShutUserFace(String flag) {
        Log.i("camera", "OpenOrShutUserFace: 人脸认证" + flag);
        Map<String, String> params1 = new HashMap<>();
        params1.put("userPhone", phone);
        params1.put("flag", flag);// 0开启  1关闭
        // Nests the fields under a params key, giving a body such as
        // {"params":{"userPhone":phone,"flag":"0"}}.
        Map<String, Map<String, String>> params2 = new HashMap<>();
        params2.put("params", params1);
        String jsonObject2 = new Gson().toJson(params2);
        OkGo.<String>post(Urls.OpenOrShutFace)
                .tag(this)
                .upJson(jsonObject2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String loginCode;
                        Map<String, Object> resultMap = new Gson().fromJson(s, Map.class);
                        // String.valueOf turns a missing code into "null". Only the exact text
                        // "200" counts as success; any other reply ends with no message, dialog or
                        // toast.
                        loginCode = String.valueOf(resultMap.get("code"));
                        if ("200".equals(loginCode)) {
                            // The flag captured from the call picks the success message: "0" means
                            // face login was turned on, and anything else means it was turned off.
                            if ("0".equals(flag)) {
                                mHandler.sendEmptyMessage(OpenSuccess);
                            } else {
                                mHandler.sendEmptyMessage(ShutSuccess);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The toast is posted through runOnUiThread so it shows on the main
                        // thread, whichever thread delivers the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceIdentificatLoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }
}
