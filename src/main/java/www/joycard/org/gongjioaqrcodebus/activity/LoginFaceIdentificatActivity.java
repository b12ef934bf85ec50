/*
 * Runs a face liveness login. It opens the camera through the detection view and asks the user to
 * blink and to open the mouth, in random order. On success it uploads the saved face image with
 * the phone number to the face login endpoint. Detection callbacks arrive in registerCallback and
 * become numbered messages for the main-thread handler, which shows prompts, runs a ten-second
 * countdown per pose and ends the check on success, failure or timeout. An orientation sensor
 * keeps the view's upright flag current, and camera start or restart runs on a separate handler
 * thread.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hw.faceRec.HWFaceClient;
import com.hw.utils.CommonUtil;
import com.hw.utils.HWFaceDialogFactory;
import com.hw.views.HWFaceDetectShowView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * Registers itself as the detection view's result callback in initViews, so the view's progress,
 * pose and failure reports reach registerCallback.
 */
public class LoginFaceIdentificatActivity extends BaseActivity implements HWFaceDetectShowView.IRegisterCallback {
    /**
     * Preview size passed to onInitSDK, both at startup and on each retry in joinServerThread.
     */
    private static int PIXEL_WIDTH = 640;
    private static int PIXEL_HEIGHT = 480;
    /**
     * True until initFaceDetact first passes the SDK check; it chooses between starting the
     * preview and restarting the camera, and onRestart reruns detection only once it is false.
     */
    private boolean isFirst = true;
    private boolean isFirstResponse = true;
    /**
     * Receives the pose indexes 0 and 1 in random order; the linked set keeps insertion order, so
     * toArray()[fieldIndex] gives the first pose and then the second.
     */
    private Set<Integer> orders = new LinkedHashSet<Integer>();
    /**
     * Counts poses already issued: 0 before the first, 1 while the first runs, 2 once the second
     * has been issued; the countdown's onFinish reads a value above 1 as a timeout.
     */
    private int fieldIndex = 0;
    private int lighttip;
    /**
     * Current pose code from iPoseOrder, 5 or 8; it is copied into the view as livingOrder and
     * picks the prompt text.
     */
    private int order;
    private HWFaceDetectShowView detectview;
    private HandlerThread detectThread;
    private Handler detectHandler;
    private SurfaceView mSufaceView;
    private int cameraStyle;
    /**
     * Result of onInitSDK, where 0 means ready; initFaceDetact refuses to start with any other
     * value.
     */
    private int isInitSDKOK;
    /**
     * Maps a pose index to a pose code: index 0 gives 5 (open the mouth), index 1 gives 8 (blink),
     * matching the cases in handler.
     */
    int[] iPoseOrder = {5, 8};
    private SensorManager sensorManger = null;
    private Sensor sensor = null;
    private MyCounterTimer countTimer;
    /**
     * Set once a result has been shown. The camera was released at that point, so the back button
     * and onStop only reset state instead of releasing it again.
     */
    private boolean isHasEnteredFaceDetact = false;
    /**
     * Receives codes on the main thread from registerCallback, the countdown and the server
     * thread. 0 starts a pose prompt, 1 asks the user to hold still, 7 is success and 9 is
     * failure. -7, -8 and -2 show progress text, and 400 or 404 report the server connection.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Null for messages sent without data, such as 0, 1, 7, 400 and 404; those cases never
            // read it.
            String strLog = msg.getData().getString("strLog");
            switch (msg.what) {
                case 0:
                    // Each pose gets a fresh 10-second countdown ticking every second; its
                    // onFinish either issues the next pose or reports a timeout.
                    countTimer = new MyCounterTimer(10000, 1000);
                    countTimer.start();
                    detectview.livingOrder = order;
                    // motioned starts false for each pose and is set by the countdown once the
                    // shown count reaches 8 or 7.
                    detectview.motioned = false;
                    tv_motion_tip.setVisibility(View.VISIBLE);
                    // Marks that a pose is awaited; registerCallback clears it once the view
                    // reports interactSucc.
                    detectview.isInteractFlag = true;
                    switch (order) {
                        case 8:
                            tv_motion_tip.setText("请眨眼");
                            break;
                        case 5:
                            tv_motion_tip.setText("请张嘴");
                            break;
                    }
                    break;
                case 1:
                    countTimer = new MyCounterTimer(10000, 1000);
                    countTimer.start();
                    tv_motion_tip.setVisibility(View.VISIBLE);
                    // Shown after the pose while the frame result is still pending; the new timer
                    // bounds this wait as well.
                    tv_motion_tip.setText("请保持并等待...");
                    break;
                case 7:
                    // Both liveness workers report the success; the first report ends the check and posts once.
                    if (isEnter) {
                        break;
                    }
                    // showResultView sets isEnter, releases the camera and unregisters the sensor
                    // because the text contains the success word.
                    showResultView("活体检测成功");
                    isHasEnteredFaceDetact = true;
                    Toast.makeText(mContext, "活体检测成功", Toast.LENGTH_SHORT).show();
                    /******活体检测成功后的逻辑*******/
                    postFacedata();
                    break;
                // Failure from the view (tag 2) or a failed frame check. The camera is released
                // here, so later back or stop handling skips releasing it.
                case 9:
                    if (countTimer != null) {
                        countTimer.cancel();
                    }
                    showResultView(strLog);
                    isHasEnteredFaceDetact = true;
                    if (detectview != null) {
                        detectview.releaseCamera();
                    }
                    showAlertDialog("人脸检测失败，请重试", true);
                    break;
                case -7:
                    tv_show_progress_tip.setText(strLog);
                    break;
                case -8:
                    tv_show_progress_tip.setText(strLog);
                    break;
                case -2:
                    tv_show_progress_tip.setText(strLog);
                    break;
                // Sent by joinServerThread only after the connection works and onInitSDK has
                // returned 0, so detection starts with a ready SDK.
                case 400:
                    Toast.makeText(mContext, "服务器连接成功", Toast.LENGTH_SHORT).show();
                    initFaceDetact();
                    break;
                case 404:
                    Toast.makeText(mContext, "服务器连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout loginprogress;
    private TextView tv_show_progress_tip;
    private Context mContext;
    private TextView tv_motion_tip;
    private String phone;
    private ImageView ivBack;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // values[1] is the pitch in degrees. A pitch from -70 to -110 counts as upright; for
            // example, -90 sets isVertivcalOk. Positive pitches are ignored and leave the flag
            // unchanged.
            if (event.values[1] < 0) {
                float current = Math.abs(event.values[1]);
                if (current >= 70 && current <= 110) {
                    detectview.isVertivcalOk = true;
                } else {
                    // Before liveness starts, tilting clears the flag, asks the user to hold the
                    // phone upright and stops the countdown and prompt. Once registerCallback sets
                    // isStartLiving, tilting no longer interrupts the pose.
                    if (!detectview.isStartLiving) {
                        detectview.isVertivcalOk = false;
                        tv_show_progress_tip.setText("请竖直握紧手机");
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        tv_motion_tip.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_camera);
        // USER_DATA receives the account fields and EncryptString the key from the reply; both are
        // written only after a code 200 response.
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        mSP_encrypt = getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE);

        // Phone number from the starting intent; it goes into the upload body both as userPhone
        // and as PHONE.
        phone = getIntent().getStringExtra("phone");
        mContext = getApplicationContext();
        ivBack = (ImageView) findViewById(R.id.about_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHasEnteredFaceDetact) {
                    isEnter = false;
                    detectview.mGrayDataStack.clear();
                    detectview.mIsXunHuan = true;
                    detectview.mCountThread = 0;
                    if (sensorListener != null)
                        sensorManger.unregisterListener(sensorListener);
                } else {
                    detectview.releaseCamera();
                }
                finish();
            }
        });
        tv_show_progress_tip =  (TextView) findViewById(R.id.tv_show_progress_tip);
        tv_motion_tip = (TextView) findViewById(R.id.tv_motion_tip);
        loginprogress = (LinearLayout) findViewById(R.id.ll_loginprogress);

        // cameraStyle is 0 with a single camera and 1 with more; it is passed to onInitSDK and
        // onStartPreview.
        int nCameraCount = Camera.getNumberOfCameras();
        if (nCameraCount == 1)
            cameraStyle = 0;
        else
            cameraStyle = 1;


        sensorManger = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Can be null on devices without this sensor; initAllDatas then skips registration and the
        // upright flag stays false.
        sensor = sensorManger.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // initViews has to run before onInitSDK, because it looks up detectview.
        initViews();
        // Camera start and restart are posted to this background looper so they run off the main
        // thread.
        detectThread = new HandlerThread("detect");
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
        isInitSDKOK = detectview.onInitSDK(PIXEL_WIDTH, PIXEL_HEIGHT, cameraStyle, this);
        Log.i("TAG--SDKOK11", "onCreate: " + isInitSDKOK);
        Log.i("TAG--SDKOK--KEYCODE", "onCreate: " + HWFaceClient.GetKeyCode());
        Log.i("TAG--SDKOK--hwok", "onCreate: 0");
        // A nonzero key code takes the server path: joinServerThread connects, retries the SDK
        // init and sends 400, whose handling calls initFaceDetact. With 0, detection starts at
        // once.
        if (HWFaceClient.GetKeyCode() != 0) {
            Log.i("TAG--SDKOK22", "onCreate: " + isInitSDKOK);
            joinServerThread();
        } else {
            initFaceDetact();
        }
        // Path of the face image the upload reads; postFacedata checks that it exists first.
        imgPath = Environment.getExternalStorageDirectory() + "/eltQrCodeBus/face.jpeg";
    }

    private void initFaceDetact() {
        // Starts a round only with a ready SDK. It resets the activity's and the view's state,
        // registers the sensor and posts the camera start to the detect thread. The first call
        // starts the preview; later ones, from onRestart or a missing image, restart the camera.
        if (isInitSDKOK != 0) {
            Log.i("camera", "核心初始化失败,请稍后重试");
            Toast.makeText(mContext, "核心初始化失败,请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            initAllDatas();
            detectview.initData();
            detectview.isFirstFlag = true;
            detectview.nMouthState = 0;
            detectview.nEyeState = 0;
            detectview.mFailCount = 0;
            detectview.isPushData = true;
            detectview.mIsXunHuan = true;
            detectview.mCountThread = 0;
            detectview.mFirstLivingFlag = true;

            if (isFirst) {
                detectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detectview.onStartPreview(cameraStyle);
                    }
                });
            } else {
                detectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detectview.RestartCamera();
                    }
                });
            }
            isFirst = false;
        }
    }

    private void initAllDatas() {
        // Clears the gating flags for upright hold, light, liveness start and preview, so a new
        // round must meet them again.
        fieldIndex = 0;
        lighttip = 0;
        detectview.isVertivcalOk = false;
        detectview.isStartLiving = false;
        detectview.bPreviewing = false;
        detectview.isLightOk = false;
        if (sensor != null) {
            sensorManger.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Emptying orders makes registerCallback draw a fresh random pose order for the new round.
        if (orders != null && orders.size() > 0) {
            orders.clear();
        }
    }

    private void initViews() {
        // Binds the detection view to the cover surface and sets its size to the screen width by
        // 360 dp. It also sets a rectangle given in dp, converted to pixels for the current
        // density.
        detectview = (HWFaceDetectShowView) findViewById(R.id.surface_view);
        mSufaceView = (SurfaceView) findViewById(R.id.surface_cover);
        detectview.setSurfaceView(mSufaceView);
        detectview.onRegisterResultCallback(this);
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        detectview.initWH(w, CommonUtil.dp2px(mContext, 360));
        detectview.initRect(CommonUtil.dp2px(mContext, 50),
                CommonUtil.dp2px(mContext, 297), CommonUtil.dp2px(mContext, 57),
                CommonUtil.dp2px(mContext, 303));
    }


    /**
     * 连接服务器人脸检测
     */
    private void joinServerThread() {
        // Connecting and initializing can block, so they run on a plain thread and report back
        // only through handler messages 400 and 404.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //连接服务器人脸检测
                if (HWFaceClient.InitFaceClient("203.0.113.10", 8888, LoginFaceIdentificatActivity.this) == -1) {
                    handler.sendEmptyMessage(404);
                } else {
                    Log.i("TAG--SDKOK33", "run: " + isInitSDKOK);
                    // Calls onInitSDK again until it returns 0, so 400 is sent only with a ready
                    // SDK.
                    while (isInitSDKOK != 0) {
                        Log.i("TAG--SDKOK44", "run: " + isInitSDKOK);
                        isInitSDKOK = detectview.onInitSDK(PIXEL_WIDTH, PIXEL_HEIGHT, cameraStyle, LoginFaceIdentificatActivity.this);
                    }
                    handler.sendEmptyMessage(400);
                }
            }
        }).start();
    }

    private void showResultView(String StrInfo) {
        // Ends the check once: the first call sets isEnter, and later calls return at once.
        if (isEnter)
            return;
        isEnter = true;
        detectview.mIsHaveFace = true;
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (detectview != null) {
            detectview.releaseCamera();
        }
        // The sensor listener is removed only when the text contains the success word; after a
        // timeout it stays registered until stop or back.
        if (!TextUtils.isEmpty(StrInfo) && StrInfo.contains("成功") && sensorListener != null) {
            sensorManger.unregisterListener(sensorListener);
        }
        // Stops the view's frame loop and drops any queued frames.
        detectview.mIsXunHuan = false;
        detectview.mGrayDataStack.clear();
        detectview.mCountThread = 0;

    }

    @Override
    public void registerCallback(int nCallTag, int iInfo, String StrInfo) {
        // Tags: -8 forwards progress text, -6 shows a dialog with the text, 0 drives the pose
        // sequence and 2 reports failure. Tag -1 carries nothing, so no bundle is attached.
        Message message = new Message();
        Bundle bundle = new Bundle();
        if (nCallTag != -1) {
            bundle.putString("strLog", StrInfo);
            message.setData(bundle);
        }
        switch (nCallTag) {
            case -8:
                message.what = -8;
                handler.sendMessage(message);
                break;
            case -6:
                HWFaceDialogFactory.getSimpleMsgDialog(this, StrInfo).show();
                break;
            case 0:
                detectview.isStartLiving = true;
                // orders is a set, so draws repeat until both 0 and 1 are present, and the first
                // value drawn becomes the first pose. For example, draws 1, 1, 0 give the order
                // [1, 0]: blink (code 8), then open the mouth (code 5).
                while (orders.size() < 2) {
                    // 1 + random*2 lies in [1, 3) and truncates to 1 or 2; minus 1 gives 0 or 1.
                    int index = (int) (1 + Math.random() * 2) - 1;
                    orders.add(index);
                }

                // interactSucc means the current pose was done; frameDetectResult[0] then tells
                // whether the frame check succeeded, failed or is still pending.
                if (detectview.interactSucc == true) {
                    detectview.isInteractFlag = false;
                    if (detectview.frameDetectResult[0] == HWFaceDetectShowView.FRAME_DETECT_SUCCESS) {
                        handler.sendEmptyMessage(7);
                    } else if (detectview.frameDetectResult[0] == HWFaceDetectShowView.FRAME_DETECT_FAILED) {
                        detectview.isLightOk = false;
                        detectview.isVertivcalOk = false;
                        detectview.isStartLiving = false;
                        detectview.mIsHaveFace = false;

                        Message msg = new Message();
                        Bundle bd = new Bundle();
                        bd.putString("strLog", "活体检测失败");
                        msg.setData(bd);
                        msg.what = 9;

                        handler.sendMessage(msg);
                    } else if (!detectview.faceInteractResult) {
                        detectview.faceInteractResult = true;
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    if (countTimer != null) {
                        countTimer.cancel();
                    }
                    // Every pose after the first is preceded by a one-second pause, which blocks
                    // the thread this callback runs on.
                    if (fieldIndex != 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clamping keeps the index within orders' two entries, so a third request
                    // reuses the second pose.
                    if (fieldIndex < 0) {
                        fieldIndex = 0;
                    }
                    if (fieldIndex > 1) {
                        fieldIndex = 1;
                    }
                    // Example: orders [1, 0] with fieldIndex 0 give arg0 1 and order 8 (blink),
                    // and fieldIndex becomes 1.
                    int arg0 = (int) orders.toArray()[fieldIndex];
                    fieldIndex++;
                    order = iPoseOrder[arg0];
                    detectview.isFrontFaceOK = false;

                    detectview.isPushData = true;
                    handler.sendEmptyMessage(0);
                }
                break;
            case 2:
                // The flags are cleared and message 9 carries the view's text, which becomes the
                // shown result.
                detectview.isLightOk = false;
                detectview.isVertivcalOk = false;
                detectview.isStartLiving = false;
                detectview.mIsHaveFace = false;

                message.what = 9;
                handler.sendMessage(message);
                break;
            case -1:
                break;
            default:
                break;
        }
    }

    public String getAndroidId() {
        // Device Android ID, sent both as sbbh and as PHONE_IMSEI.
        String androidId = Settings.System.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    private String imgPath;
    /**
     * Set by showResultView when a result is shown; it keeps duplicate result messages from acting
     * twice and is cleared when a new round may begin.
     */
    private boolean isEnter;
    private SharedPreferences user_data;
    private SharedPreferences mSP_encrypt;
    /**
     * Taken from the reply's appUserPublicKey and saved under encrypt in EncryptString when
     * mHandler gets Success.
     */
    private String priKey;

    /***********人脸检测成功获取人脸数据*********/

    private void postFacedata() {
        // The body is nested. params holds json, flag and fileImg; json is the JSON text of
        // userPhone and encryContent, and encryContent is itself the JSON text of sbbh, PHONE and
        // PHONE_IMSEI.
        File file = new File(imgPath);
        // Without the image there is nothing to send, so isEnter is cleared and detection starts
        // again.
        if (!file.exists()) {
            showAlertDialog("人脸检测失败，请重试", true);
            isEnter = false;
            initFaceDetact();
            return;
        }
        loginprogress.setVisibility(View.VISIBLE);

        Map mContentMap = new HashMap();
        mContentMap.put("sbbh", getAndroidId());
        mContentMap.put("PHONE", phone);
        mContentMap.put("PHONE_IMSEI", getAndroidId());
        Log.e("tag", "mContentMap:" + mContentMap.toString());
        String mContentJson = new Gson().toJson(mContentMap);
        Map mMap = new HashMap();
        mMap.put("userPhone", phone);
        mMap.put("encryContent", mContentJson);

        String mMapJson = new Gson().toJson(mMap);
        Map mParamsMap = new HashMap();
        mParamsMap.put("json", mMapJson);
        mParamsMap.put("flag", "android");
        mParamsMap.put("fileImg", www.joycard.org.gongjioaqrcodebus.utils.CommonUtil.imageToBase64(imgPath));
        // Copy used only for the log: fileImg holds literal text in place of the Base64 image,
        // keeping the logged line short.
        Map mLogParamMap = new HashMap();
        mLogParamMap.put("json", mMapJson);
        mLogParamMap.put("flag", "android");
        mLogParamMap.put("fileImg", "CommonUtil.imageToBase64(imgPath)");

        Map mLogParams = new HashMap();
        mLogParams.put("params", mLogParamMap);
        Log.i("okgo", "postFacedata: " + new Gson().toJson(mLogParams));
        Map mParams = new HashMap();
        mParams.put("params", mParamsMap);
        String mJson = new Gson().toJson(mParams);
        OkGo.<String>post(Urls.LoginWithFace)
                .upJson(mJson)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Gson parses the body into a Map; a missing key gives null, which
                        // String.valueOf turns into the text null.
                        Map map = new Gson().fromJson(s, Map.class);
                        String code = String.valueOf(map.get("code"));
                        final String msg = String.valueOf(map.get("msg"));

                        if ("200".equals(code)) {

                            Map value = (Map) map.get("result");

                            String u_balance = value.get("AMOUNT") + "";
                            String u_phone = value.get("USER_PHONE") + "";
                            String IS_PAY = value.get("IS_PAY") + "";
                            String LOGICAL_CARD = value.get("LOGICAL_CARD") + "";
                            String QR_CODE = value.get("QR_CODE") + "";
                            String sbsessionid = value.get("sbsessionid") + "";
                            priKey = value.get("appUserPublicKey") + "";

                            String Strdeposit = value.get("DEPOSIT") + "";
                            String U_YAJIN = "";
                            // value.get(...) + "" turns a missing DEPOSIT into the text null,
                            // which is not empty. The null test is therefore what makes a missing
                            // deposit become 0.0.
                            if (value.get("DEPOSIT") != null && !TextUtils.isEmpty(Strdeposit)) {
                                U_YAJIN = value.get("DEPOSIT") + "";
                            } else {
                                U_YAJIN = "0.0";
                            }
                            SharedPreferences.Editor userEdit = user_data.edit();
                            userEdit.putString("user_phone", u_phone);
                            userEdit.putString("user_balance", u_balance);
                            userEdit.putString("user_yajin", U_YAJIN);
                            userEdit.putString("user_LOGICAL_CARD", LOGICAL_CARD);
                            userEdit.putString("user_ispayyajin", IS_PAY);
                            userEdit.putString("user_iskaitongqr", QR_CODE);
                            userEdit.putString("user_session", sbsessionid);

                            // commit writes synchronously, so the data is stored before Success
                            // closes the screens.
                            userEdit.commit();
                            mHandler.sendEmptyMessage(Success);

                        } else if ("111".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginFaceIdentificatActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    loginprogress.setVisibility(View.GONE);
                                    showAlertDialog(msg, true);
                                }
                            });
                            mHandler.sendEmptyMessage(Failed);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginFaceIdentificatActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    loginprogress.setVisibility(View.GONE);
                                    showAlertDialog(msg, true);
                                }
                            });
                            mHandler.sendEmptyMessage(Failed);

                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginFaceIdentificatActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                loginprogress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }

    /**
     * Message codes for mHandler, kept apart from the codes that handler processes.
     */
    protected int Success = 1111;
    protected int Failed = 2222;
    protected int NoFace = 3333;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On Success, saves priKey and finishes this screen along with FaceLoginActivity and
            // LoginActivity when their static references are set.
            if (msg.what == Success) {
                loginprogress.setVisibility(View.GONE);
                mSP_encrypt.edit().putString("encrypt", priKey).commit();
                if (FaceLoginActivity.faceLoginActivity != null) {
                    FaceLoginActivity.faceLoginActivity.finish();
                }
                if (LoginActivity.loginActivity != null) {
                    LoginActivity.loginActivity.finish();
                }
                LoginFaceIdentificatActivity.this.finish();
            }

            if (msg.what == Failed) {
                Log.i("camera", "handleMessage: 失败");
            }

            if (msg.what == NoFace) {
                Log.i("camera", "handleMessage: 失败");
                loginprogress.setVisibility(View.GONE);
                showAlertDialog("未匹配到人脸信息，请账号密码登录", true);
            }
        }
    };


    /**
     * 应用在停止时,释放资源
     */

    @Override
    protected void onStop() {
        // Leaving the screen stops the round through initFirstViewPage.
        super.onStop();
        initFirstViewPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Detection reruns on return only if it started once and no result was shown, so a
        // finished round keeps its outcome.
        if (!isFirst && !isHasEnteredFaceDetact && !isEnter) {
            initFaceDetact();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK and stops the detect thread's looper; posts made after quit are not
        // run.
        detectview.onReleaseSDK();
        detectThread.quit();
    }

    /**
     * 将所有数据归零
     */
    private void initFirstViewPage() {
        // The camera is released only when no result has been shown, since showResultView or
        // message 9 already released it. The frame flags, stack and loop counter are reset in
        // every case.
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (isHasEnteredFaceDetact) {
            isEnter = false;
            if (sensorListener != null)
                sensorManger.unregisterListener(sensorListener);
        } else {
            if (sensorListener != null)
                sensorManger.unregisterListener(sensorListener);
            detectview.releaseCamera();
        }
        detectview.isPushData = false;
        detectview.mGrayDataStack.clear();
        detectview.mIsXunHuan = false;
        detectview.mCountThread = 0;
    }

    /**
     * 返回键事件监听
     */
    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; the cleanup below still runs in this call.
        super.onBackPressed();
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (sensorListener != null)
            sensorManger.unregisterListener(sensorListener);
        // Same split as initFirstViewPage: once a result was shown the camera is already released,
        // so only isEnter is reset.
        if (isHasEnteredFaceDetact) {
            isEnter = false;
            if (sensorListener != null)
                sensorManger.unregisterListener(sensorListener);
        } else {
            detectview.releaseCamera();
        }
    }

    // 活体检测进度倒计时
    class MyCounterTimer extends CountDownTimer {
        public MyCounterTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 倒计时进行中
        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining whole seconds. For example, 7400 ms gives 7, drawn bold, 1.6
            // times larger and cyan. The span starts after the colon and ends before the seconds
            // mark.
            tv_show_progress_tip.setVisibility(View.VISIBLE);
            String msg = "倒计时: " + millisUntilFinished / 1000 + "秒";
            SpannableString spanableInfo = new SpannableString(msg);
            int start = msg.indexOf(":");
            int end = msg.indexOf("秒");
            spanableInfo.setSpan(new StyleSpan(Typeface.BOLD), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new RelativeSizeSpan(1.6f), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(Color.CYAN), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_show_progress_tip.setText(spanableInfo);
            // Any text holding 8 or 7, meaning 8 or 7 seconds left, sets motioned. Each pose
            // therefore gets the flag two to three seconds after its timer starts.
            if (msg.contains("8") || msg.contains("7")) {
                detectview.motioned = true;
            }
        }

        // 倒计时完成
        @Override
        public void onFinish() {
            // A value above 1 means both poses were issued, so running out of time ends the check
            // as a timeout. Otherwise the next pose is issued exactly as in registerCallback's tag
            // 0 path.
            if (fieldIndex > 1) {
                showResultView("活体检测超时");
                tv_show_progress_tip.setText("");
                detectview.releaseCamera();
            } else {
                if (countTimer != null) {
                    countTimer.cancel();
                }
                if (fieldIndex != 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (fieldIndex < 0) {
                    fieldIndex = 0;
                }
                if (fieldIndex > 1) {
                    fieldIndex = 1;
                }
                // Example: orders [0, 1] with fieldIndex 1 give arg0 1 and order 8, so the second
                // prompt asks for a blink.
                int arg0 = (int) orders.toArray()[fieldIndex];
                fieldIndex++;
                order = iPoseOrder[arg0];
                detectview.isFrontFaceOK = false;

                detectview.isPushData = true;
                handler.sendEmptyMessage(0);
            }

        }
    }
}
