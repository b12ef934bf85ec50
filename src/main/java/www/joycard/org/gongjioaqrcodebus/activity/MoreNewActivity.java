/*
 * Shows a menu of bus-card services and sends each tapped row to a target screen, first routing
 * users with no stored phone to LoginActivity. Login data comes from the USER_DATA preferences and
 * is re-read in onResume. Device coordinates are tracked by a Baidu LocationClient, which is
 * started in onCreate and stopped in onDestroy. The real-name, credit, face-riding and
 * second-account rows first post to a server and pick the next screen from the reply code, with UI
 * work posted back through runOnUiThread or mHandler. A tip panel is shown when real-name auth is
 * missing and is closed by its own cancel and confirm buttons.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.RealNameAuthActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.RealNameAuthSuccessActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.SecondAccountBackCardInfoActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.SecondAccountOpenActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class MoreNewActivity extends BaseActivity {
    //刷脸身份认证相关变量
    private String faceFlag;
    private String faceType;

    /**
     * Assigned on the first line of initLocation; onDestroy checks it for null so teardown still
     * works when creating the client failed.
     */
    public LocationClient         locationClient;
    /**
     * This is set in onResume from user_iskaitongqr, so rides go to New_QRcodeAcitvity only while
     * the last resume saw user_iskaitongqr == "1".
     */
    private boolean kaiTongQRState=false;
    private BDLocationListener    locationListener;
    /**
     * Written by MyLocationListener on each fix, in bd09ll coordinates; as double fields they stay
     * 0.0 until the first fix arrives, and the transfer link can then carry 0.0 values.
     */
    public double                 longitude;
    public double                 latitude;
    /**
     * Shown and hidden by onViewClicked and getUserIsAuthName; tvTipContent is only filled when
     * getUserIsAuthName switches the panel from GONE to VISIBLE.
     */
    @BindView(R.id.ll_tip_open_auth_name)
    LinearLayout llTipOpenAuthName;
    @BindView(R.id.tv_tip_content)
    TextView tvTipContent;

    /**
     * Message codes for mHandler; only their distinctness matters, and HaveFace_Close is handled
     * as a no-op.
     */
    private final static int NoFace=1112;
    private final static int HaveFace=1212;
    private final static int HaveFace_Close=1122;
    /**
     * Opened in onCreate before onResume reads it; every click handler reads user_phone from it
     * directly instead of from the phone field.
     */
    private SharedPreferences user_data;
    /**
     * Refreshed on every resume and sent as the params value by checkIsOpenFaceIdentifict.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_new);
        ButterKnife.bind(this);
                // The privacy agreement is set before initLocation constructs the LocationClient;
                // if initLocation throws, the trace is printed and the screen keeps working with
                // coordinates left at 0.0.
                LocationClient.setAgreePrivacy(true);
                getApplicationContext();
                user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
                try {
                    initLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    protected void onResume() {
        // Re-reading on every resume picks up login or QR-activation changes made by other screens
        // while this one was paused.
        super.onResume();
        kaiTongQRState="1".equals(user_data.getString("user_iskaitongqr", ""));//特指开通了公交二维码的乘客
        //每次重启页面状态改变
        phone=user_data.getString("user_phone", "");
        user_session=user_data.getString("user_session", "");
        // The logical card read here is the value getUserIsOpenOrNot posts as its card parameter.
        user_logical_card=user_data.getString("user_LOGICAL_CARD", "");
    }

    /**
     * One handler serves every listed view ID; most service rows treat an empty user_phone as not
     * logged in and open LoginActivity instead of the service.
     */
    @OnClick({R.id.tv_cancel, R.id.tv_confirm, R.id.iv_more_back, R.id.rl_qrcode_ride, R.id.rl_balance_querying, R.id.rl_paybill_querying, R.id.rl_recharge, R.id.rl_busnet, R.id.rl_taxicar, R.id.rl_taxievaluate, R.id.rl_changephone, R.id.rl_realtime_bus, R.id.rl_transfer_bus, R.id.rl_xinyong, R.id.rl_realname, R.id.rl_face, R.id.rl_account2})
 public void onViewClicked(View view) {
     switch (view.getId()) {
         case R.id.tv_cancel://实名认证弹窗取消
             // Hiding happens only when the panel is visible, so a cancel tap with the panel
             // already gone changes nothing.
             if (llTipOpenAuthName.getVisibility()==View.VISIBLE){
                 llTipOpenAuthName.setVisibility(View.GONE);
             }
             break;
         case R.id.tv_confirm://实名认证弹窗确定
             Intent toRealName=new Intent(MoreNewActivity.this,RealNameAuthActivity.class);
             startActivity(toRealName);
             // Confirm opens real-name auth and also closes the tip, so the tip is not still
             // showing when the user comes back.
             if (llTipOpenAuthName.getVisibility()==View.VISIBLE){
                 llTipOpenAuthName.setVisibility(View.GONE);
             }
             break;
         case R.id.iv_more_back://返回
            finish();
            break;
         case R.id.rl_qrcode_ride://二维码乘车
             // For this row and most others, the login branch also finishes this screen, so
             // backing out of login does not land here; the realtime bus, transfer and
             // second-account rows keep this screen on the stack.
             if (user_data.getString("user_phone", "").equals("")) {
                 Intent login = new Intent(MoreNewActivity.this, LoginActivity.class);
                 startActivity(login);
                 finish();
             } else {
                 // Users whose last resume did not see QR activation are sent to GongJiaoErWeiMa
                 // instead of the ride code screen.
                 if (kaiTongQRState == true) {
                     Intent intent = new Intent(this, New_QRcodeAcitvity.class);
                     startActivity(intent);
                 }else {
                     Intent gongJiaoErWeiMa = new Intent(this, GongJiaoErWeiMa.class);
                     startActivity(gongJiaoErWeiMa);
                 }
             }
            break;
            case R.id.rl_balance_querying://余额查询
             if (user_data.getString("user_phone", "").equals("")) {
                 Intent loginintent = new Intent(MoreNewActivity.this, LoginActivity.class);
                 startActivity(loginintent);
                 finish();
             } else {
                 Intent intent = new Intent(this, MyOrderActivity.class);
                 startActivity(intent);
             }
            break;
            case R.id.rl_paybill_querying:
                if (user_data.getString("user_phone", "").equals("")) {
                    Intent loginintent = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(loginintent);
                    finish();
                }else {
                    Intent intent = new Intent(this, JiaoYiJiLuActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_recharge://充值
             if (user_data.getString("user_phone", "").equals("")) {
                 Intent loginintent = new Intent(MoreNewActivity.this, LoginActivity.class);
                 startActivity(loginintent);
                 finish();
             } else {
                 Intent intent = new Intent(this, ChongZhiActivity.class);
                 startActivity(intent);
             }
            break;
            case R.id.rl_busnet://公交网点
            // Bus outlets are the one service row opened without any login check.
            Intent intent = new Intent(this, GongJiaoWangDian.class);
            startActivity(intent);
            break;
            case R.id.rl_taxicar://叫车
                // The taxi, review and phone-change rows show only a placeholder toast and open no
                // screen.
                CommonUtil.showToast("此功能正在开发，敬请期待!", MoreNewActivity.this);
            break;
            case R.id.rl_taxievaluate://口碑评价
                CommonUtil.showToast("此功能正在开发，敬请期待!", MoreNewActivity.this);
            break;
            case R.id.rl_changephone://修改手机号
                CommonUtil.showToast("此功能正在开发，敬请期待!", MoreNewActivity.this);
            break;
            case R.id.rl_realtime_bus://实时公交
                // This local phone shadows the phone field and is read fresh from preferences at
                // click time.
                String phone = user_data.getString("user_phone", "");
                if (!phone.equals("")) {
                    Intent busNumIntent = new Intent(this, NextBusSearchSSGJActivity.class);
                    startActivity(busNumIntent);
                } else {
                    Intent login = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(login);
                }
                break;
            case R.id.rl_transfer_bus://换乘导航
                String phone1 = user_data.getString("user_phone", "");
                if (!phone1.equals("")) {
                    Intent busNumIntent1 = new Intent(this, WebViewBackUpActivity.class);
                    // Coordinates are appended straight from the fields, so before the first
                    // location fix both values in the link are 0.0.
                    busNumIntent1.putExtra("URL","http://transit-card.example:9021/gjapp/static/ly_app_gjhc/GD_map/search.html?longitude="+longitude+"&latituede="+latitude);
                    startActivity(busNumIntent1);
                } else {
                    Intent login = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(login);
                }
                break;
            case R.id.rl_xinyong://我的信用
                if (user_data.getString("user_phone", "").equals("")) {
                    Intent loginintent = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(loginintent);
                    finish();
                } else {
                    // Type "1" selects the credit path in getUserIsAuthName, while the real-name
                    // row below passes "0".
                    getUserIsAuthName("1");
                }
                break;
            case R.id.rl_realname://实名认证
                if (user_data.getString("user_phone", "").equals("")) {
                    Intent loginintent = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(loginintent);
                    finish();
                } else {
                    getUserIsAuthName("0");
                }
                break;
            case R.id.rl_face://刷脸乘车
                if (user_data.getString("user_phone", "").equals("")) {
                    Intent loginintent = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(loginintent);
                    finish();
                } else {
                    // This row goes straight to the face check and skips the real-name and
                    // camera-permission checks that getUserIsAuthName adds for type "2".
                    checkIsOpenFaceIdentifict();
                }
                break;
            case R.id.rl_account2:
                if (!user_data.getString("user_phone", "").equals("")) {
                        // The server reply decides between the account info screen and the account
                        // opening screen.
                        getUserIsOpenOrNot();
                } else {
                    Intent login = new Intent(MoreNewActivity.this, LoginActivity.class);
                    startActivity(login);
                }
                break;
        }
    }

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity,
     * which is the main thread, so messages sent from the network callback start activities on
     * that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NoFace:
                    startActivity(new Intent(MoreNewActivity.this, FaceIdentificatActivity.class));//去开通刷脸乘车
                    break;
                case HaveFace:
                    startActivity(new Intent(MoreNewActivity.this, FaceIdentificatRidingActivity.class));//去执行刷脸乘车
                    break;
                case HaveFace_Close:
                    break;
            }
        }
    };
    /**
     * Reports whether the camera is usable. On Android M and above it checks the runtime CAMERA
     * permission; below M it probes by opening the device camera.
     */
    private boolean checkFacePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           int isPermission=ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
           if (isPermission== PackageManager.PERMISSION_GRANTED){
               return true;
           }else {
               return false;
           }
        }else {
            try{
            // Camera.open returns null when there is no back-facing camera, so getParameters then
            // throws inside the try and the method returns false; release frees the camera so
            // other screens can open it.
            Camera camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
            camera.release();
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        }


    }

    /**
     * 查询是否开通刷脸乘车，未开通则去开通，已开通则去执行刷脸乘车
     */
    private void checkIsOpenFaceIdentifict(){
        // The body is JSON of the form {"params": phone}, posted to CheckUserHasFace.
        Map<String, String> map = new HashMap<>();
        map.put("params", phone);
        String strEntity = new Gson().toJson(map);
        PostRequest param = OkGo.post(Urls.CheckUserHasFace).upJson(strEntity);
        param.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The reply is parsed into a raw Map, and String.valueOf turns a missing key into
                // "null"; for example, a reply with no faceFlag does not equal "0", so it goes to
                // HaveFace.
                Map response_result = new Gson().fromJson(s, Map.class);
                final String code = String.valueOf(response_result.get("code"));
                final String message = String.valueOf(response_result.get("msg"));
                // Only code "200" counts as success; any other code shows the reply's msg as a
                // toast.
                if ("200".equals(code)) {
                    Map result = (Map) response_result.get("result");
                    //0代表未开通刷脸,1代表已开通刷脸
                    faceFlag = String.valueOf(result.get("faceFlag"));
                    faceType = String.valueOf(result.get("faceType"));
                    // A faceFlag of "0" leads to enrollment; every other value leads to face
                    // riding.
                    if ("0".equals(faceFlag)) {//未开通刷脸乘车
                        mHandler.sendEmptyMessage(NoFace);
                    } else {
                        mHandler.sendEmptyMessage(HaveFace);
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoreNewActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(MoreNewActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * type "0" is the real-name row, "1" the credit row and "2" face riding behind a camera check.
     * Reply code "1" means the user is authenticated, "0" means not, and any other code shows the
     * message.
     */
    private void getUserIsAuthName(final String type) {
        // The phone goes as a form parameter here, unlike the JSON body that the face check sends.
        PostRequest post = OkGo.post(Urls.secondaccountIsAuthName).params("phone", user_phone);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                final Map map = new Gson().fromJson(s, Map.class);
                // code and message are read by casting to String, so the reply carries them as
                // JSON strings.
                final String code = (String) map.get("code");
                final String message = (String) map.get("message");
                if ("1".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("0".equals(type)) {
                                Intent realNameAuth = new Intent(MoreNewActivity.this, RealNameAuthSuccessActivity.class);
                                // The idCard and name from the reply are passed on, with comefrom
                                // set to "other".
                                realNameAuth.putExtra("idCard", (String) map.get("idCard"));
                                realNameAuth.putExtra("name", (String) map.get("name"));
                                realNameAuth.putExtra("comefrom","other");
                                startActivity(realNameAuth);
                            } else if ("2".equals(type)){
                                // Without camera access only a toast is shown; the face check runs
                                // only once the permission check passes.
                                if (!checkFacePermission()) {
                                    Toast.makeText(MoreNewActivity.this, "请到应用设置中打开相机权限", Toast.LENGTH_SHORT).show();
                                } else {
                                    checkIsOpenFaceIdentifict();
                                }
                            }else{
                                // Any type other than "0" and "2", as the credit row's "1", opens
                                // the integral screen.
                                Intent integral=new Intent(MoreNewActivity.this,AccountIntegralActivity.class);
                                startActivity(integral);
                            }
                        }
                    });
                } else if ("0".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("0".equals(type)) {
                                // For the real-name row itself, an unauthenticated user goes
                                // straight to authentication instead of seeing the tip.
                                Intent intent = new Intent(MoreNewActivity.this, RealNameAuthActivity.class);
                                startActivity(intent);
                            } else {
                                // The text is set only when the panel was GONE; if it is already
                                // visible, it keeps its earlier text.
                                if (llTipOpenAuthName.getVisibility() == View.GONE) {
                                    llTipOpenAuthName.setVisibility(View.VISIBLE);
                                    // Types other than "1" and "2" leave the panel's text as it
                                    // was.
                                    if ("2".equals(type)){
                                        tvTipContent.setText("您尚未进行实名认证，暂无法开启刷脸认证！请您完成实名认证后重试。");//2刷脸乘车
                                    }else if ("1".equals(type)){
                                        tvTipContent.setText("您尚未进行实名认证，暂无法开启信用积分！请您完成实名认证后重试。");//1信用
                                    }
                                }
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoreNewActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(MoreNewActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    /**
     * Posts the logical card, with the request tagged by this activity. Code "1" means an account
     * exists: its details are saved and the info screen opens. Code "0" opens account opening, and
     * any other code shows the reply message.
     */
    private void getUserIsOpenOrNot() {
        PostRequest post = OkGo.post(Urls.AdjustUserIsOpenOrNot).tag(this).params("card", user_logical_card);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("是否开户11", "onSuccess: " + s);
                Map map = new Gson().fromJson(s, Map.class);
                String code = (String) map.get("code");
                String message = (String) map.get("message");
                if ("1".equals(code)) {
                    String bankCard = (String) map.get("bankCard");
                    String threeBankCard = (String) map.get("threeBankCard");
                    String name = (String) map.get("name");
                    String time = (String) map.get("time");
                    // commit writes synchronously, so the four values are stored before
                    // SecondAccountBackCardInfoActivity starts and reads them.
                    SharedPreferences.Editor edit = getSharedPreferences("userOpenAccountInfo", MODE_PRIVATE).edit();
                    edit.putString("bankCard", bankCard);
                    edit.putString("threeBankCard", threeBankCard);
                    edit.putString("name", name);
                    edit.putString("time", time);
                    edit.commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MoreNewActivity.this, SecondAccountBackCardInfoActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if ("0".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MoreNewActivity.this, SecondAccountOpenActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    CommonUtil.showToast(message, MoreNewActivity.this);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request shows the shared connection-error text from Commons instead of
                // the server message.
                CommonUtil.showToast(Commons.connection_error, MoreNewActivity.this);
            }
        });
    }

    /**
     * 查询是否开通刷脸乘车，只记录刷脸状态
     */
    private void hasFaceIdentificated(){
        // Sends the same request as checkIsOpenFaceIdentifict but with user_phone in place of
        // phone; on success it only updates faceFlag and faceType and starts no screen.
        Map<String, String> map = new HashMap<>();
        map.put("params", user_phone);

        String strEntity = new Gson().toJson(map);
        PostRequest param = OkGo.post(Urls.CheckUserHasFace).upJson(strEntity);
        param.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Map response_result = new Gson().fromJson(s, Map.class);
                final String code = String.valueOf(response_result.get("code"));
                final String message = String.valueOf(response_result.get("msg"));
                // As in checkIsOpenFaceIdentifict, any code other than "200" shows the reply's
                // msg.
                if ("200".equals(code)) {
                    Map result = (Map) response_result.get("result");
                    //0代表未开通刷脸,1代表已开通刷脸
                    faceFlag = String.valueOf(result.get("faceFlag"));
                    faceType = String.valueOf(result.get("faceType"));
                    if ("0".equals(faceFlag)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoreNewActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(MoreNewActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    //百度定位方法 ======================================================================
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, so the previous coordinates stay in place.
            if (location == null) {
                return;
            }
            MoreNewActivity.this.longitude = location.getLongitude();   //得到经度
            MoreNewActivity.this.latitude = location.getLatitude();  //得到纬度
            Log.e("tag", "longitude:" + longitude + ",latitude:" + latitude);
        }
    }
    private void initLocation() throws Exception {
        // The application context is used so the client does not hold a reference to this
        // activity.
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with bd09ll coordinates gives Baidu-system coordinates, which go
        // unchanged into the transfer link.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setNeedDeviceDirect(true);//定位结果包含手机机头的方向
        locationClient.setLocOption(option);
        // start returns at once; fixes arrive later through onReceiveLocation.
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            // The listener is unregistered before stop so no further fix reaches it once the
            // activity is gone.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }
    //百度定位方法 ======================================================================
}
