/*
 * Shows the user's ride QR code screen. On create it reads the session, balance, card number and
 * decryption key from shared preferences, then posts a balance enquiry. The encrypted reply
 * decides whether to fetch the QR bitmap, show the recharge overlay or show a toast. After a
 * bitmap loads, a 60-second countdown starts; when it ends, vHandler's FINISH case sets
 * refeashState and repeats the enquiry, so the code keeps refreshing while the screen is open, and
 * tapping the image or the refresh text cancels the countdown and refreshes at once. Meanwhile a
 * location client reports positions, and each one is posted with the phone number; onDestroy
 * cancels tagged requests, the countdown and location updates.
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
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.Balanceenquiry;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * Serves as the click listener for the back button, both overlay views and the recharge and cancel
 * buttons; the QR image and refresh text get their own listeners in initListener.
 */
public class New_QRcodeAcitvity extends FragmentActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView iv_erweima;

    /**
     * Written by MyLocationListener before initFill reads them; both stay 0.0 until the first
     * location fix arrives.
     */
    private double latitude;
    private double longitude;
    private String user_phone;

    public LocationClient locationClient;
    private BDLocationListener locationListener;
    private String user_LOGICAL_CARD;
    private String encryptString;
    private LinearLayout QRprogress;
    private TextView tv_usercard;

    /**
     * Parsed once in onCreate from the stored string; only the CHEQUANERROR case reads it.
     */
    private double user_balance;
    private String user_session;
    private TextView refurbish;
    /**
     * Incremented only in mHandler's 888 case, where it is appended to the refresh text.
     */
    private int refreshCount = 0;
    /**
     * False only for the first enquiry; refresh taps and the FINISH case set it to true and
     * nothing resets it. onBefore uses it to decide whether the progress layout appears.
     */
    private boolean refeashState;

    /**
     * For message 888 it bumps the counter, reloads the QR image from Urls.QRCODE through Picasso,
     * hides the progress layout and restarts the countdown.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 888){
                refreshCount = refreshCount + 1;
                refurbish.setText("刷新成功"+refreshCount);
                Picasso.get().load(Urls.QRCODE).into(iv_erweima);
                QRprogress.setVisibility(View.GONE);
                upDate();
            }
        }
    };
    /**
     * Message codes handled by vHandler's switch, alongside the literal 100001 used for an expired
     * login.
     */
    private final int FINISH = 1030;
    private final int GETDATA = 101;
    private final int ERROR = 150;
    private final int NODATA = 102;
    private final int CHEQUANERROR = 107;
    private final int CODE2 = 1072;
    /**
     * Holds the "USER_DATA" preferences; vHandler's 100001 case clears every key in it.
     */
    private SharedPreferences user_data;
    RelativeLayout rl_shadow;
    LinearLayout linear_shadow;
    TextView tv_message;
    TextView tv_chongzhi;
    TextView tv_quxiao;
    Context mContext;
    List<Map> mapList;

    /**
     * Formats epoch milliseconds in the device's default time zone, falling back to the pattern
     * "yyyy-MM-dd HH:mm" when the given pattern is null or empty.
     */
    public static String timeStamp2Date(long timestamp, String dateFormat) {
        if (dateFormat == null || dateFormat.isEmpty())
            dateFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date(timestamp));
    }

    @Override
    public Resources getResources() { //禁止Android中字体大小随系统改变而改变
        // Runs on every getResources call, resetting the configuration to defaults each time,
        // which keeps fontScale at 1.0 whatever the system setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_qrcode);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        //禁止截屏
        LocationClient.setAgreePrivacy(true);
        getApplicationContext();
        // Session, balance, phone and card number all come from this one preferences file written
        // elsewhere in the app.
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_balance = Double.parseDouble(user_data.getString("user_balance", ""));
        refeashState = false;
        mContext = this;

        // initView must run before initListener because the listeners attach to the views it
        // finds; QRprogress is looked up before balanceenquiry, whose onBefore shows it.
        init();
        initView();
        initListener();
        QRprogress = (LinearLayout) findViewById(R.id.ll_QRprogress);
        user_phone = user_data.getString("user_phone", "");
        user_LOGICAL_CARD = user_data.getString("user_LOGICAL_CARD", "");
        SharedPreferences data = getApplicationContext().getSharedPreferences(
                "EncryptString", Context.MODE_PRIVATE);
         // Key passed to CommonUtil.Decrypt to decode the content field of the enquiry reply.
         encryptString = data.getString("encrypt", "");
        tv_usercard = (TextView) findViewById(R.id.tv_usercard);
        if(!TextUtils.isEmpty(user_LOGICAL_CARD)){
            Log.e("tag",user_LOGICAL_CARD+",,,,"+user_LOGICAL_CARD.length());
            tv_usercard.setText("卡号："+user_LOGICAL_CARD);
        }
        // First enquiry runs with refeashState false, so the progress layout is shown while it is
        // pending.
        balanceenquiry();
        setLight(this,255);
    }

    /**
     * 设置屏幕亮度
     * */
    private void setLight(Activity context, int brightness){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Maps 0–255 to the window's 0.0–1.0 brightness: 255 gives 1.0 (full), 128 gives about
        // 0.502; it affects only this window.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        context.getWindow().setAttributes(lp);
    }
    private void balanceenquiry() {
        Log.i("session", "AskModifyState: " + user_session);
        Map<String, String> mmMap = new HashMap();
        mmMap.put("sbsessionid", user_session);
        // Posts the session id as a multipart form; the reply drives what the screen shows next.
        PostRequest request = OkGo.post(Urls.ChaXun)
                .tag(this)
                .params("sbsessionid", user_session)
                .isMultipart(true);
        request.execute(new AbsCallback<Balanceenquiry>() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The progress layout appears only on the first enquiry; automatic and manual
                // refreshes keep it hidden.
                if(!refeashState){
                    QRprogress.setVisibility(View.VISIBLE);
                }else{
                    QRprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter(Balanceenquiry balanceenquiry, Exception e) {
                super.onAfter(balanceenquiry, e);
                if (!refeashState){
                    QRprogress.setVisibility(View.GONE);
                }else{
                    QRprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public Balanceenquiry convertSuccess(Response response) throws Exception {
                // Buffers the whole response body without parsing and returns null, so onSuccess
                // receives a null object and reads the buffered body itself with
                // response.body().string().
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(Balanceenquiry balanceenquiry, Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.i("**********", "onSuccess: " + result);
                    Map mMap = new HashMap();
                    Gson mGson = new Gson();
                    mMap = mGson.fromJson(result, Map.class);
                    // Gson parses JSON numbers in an untyped Map as Double, hence the double cast:
                    // "status":1001 becomes 1001.0, which equals 1001 in the comparison below.
                    double aDouble = (double) mMap.get("status");
                    // Status 1001 means the content field is encrypted; it is decrypted with the
                    // stored key and parsed again to read the code and message strings.
                    if (1001 == aDouble) {
                        String content = (String) mMap.get("content");
                        String decrypt = CommonUtil.Decrypt(encryptString, content);
                        Log.i("double", "onSuccess: " + decrypt);
                        mMap = new HashMap();
                        mMap = mGson.fromJson(decrypt, Map.class);

                        // The code arrives as a string, e.g. "0" gives 0; a missing or non-numeric
                        // value throws and ends in the catch below.
                        int code = Integer.valueOf((String) mMap.get("code"));
                        String message = (String) mMap.get("message");

                        if (code == 0) {
                            // Code 0 posts the session to Urls.QRCODE for the bitmap; on success
                            // the image is set and the 60-second countdown starts, while GETDATA
                            // separately makes the image visible and loads the same URL through
                            // Picasso.
                            OkGo.post(Urls.QRCODE)
                                    .tag(New_QRcodeAcitvity.this)
                                    .params("sbsessionid", user_session)
                                    .execute(new BitmapCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap, Call call, Response response) {
                                            Log.e("TAG", "加载图片成功");
                                            iv_erweima.setImageBitmap(bitmap);
                                            upDate();
                                        }
                                    });
                            vHandler.sendEmptyMessage(GETDATA);
                        } else if (code == 1) {
                            CommonUtil.showToast("该手机号未注册,请注册后使用",New_QRcodeAcitvity.this);
                        } else if (code == 2) {
                            // Codes 2 and 6 both show the recharge overlay; code 1 shows a fixed
                            // toast and every other code shows the server's message.
                            vHandler.sendEmptyMessage(CODE2);
                        } else if (code == 3) {
                            CommonUtil.showToast(message, New_QRcodeAcitvity.this);
                        } else if (code==6){
                            vHandler.sendEmptyMessage(CODE2);
                        }else if (code == 4) {
                            CommonUtil.showToast(message, New_QRcodeAcitvity.this);
                        } else if (code == 5) {
                            CommonUtil.showToast(message, New_QRcodeAcitvity.this);
                        } else {
                            CommonUtil.showToast(message, New_QRcodeAcitvity.this);
                        }


                    }
                    // Status 1000 is routed to case 100001, which shows the tips toast and clears
                    // all stored user data.
                    if (1000 == aDouble){
                        vHandler.sendEmptyMessage(100001);
                    }

                } catch (Exception e) {
                    // Any parse, decrypt or cast failure is only printed, with no toast; the
                    // progress layout is still hidden by onAfter.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast(Commons.connection_error, New_QRcodeAcitvity.this);
            }
        });
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main looper and
     * every case runs on the UI thread.
     */
    Handler vHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Arrives when the countdown ends; marking a refresh hides the progress layout,
                // and a code-0 reply restarts the countdown, so this forms a repeating one-minute
                // cycle.
                case FINISH:
                    refeashState =true;
                    balanceenquiry();
                    break;
                case GETDATA:
                    iv_erweima.setVisibility(View.VISIBLE);
                    Picasso.get().load(Urls.QRCODE).into(iv_erweima);
                    break;
                case NODATA:
                    iv_erweima.setVisibility(View.GONE);
                    CommonUtil.showToast("系统繁忙,请稍后再试", New_QRcodeAcitvity.this);
                    break;
                case ERROR:
                    iv_erweima.setVisibility(View.GONE);
                    CommonUtil.showToast(Commons.connection_error, New_QRcodeAcitvity.this);
                    break;
                case 100001:
                    CommonUtil.showToast(Commons.tips, New_QRcodeAcitvity.this);
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.clear();
                    // commit writes synchronously, so the cleared preferences are on disk before
                    // the handler returns.
                    editor.commit();
                    break;
                case CODE2:
                    rl_shadow.setVisibility(View.VISIBLE);
                    break;
                case CHEQUANERROR:
                    // Examples: balance 2.5 shows the overlay with a low-balance warning, 0.5
                    // shows it with the below-threshold message, and 3.0 or more starts another
                    // enquiry instead.
                    if (user_balance >= 1f && user_balance < 3f) {
                        rl_shadow.setVisibility(View.VISIBLE);
                        tv_message.setText("亲，您的账户余额不多了，请及时充值！");
                    } else if (user_balance < 1f) {
                        rl_shadow.setVisibility(View.VISIBLE);
                        tv_message.setText("低于安全域，不能生成二维码，请及时充值！");
                        return;
                    } else if (user_balance >= 3f) {
                        balanceenquiry();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 60000 ms total with 1000 ms ticks, so onFinish fires about one minute after start; a single
     * instance is reused by every refresh.
     */
    MyCount mc = new MyCount(60000, 1000);
    /**
     * Requests high-accuracy fixes with address and device direction, then starts the client; a
     * failure here is only printed, and no location uploads follow.
     */
    private void init() {
        try {
            locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
            locationListener = new MyLocationListener();
            locationClient.registerLocationListener(locationListener);    //注册监听函数
            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //设置定位模式
            option.setCoorType("bd09ll"); //设置返回定位结果是百度经纬度
            option.setIsNeedAddress(true); //设置是否需要地址信息
            option.setNeedDeviceDirect(true); //设置是否需要设备方向结果
            locationClient.setLocOption(option);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现定位回调
     */
    class MyLocationListener implements BDLocationListener {

        /**
         * Every non-null fix the client reports stores the coordinates and triggers one upload
         * through initFill on the UI thread.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各个方法可以获取各种定位信息
            //相关信息查看BDLocation类中的方法备注
            if (location == null) {
                return;
            }
            longitude = location.getLongitude();//获取经度
            latitude = location.getLatitude();  //获取纬度
            Log.e("tag", "longitude:" + longitude + ",latitude:" + latitude);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //上传位置信息
                    initFill();
                }
            });
        }
    }

    private void initFill() {

        // Coordinates are sent as strings built by concatenation, e.g. 120.38 becomes "120.38";
        // the reply is only parsed and logged.
        PostRequest request = OkGo.post(Urls.SAVEPHONEINFO)
                .tag(this)
                .params("USER_PHONE", user_phone)
                .params("PHONE_LNG", longitude + "")
                .params("PHONE_LAT", latitude + "");

        request.execute(new AbsCallback<Object>() {
            @Override
            public Object convertSuccess(Response response) throws Exception {
                // Same buffering as the enquiry callback, so onSuccess can read the body as a
                // string.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }

            @Override
            public void onSuccess(Object o, Call call, Response response) {
                Map mMap = new HashMap();//定义一个map
                try {
                    String result = response.body().string();
                    Gson mGson = new Gson();
                    mMap = mGson.fromJson(result, Map.class);
                    Log.e("tag", "mMap:" + mMap.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                CommonUtil.showToast(Commons.connection_error, New_QRcodeAcitvity.this);
            }
        });

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.qrcode_back);
        iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
        refurbish = (TextView) findViewById(R.id.refurbish);
        rl_shadow = (RelativeLayout) findViewById(R.id.rl_shadow);
        linear_shadow = (LinearLayout) findViewById(R.id.linear_shadow);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        tv_quxiao = (TextView) findViewById(R.id.tv_quxiao);
    }

    private void initListener() {
        back.setOnClickListener(this);
        rl_shadow.setOnClickListener(this);
        linear_shadow.setOnClickListener(this);
        tv_chongzhi.setOnClickListener(this);
        tv_quxiao.setOnClickListener(this);
        refurbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops a pending countdown from firing FINISH and starting a
                // second enquiry alongside the manual one.
                mc.cancel();
                refeashState = true;
                balanceenquiry();
            }
        });
        iv_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mc.cancel();
                refeashState = true;
                balanceenquiry();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qrcode_back:
                // Back simply finishes this screen; the countdown and requests are stopped in
                // onDestroy.
                this.finish();
                break;
            case R.id.tv_chongzhi:
                // Opens the recharge screen and finishes this one, so returning from recharge does
                // not land back on a stale QR code.
                startActivity(new Intent(New_QRcodeAcitvity.this, ChongZhiActivity.class));
                finish();
                break;
            case R.id.tv_quxiao:
                // Cancel only hides the overlay; clicks on rl_shadow and linear_shadow fall to the
                // default case, and registering them makes both clickable so taps do not reach the
                // views beneath.
                rl_shadow.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void upDate() {
        // Called after each successful bitmap load; the countdown's end is what triggers the next
        // automatic refresh.
        mc.start();
    }

    // 倒计时类
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Posts FINISH to vHandler rather than calling balanceenquiry directly, so the refresh
            // flag is set in one place before the enquiry.
            vHandler.sendEmptyMessage(FINISH);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("计时中", "onTick: " + millisUntilFinished / 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("tag","金额："+user_data.getString("user_balance",""));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity (the enquiry, QR bitmap and location
        // uploads), then stops the countdown and location updates so no callback touches this
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
        mc.cancel();
        // locationClient stays null if its constructor threw inside init, so the check keeps
        // onDestroy from failing in that case.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }
}
