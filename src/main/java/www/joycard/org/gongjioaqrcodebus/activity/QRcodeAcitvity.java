/*
 * Shows the user's transit card number and a payment QR code, refreshing the code on a one-minute
 * cycle once the stored balance allows it. onResume checks the cached balance: a low value shows
 * the shadow overlay with a warning, and a value above 3 calls balanceenquiry. That query posts
 * the session id, and on status 1001 it decrypts the reply with the stored key; on code 0 it
 * fetches the QR image, which starts MyCount. When MyCount finishes it sends FINISH to handler,
 * which queries again as a refresh. In parallel, a location client started in onCreate uploads the
 * phone number and coordinates on each fix.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.Balanceenquiry;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class QRcodeAcitvity extends FragmentActivity implements View.OnClickListener {
    /**
     * Refresh counter used only by mHandler's message 888, which appends it to the refurbish
     * label.
     */
    private int i =0;
    private ImageView back;
    private ImageView iv_erweima;
    private TextView tv_usercard;
    private String user_session;
    private String user_phone;
    private String user_LOGICAL_CARD;
    SharedPreferences user_data;
    /**
     * The initial value is replaced in onCreate by the key stored under "encrypt", or by "" if
     * none is stored; balanceenquiry treats "" as an expired login.
     */
    private String encryptString = "2a0c5639#25#cc#45f783#49317a#2f1@@3aeda557#29d#267#8fb507#b842d#1ce5fbe4#15dbec85";
    Context mContext;
    private TextView refurbish;
    RelativeLayout rl_shadow;
    LinearLayout linear_shadow;
    private LinearLayout QRprogress;
    private ProgressBar refeash_profress;
    private ImageView iv_progress;
    TextView tv_message;
    TextView tv_chongzhi;
    TextView tv_quxiao;
    /**
     * False for the first query after opening the screen and true for queries started by a tap or
     * the timer. onBefore and onAfter use it to choose between the full progress layout and the
     * small progress bar and icon.
     */
    private boolean refeashState;

    private Vibrator mVibrator;
    public LocationClient locationClient = null;
    private BDLocationListener locationListener;
    private double longitude;
    private double latitude;
    /**
     * On message 888 it bumps the counter and shows it, reloads the image with Picasso, hides the
     * progress layout and restarts the countdown.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 888)
            {
                i++;
                refurbish.setText("刷新成功"+i);
                Picasso.get().load(Urls.QRCODE).into(iv_erweima);
                QRprogress.setVisibility(View.GONE);
                upDate();
            }
        };
    };
    /**
     * Message code that MyCount.onFinish sends to handler to trigger a refresh.
     */
    private int FINISH= 1030;
    /**
     * Runs for 60 * 1000 = 60000 ms and ticks every 1000 ms. upDate starts it after a QR image
     * arrives; refresh taps and onDestroy cancel it.
     */
    MyCount myCount = new MyCount(60*1000,1*1000);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // FLAG_SECURE keeps the QR code out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // The privacy flag is set before init builds the LocationClient; init's exceptions are
        // only logged, so the views below are still set up if location setup fails.
        LocationClient.setAgreePrivacy(true);
        try {
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
        initView();
        initListener();
        refeashState = false;
        mContext =this;
        // Looked up here rather than in initView. The callbacks in balanceenquiry that use it run
        // only after onCreate returns.
        QRprogress = findViewById(R.id.ll_QRprogress);



        // Missing keys read as "", so an empty session or card number is sent or shown as is.
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        user_LOGICAL_CARD = user_data.getString("user_LOGICAL_CARD", "");

        SharedPreferences encrypt_data = getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE);
        encryptString = encrypt_data.getString("encrypt","");

        refeash_profress = findViewById(R.id.QR_progress);
        iv_progress = findViewById(R.id.iv_progress);


        tv_usercard = findViewById(R.id.tv_usercard);
        tv_usercard.setText("卡号："+user_LOGICAL_CARD);

        // A value of 255 maps to a brightness of 1.0, the maximum, which makes the code easier to
        // scan.
        setLight(this,255);
    }

    /**
     * @功能描述 : 修改屏幕亮度
     */
    private void setLight(Activity activity, int light) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Scales 0..255 into the 0..1 brightness range; for example, 255 gives 1.0 and 128 gives
        // about 0.502.
        lp.screenBrightness = Float.valueOf(light) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Asks the server whether a QR code may be issued for the stored session, and on success loads
     * it and restarts the cycle. Progress views are toggled by refeashState.
     */
    private void balanceenquiry(){


        // Without a key the encrypted reply could not be read, so no request is sent.
        if (encryptString.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆",this);
            return;
        }



        Log.i("session", "AskModifyState");

        Map<String, String> map = new HashMap<String, String>();
        map.put("sbsessionid", user_session);



        // Multipart POST carrying only the session id. It is tagged with the activity so that
        // cancelTag in onDestroy stops it.
        PostRequest request = OkGo.post(Urls.ChaXun)
                .tag(this)
                .params("sbsessionid",user_session)
                .isMultipart(true);
        request.execute(new AbsCallback<Balanceenquiry>() {
            @Override
            public Balanceenquiry convertSuccess(Response response) throws Exception {
                // Buffers the whole body so onSuccess can still read it with body().string().
                // Returning null means the Balanceenquiry argument is always null, and the JSON is
                // parsed by hand.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }


            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // A first load shows the full-screen progress layout; a refresh hides it and
                // resets the small bar to 0.
                if (!refeashState){
                    QRprogress.setVisibility(View.VISIBLE);
                }else{
                    QRprogress.setVisibility(View.GONE);
                    iv_progress.setVisibility(View.GONE);
                    refeash_profress.setProgress(0);
                }
            }

            @Override
            public void onAfter(Balanceenquiry balanceenquiry, Exception e) {
                super.onAfter(balanceenquiry, e);
                // Runs after both success and error, so the progress layout is always hidden
                // again. A refresh also sets the bar to 8 and shows the icon.
                if (!refeashState){
                    QRprogress.setVisibility(View.GONE);
                }else{
                    QRprogress.setVisibility(View.GONE);
                    refeash_profress.setProgress(8);
                    iv_progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Balanceenquiry balanceenquiry, Call call, Response response) {
                try {
                    String responseData = response.body().string();
                    Log.i("**********", "onSuccess: "+responseData);

                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap = new Gson().fromJson(responseData, Map.class);
                    // Gson stores JSON numbers in an untyped Map as Double, hence the double cast.
                    // A missing status unboxes null and lands in the catch below.
                    double status = (double) objectMap.get("status");
                    // Status 1001 means "content" holds an encrypted JSON payload with its own
                    // code and message.
                    if ( 1001 == status) {
                        String content = (String) objectMap.get("content");
                        responseData = CommonUtil.Decrypt(encryptString, content);
                        Log.i("double", "onSuccess: " + responseData);
                        objectMap = new HashMap<>();
                        objectMap = new Gson().fromJson(responseData, Map.class);
                        // The decrypted code is a string, so "0" parses to 0; a non-numeric code
                        // throws and is caught below.
                        int code = Integer.valueOf((String) objectMap.get("code"));
                        String message = (String)objectMap.get("message");

                        if (code == 0) {


                            // Tagged with the activity, so onDestroy cancels this request too.
                            PostRequest request = OkGo.post(Urls.QRCODE)
                                    .tag(QRcodeAcitvity.this)
                                    .params("sbsessionid",user_session);
                            // The bitmap replaces the current image, and upDate restarts the
                            // 60-second countdown from this point.
                            request.execute(new BitmapCallback() {
                                @Override
                                public void onSuccess(Bitmap response, Call call, Response response1) {
                                    Log.e("TAG","加载图片成功");
                                    iv_erweima.setImageBitmap(response);
                                    upDate();

                                }
                            });

                            // Also loads Urls.QRCODE through Picasso into the same view and makes
                            // it visible; this load runs independently of the POST above.
                            handler.sendEmptyMessage(GETDATA);

                        } else if (code == 1) {
                            CommonUtil.showToast("该手机号未注册,请注册后使用", QRcodeAcitvity.this);
                        } else if (code == 2) {
                            CommonUtil.showToast("该账号余额不足,请充值", QRcodeAcitvity.this);
                        } else if (code == 4 ||code == 5) {
                            CommonUtil.showToast(message, QRcodeAcitvity.this);
                        } else {
                            CommonUtil.showToast(message, QRcodeAcitvity.this);
                        }

                    }
                    // Status 1000 makes handler show the tips text and clear all saved user data.
                    if (1000 == status){
                        handler.sendEmptyMessage(100001);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Network or HTTP failures only show a connection-error toast; the countdown is
                // not restarted.
                CommonUtil.showToast(Commons.connection_error, QRcodeAcitvity.this);
            }

        });

    }

    /**
     * Must run before initListener, which attaches listeners to these fields.
     */
    private void initView(){
        back = findViewById(R.id.qrcode_back);
        iv_erweima = findViewById(R.id.iv_erweima);
        refurbish = findViewById(R.id.refurbish);

        rl_shadow = findViewById(R.id.rl_shadow);
        linear_shadow = findViewById(R.id.linear_shadow);
        tv_message = findViewById(R.id.tv_message);
        tv_chongzhi = findViewById(R.id.tv_chongzhi);
        tv_quxiao = findViewById(R.id.tv_quxiao);
    }

    private void initListener(){
        back.setOnClickListener(this);
        rl_shadow.setOnClickListener(this);
        linear_shadow.setOnClickListener(this);
        tv_chongzhi.setOnClickListener(this);
        tv_quxiao.setOnClickListener(this);
        // Tapping the label or the code itself forces a refresh. The timer is cancelled first so
        // that FINISH cannot start a second query while this one runs.
        refurbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCount.cancel();
                refeashState = true;
                balanceenquiry();
            }
        });
        iv_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCount.cancel();
                refeashState = true;
                balanceenquiry();
            }
        });
    }
    /**
     * Message codes dispatched by handler; ERROR (150) and NODATA (102) hide the image and show a
     * toast.
     */
    private int GETDATA=101;
    private int ERROR=150;
    private int NODATA=102;
    /**
     * rl_shadow and linear_shadow are registered here but have no case, so taps on the overlay are
     * consumed without reaching the views behind it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.qrcode_back:
                finish();
                break;
            case R.id.tv_chongzhi:
                // Opens the recharge screen and closes this one, so returning starts a fresh QR
                // screen.
                startActivity(new Intent(QRcodeAcitvity.this,ChongZhiActivity.class));
                finish();
                break;
            case R.id.tv_quxiao:
                // "Cancel" dismisses the low-balance overlay and runs the query anyway, whatever
                // the cached balance is.
                rl_shadow.setVisibility(View.GONE);
                balanceenquiry();
                break;
        }
    }

    /**
     * Each branch checks a distinct code, so at most one runs per message.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == GETDATA)
            {
                iv_erweima.setVisibility(View.VISIBLE);
                Picasso.get().load(Urls.QRCODE).into(iv_erweima);

            }
            if (msg.what == NODATA){
                iv_erweima.setVisibility(View.GONE);
                CommonUtil.showToast("还没有获取到二维码",QRcodeAcitvity.this);
            }
            if(msg.what == ERROR){
                iv_erweima.setVisibility(View.GONE);
                CommonUtil.showToast(Commons.connection_error,QRcodeAcitvity. this);
            }
            // The minute has passed, so the code is fetched again as a refresh with the small
            // progress display.
            if (msg.what == FINISH){
                refeashState = true;
                balanceenquiry();
            }
            // Clears every USER_DATA entry, including session and balance. commit writes
            // synchronously before the toast's screen can be left.
            if (msg.what == 100001){
                CommonUtil.showToast(Commons.tips,QRcodeAcitvity.this);
                SharedPreferences.Editor editor = user_data.edit();
                editor.clear();
                editor.commit();
            }

        }
    };

    /**
     * Countdown whose only effect is the FINISH message at the end; ticks are just logged.
     */
    class MyCount extends CountDownTimer{
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs whole seconds left; for example, 59000 ms logs 59.
            Log.i("计时中", "onTick: "+millisUntilFinished/1000);
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(FINISH);
        }
    }

    /**
     * Starts the 60-second countdown; its end triggers the next refresh through FINISH.
     */
    private void upDate(){
        myCount.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached balance decides the path. For example, 0.5 shows the "below safety" overlay,
        // 3 shows the low-balance overlay, and 5 runs the query directly. Only a value above 3
        // starts a query without user action.
        if (Double.parseDouble(user_data.getString("user_balance", "")) < 1){
            rl_shadow.setVisibility(View.VISIBLE);
            tv_message.setText("低于安全域，不能生成二维码，请及时充值！");
        } else if ((Double.parseDouble(user_data.getString("user_balance", "")) <= 3)){
            rl_shadow.setVisibility(View.VISIBLE);
            tv_message.setText("亲，您的账户余额不多了，请及时充值！");
        }else if (Double.parseDouble(user_data.getString("user_balance", "")) > 3){
            balanceenquiry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all requests tagged with this activity, then the timer and location updates, so
        // no callback touches views after destruction.
        OkGo.getInstance().cancelTag(this);
        myCount.cancel();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    /**
     * Uploads the phone number with the last longitude and latitude, turning each double into text
     * by string concatenation. The reply is parsed only to be logged.
     */
    private void initFill(){

        PostRequest request = OkGo.post(Urls.SAVEPHONEINFO)
                .tag(this)
                .params("USER_PHONE", user_phone)
                .params("PHONE_LNG",longitude+"")
                .params("PHONE_LAT",latitude+"");
        request.execute(new AbsCallback<Object>() {
            @Override
            public Object convertSuccess(Response response) throws Exception {
                // Buffers the body for the body().string() call in onSuccess, as in
                // balanceenquiry.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    String responseData = response.body().string();

                    Map<String, Object> mMap = new HashMap<>();
                    mMap = new Gson().fromJson(responseData, Map.class);
                    Log.e("tag", "mMap:" + mMap.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast(Commons.connection_error, QRcodeAcitvity.this);
            }

        });
    }


    //定位初始化定位参数
    private void init() throws Exception {
//声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
//注册监听接口
        locationListener = new MyLocationListener();
//注册监听函数
        locationClient.registerLocationListener(locationListener);
        // High-accuracy mode with bd09ll coordinates, address and device direction; setLocOption
        // must be applied before start.
        LocationClientOption option = new LocationClientOption();//通过LocationClientOption设置LocationClient相关参数
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认为无地址
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        locationClient.setLocOption(option);
        // From here each fix reaches MyLocationListener, which triggers an upload.
        locationClient.start();//开始定位

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Ignores null fixes and stores the coordinates in the activity's fields. It then runs
     * initFill on the UI thread, so every delivered fix sends one upload.
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null) {
                return;
            }

            longitude = location.getLongitude();
            latitude = location.getLatitude();

            Log.e("tag", "longitude:" + longitude + ",latitude:" + latitude);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    initFill();


                }
            });

        }


    }

    /**
     * Applies a default Configuration to the resources on every call, so a font scale set in
     * system settings is reset to the default and layouts keep fixed text sizes.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
