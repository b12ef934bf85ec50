/*
 * Runs a camera face-liveness check and then uploads the captured face image for the stored phone
 * number. onCreate initialises the HWFaceDetectShowView SDK and, when HWFaceClient reports a
 * nonzero key code, first connects to a server on a worker thread; detection starts in
 * initFaceDetact. The view reports progress through registerCallback, which draws a random order
 * of two actions (open mouth, blink) and posts codes to handler, which updates the prompts, runs a
 * ten-second MyCounterTimer per action and ends the check. An orientation sensor keeps the phone
 * upright, and isEnter makes showResultView run once per attempt. On success postFacedata sends
 * the image, and mHandler shows the server outcome.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.Intent;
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class FaceIdentificatCameraActivity extends BaseActivity implements HWFaceDetectShowView.IRegisterCallback{
    private Context mContext;
    private HWFaceDetectShowView detectview;
    private SurfaceView mSufaceView;
    /**
     * Set once in onCreate: back camera when the device has exactly one camera, front camera
     * otherwise. It is passed to the SDK and to every preview start.
     */
    private int cameraStyle;
    private ImageView ivBack;
    private TextView tv_show_progress_tip;
    private TextView tv_motion_tip;
    /**
     * Chooses how initFaceDetact opens the camera: onStartPreview on the first start,
     * RestartCamera on every later start.
     */
    private boolean isFirst = true;
    private LinearLayout loginprogress;
    /**
     * Background looper that runs the camera start, so opening the preview stays off the main
     * thread; it is quit in onDestroy.
     */
    private HandlerThread detectThread;
    private Handler detectHandler;
    private boolean isFirstResponse = true;
    /**
     * Action indices, 0 or 1, in random insertion order; registerCallback fills it to two entries,
     * so it always ends up holding both. LinkedHashSet keeps insertion order, which toArray
     * follows.
     */
    private Set<Integer> orders = new LinkedHashSet<Integer>();
    /**
     * Number of actions issued so far. It is clamped to 0..1 before it indexes orders, and a value
     * above 1 in onFinish means both actions were already issued.
     */
    private int fieldIndex = 0;
    /**
     * Pose code of the current action, taken from iPoseOrder; handler case 0 maps 8 to the blink
     * prompt and 5 to the open-mouth prompt.
     */
    private int order;
    /**
     * Maps an action index to a pose code: index 0 gives 5 (mouth), index 1 gives 8 (blink).
     */
    int[] iPoseOrder = new int[]{5, 8};
    private SensorManager sensorManger = null;
    private Sensor sensor = null;
    private int lighttip;
    /**
     * True once a success or failure result has been shown. Back and stop handling use it to
     * decide whether the camera still has to be released here.
     */
    private boolean isHasEnteredFaceDetact = false;
    /**
     * postFacedata uploads the file at this path only if it exists.
     */
    private String imgPath;
    private SharedPreferences user_data;
    private String phone;
    private String priKey;
    /**
     * 0 means the SDK is ready; any other value makes initFaceDetact show an error toast instead
     * of starting.
     */
    private int isInitSDKOK;
    /**
     * Preview frame size handed to every onInitSDK call.
     */
    private static  int PIXEL_WIDTH = 640;
    private static int PIXEL_HEIGHT = 480;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceindefiticat_camera);
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        phone = user_data.getString("user_phone", "");
        mContext = getApplicationContext();
        ivBack = (ImageView) findViewById(R.id.about_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a result, showResultView has already released the camera, so only the loop
                // state and the sensor listener are reset; otherwise the camera is still open and
                // is released here.
                if (isHasEnteredFaceDetact == true) {
                    isEnter = false;
                    HWFaceDetectShowView.mGrayDataStack.clear();
                    detectview.mIsXunHuan = true;
                    detectview.mCountThread = 0;
                    if(sensorListener!=null) {
                        sensorManger.unregisterListener(sensorListener);
                    }
                } else {
                    detectview.releaseCamera();
                }
                FaceIdentificatCameraActivity.this.finish();
            }
        });
        tv_show_progress_tip = (TextView) findViewById(R.id.tv_show_progress_tip);
        tv_motion_tip = (TextView) findViewById(R.id.tv_motion_tip);
        loginprogress = (LinearLayout) findViewById(R.id.ll_loginprogress);
        int cameraNum = Camera.getNumberOfCameras();
        // 如果只有1个摄像头，说明不支持摄像头切换，直接设置为后置摄像头
        if (cameraNum == 1) {
            cameraStyle = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            cameraStyle = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        sensorManger = (SensorManager) getSystemService(SENSOR_SERVICE);
        // For this sensor type, values[1] is pitch in degrees, which sensorListener reads.
        sensor = sensorManger.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        initViews();
        detectThread = new HandlerThread("detect");
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
        // The return code is kept so that initFaceDetact, or the server thread's retry loop, can
        // test for 0.
        isInitSDKOK = detectview.onInitSDK(PIXEL_WIDTH, PIXEL_HEIGHT, cameraStyle,
                this);
        // With a nonzero key code, detection waits for the server connection; it then starts from
        // message 400 in handler rather than directly.
        if (HWFaceClient.GetKeyCode() != 0) {
            joinServerThread();
        } else {
            initFaceDetact();
        }
        //保存图片路径
        imgPath = Environment.getExternalStorageDirectory() + "/eltQrCodeBus/" + "face" + ".jpeg";
    }

    /**
     * 开始人脸活体检测
     */
    private void initFaceDetact() {
        // Detection starts only after a successful SDK init; on failure nothing is opened.
        if (isInitSDKOK != 0) {
            Log.i("camera", "核心初始化失败,请稍后重试");
            Toast.makeText(mContext, "核心初始化失败,请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            // Clears the local state and the view's per-attempt flags before a new attempt, so a
            // retry starts with fresh eye and mouth states, zero failures and frame pushing turned
            // on.
            initAllDatas();
            detectview.initData();
            detectview.isFirstFlag = true;
            detectview.nMouthState = 0;
            detectview.nEyeState = 0;
            detectview.mFailCount = 0;
            detectview.isPushData = true;//打开获取帧数据
            detectview.mIsXunHuan = true;//打开循环
            detectview.mCountThread = 0;
            detectview.mFirstLivingFlag = true;
            // Both camera calls are posted to detectHandler, so they run on the detect thread in
            // posting order.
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

    /**
     * Resets the action counter and the view's readiness flags and clears orders so the next
     * attempt draws a new random action order. It also registers the orientation listener when the
     * device has that sensor.
     */
    private void initAllDatas() {
        fieldIndex = 0;
        lighttip = 0;
        detectview.isVertivcalOk = false;
        detectview.isStartLiving = false;
        detectview.bPreviewing = false;
        detectview.isLightOk = false;
        if(sensor!=null) {
            sensorManger.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orders != null && orders.size() > 0) {
            orders.clear();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The view draws on the cover SurfaceView and reports its results back through
        // registerCallback on this activity.
        detectview = (HWFaceDetectShowView) findViewById(R.id.surface_view);
        mSufaceView = (SurfaceView) findViewById(R.id.surface_cover);
        detectview.setSurfaceView(mSufaceView);
        detectview.onRegisterResultCallback(this);//注册检测结果回调
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidthPx = dm.widthPixels;
        int screenHeightPx = dm.heightPixels;
        detectview.initWH(screenWidthPx, CommonUtil.dp2px(mContext, 360));//手机布局高360dp 宽为屏幕宽
        detectview.initRect(CommonUtil.dp2px(mContext, 50), CommonUtil.dp2px(mContext, 297), CommonUtil.dp2px(mContext, 57), CommonUtil.dp2px(mContext, 303));
    }

    /**
     * 加入到服务器线程
     */
    private void joinServerThread() {
        // Connects on a separate thread. A return of -1 posts 404; otherwise the thread repeats
        // onInitSDK until it returns 0 and then posts 400, which starts detection on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connects HWFaceClient to a fixed host and port, passing this activity.
                int nRet = HWFaceClient.InitFaceClient("203.0.113.10", 8888, FaceIdentificatCameraActivity.this);
                if (-1 == nRet) {
                    handler.sendEmptyMessage(404);
                } else {
                    Log.i("TAG--SDKOK33", "run: " + isInitSDKOK);
                    while (isInitSDKOK != 0) {
                        Log.i("TAG--SDKOK44", "run: " + isInitSDKOK);
                        isInitSDKOK = detectview.onInitSDK(PIXEL_WIDTH, PIXEL_HEIGHT, cameraStyle,
                                FaceIdentificatCameraActivity.this);
                    }
                    handler.sendEmptyMessage(400);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so every case runs there and can touch views. Callers send a
     * code in what and may add the text under "strLog"; messages sent empty give a null strLog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            String strLog = msg.getData().getString("strLog");
            switch (state) {
                case 400:// 服务器连接成功
                    Toast.makeText(mContext, "服务器连接成功", Toast.LENGTH_SHORT).show();
                    initFaceDetact(); // 开启活体检测
                    break;
                case 404:// 服务器连接失败
                    Toast.makeText(mContext, "服务器连接失败", Toast.LENGTH_SHORT).show();
                    break;
                case -8:// 系统错误
                    tv_show_progress_tip.setText(strLog);
                    break;
                case 0:
                    // Starts a ten-second countdown with one-second ticks for the action just
                    // chosen and tells the view which pose to expect; motioned stays false until
                    // the tick handler sets it.
                    countTimer = new MyCounterTimer(10000, 1000);
                    countTimer.start();
                    detectview.livingOrder = order;
                    detectview.motioned = false;
                    tv_motion_tip.setVisibility(View.VISIBLE);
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
                    // A new ten-second countdown while the view finishes judging frames after a
                    // successful interaction.
                    countTimer = new MyCounterTimer(10000, 1000);
                    countTimer.start();
                    tv_motion_tip.setVisibility(View.VISIBLE);
                    tv_motion_tip.setText("请保持并等待...");
                    break;
                case 7:
                    // Both liveness workers report the success; the first report ends the check and posts once.
                    if (isEnter) {
                        break;
                    }
                    // Shows the result and stops the camera before the upload.
                    // isHasEnteredFaceDetact makes later back or stop handling skip the camera
                    // release.
                    showResultView("活体检测成功");
                    isHasEnteredFaceDetact = true;
                    postFacedata();
                    break;
                case -7:
                    tv_show_progress_tip.setText(strLog);
                    break;
                case -2:
                    tv_show_progress_tip.setText(strLog);
                    break;
                case 9:
                    // Failure: stops the countdown, ends the attempt through showResultView, and
                    // asks the user to retry.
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
            }
        }
    };
    /**
     * 方向传感器监听器
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only negative pitch is considered. An absolute value in 70..110 counts as upright,
            // for example -90; a value such as -40 clears the upright flag. Before liveness has
            // started, it also shows the hold-upright tip, stops the countdown and hides the
            // action prompt.
            float yValue = event.values[1];
            if (!(yValue < 0)) {
                return;
            }
            float absZ = Math.abs(yValue);
            if ((absZ >= 70 && absZ <= 110)) {
                detectview.isVertivcalOk = true;
            } else {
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

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Guards showResultView so that only the first result of an attempt runs; it is cleared again
     * on back, on stop after a result, and when the image file is missing.
     */
    private boolean isEnter;

    /**
     * 活体检测的结果界面显示
     *
     * @param msg 显示的文本信息
     */
    private void showResultView(String msg) {
        // A second result for the same attempt returns here, so the camera is released and the
        // upload starts only once.
        if (isEnter) {
            return;
        }
        isEnter = true;
        detectview.mIsHaveFace = true;
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (detectview != null) {
            detectview.releaseCamera();
        }
        // The sensor listener is removed only for a message containing "成功"; after a failure it
        // stays registered.
        if (!TextUtils.isEmpty(msg) && msg.contains("成功")) {
            if(sensorListener!=null) {
                sensorManger.unregisterListener(sensorListener);
            }
        }
        // Stops the view's processing loop and drops its queued gray frames.
        detectview.mIsXunHuan = false;
        HWFaceDetectShowView.mGrayDataStack.clear();
        detectview.mCountThread = 0;
    }

    /**
     * 活体检测过程中的回调日志信息
     *
     * @param nState 状态结果
     * @param state  图像状态
     * @param msg    显示文本
     */
    @Override
    public void registerCallback(int nState, int state, String msg) {
        // For nState -1 no bundle is attached, so handler would read a null strLog.
        Message border = new Message();
        Bundle bds = new Bundle();
        if (nState != -1) {
            bds.putString("strLog", msg);
            border.setData(bds);
        }
        switch (nState) {
            case -8:// 系统错误
                border.what = -8;
                handler.sendMessage(border);
                break;
            case -6:
                HWFaceDialogFactory.getSimpleMsgDialog(this, msg).show();
                break;
            case 0:// 活体检测到真人
                // Marks liveness as started, so the orientation listener no longer resets the
                // upright flag or cancels the countdown.
                detectview.isStartLiving = true;
                // Each draw gives 0 or 1: Math.random()*2 lies in [0,2), plus 1 and truncation
                // give 1 or 2, minus 1 gives 0 or 1. The set ignores duplicates, so the loop runs
                // until both are present; draws 1, 1, 0 give orders [1, 0], and the first action
                // becomes iPoseOrder[1] = 8, blink.
                while (orders.size() < 2) {
                    double rc = (Math.random() * 2);
                    int r = (int) (rc + 1);
                    orders.add(r - 1);
                }
                // After a successful interaction, the first entry of the view's frame results
                // decides the outcome: success posts 7, failure resets the readiness flags and
                // posts 9, and any other value posts 1 once, guarded by the static
                // faceInteractResult.
                if (detectview.interactSucc) { //活体交互成功后的交互成功步骤显示
                    detectview.isInteractFlag = false;//交互失败的标志位
                    if (HWFaceDetectShowView.frameDetectResult[0] == HWFaceDetectShowView.FRAME_DETECT_SUCCESS) {
                        handler.sendEmptyMessage(7); // 活体验证成功
                    } else if (HWFaceDetectShowView.frameDetectResult[0] == HWFaceDetectShowView.FRAME_DETECT_FAILED) {
                        detectview.isLightOk = false;
                        detectview.isVertivcalOk = false;
                        detectview.isStartLiving = false;
                        detectview.mIsHaveFace = false;
                        Message b = new Message();
                        Bundle bd = new Bundle();
                        bd.putString("strLog", "活体检测失败");
                        b.setData(bd);
                        b.what = 9;
                        handler.sendMessage(b);
                    } else {
                        if (!HWFaceDetectShowView.faceInteractResult) {
                            HWFaceDetectShowView.faceInteractResult = true;
                            if (countTimer != null) {
                                countTimer.cancel();
                            }
                            handler.sendEmptyMessage(1);
                        }
                    }
                } else { //活体交互失败后的交互失败步骤显示
                    // Issues the next action. It pauses one second between actions and clamps the
                    // index so a third call repeats the second action: fieldIndex 0 uses orders[0]
                    // and becomes 1, then orders[1] and becomes 2, then it is clamped back to 1.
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
                    // 将动作下标限制在0到1之间
                    if (fieldIndex < 0) {
                        fieldIndex = 0;
                    }
                    if (fieldIndex > 1) {
                        fieldIndex = 1;
                    }
                    int index = ((int) orders.toArray()[fieldIndex]);
                    fieldIndex++;
                    order = iPoseOrder[index];
                    detectview.isFrontFaceOK = false;
                    detectview.isPushData = true;//!打开获取帧数据
                    handler.sendEmptyMessage(0);
                }
                break;
            case 2:// 非活体
                // Not a live face: the view's readiness flags are cleared and message 9 carries
                // the SDK's text as strLog.
                detectview.isLightOk = false;
                detectview.isVertivcalOk = false;
                detectview.isStartLiving = false;
                detectview.mIsHaveFace = false;
                border.what = 9;
                handler.sendMessage(border);
                break;
            default:
                break;
        }
    }

    public String getAndroidId() {
        return Settings.System.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Message codes for mHandler that report the upload result.
     */
    protected int Success = 1111;
    protected int Failed = 2222;
    //人脸注册

    private void postFacedata() {
        // The upload sends the JSON {"params": {"json": <string holding userPhone and an empty
        // encryContent>, "flag": "android", "fileImg": <base64 of the image>}}; the inner json
        // value is itself a serialized string.
        final File file = new File(imgPath);
        Log.i("TAG--图片存在11", "postFacedata: " + file.exists());
        if (file.exists()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userPhone", phone);
            params.put("encryContent", "");
            String jsonStr = (new Gson()).toJson(params);
            Map<String, String> par = new HashMap<String, String>();
            par.put("json", jsonStr);
            par.put("flag", "android");
            par.put("fileImg", www.joycard.org.gongjioaqrcodebus.utils.CommonUtil.imageToBase64(imgPath));
            Log.i("face", "fileImg: " + www.joycard.org.gongjioaqrcodebus.utils.CommonUtil.imageToBase64(imgPath));
            Map<String, Object> parMap = new HashMap<String, Object>();
            parMap.put("params", par);
            String json = (new Gson()).toJson(parMap);
            PostRequest post = OkGo.post(Urls.UpLoadFace);
            post.upJson(json).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Gson gson = new Gson();
                    // The reply is parsed as a generic map. Only a code whose string form equals
                    // "200" counts as success; any other code shows the server's msg and posts
                    // Failed.
                    Map map = gson.fromJson(s, Map.class);
                    final String code = String.valueOf(map.get("code"));
                    final String msg = String.valueOf(map.get("msg"));
                    final String result = String.valueOf(map.get("result"));
                    if ("200".equals(code)) {
                        mHandler.sendEmptyMessage(Success);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceIdentificatCameraActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(FaceIdentificatCameraActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            Log.i("TAG--图片存在22", "postFacedata: " + file.exists());
            // With no image file, the attempt is abandoned and restarted: isEnter is cleared so
            // showResultView can run again, and initFaceDetact uses RestartCamera because isFirst
            // is already false.
            detectview.releaseCamera();
            showAlertDialog("人脸检测失败，请重试", true);
            isEnter = false;
            initFaceDetact();
        }
    }

    private MyCounterTimer countTimer;

    /**
     * Countdown for one action. Each tick shows the remaining seconds; finishing either moves to
     * the next action or ends the check as a timeout.
     */
    class MyCounterTimer extends CountDownTimer {

        public MyCounterTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_show_progress_tip.setVisibility(View.VISIBLE);
            String content = "倒计时: " + (millisUntilFinished / 1000) + "秒";
            SpannableString style = new SpannableString(content);
            // The span covers the characters between the colon and "秒", that is the space and the
            // number; for "倒计时: 9秒" that is positions 4 to 6.
            int textStart = content.indexOf(":") + 1;
            int textEnd = content.indexOf("秒");
            style.setSpan(new StyleSpan(Typeface.BOLD), textStart, textEnd, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new RelativeSizeSpan(1.6f), textStart, textEnd, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.CYAN), textStart, textEnd, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_show_progress_tip.setText(style);
            // The shown text contains 8 or 7 once the seconds value reaches 8 or 7, for example
            // "倒计时: 8秒". From then on the view treats the action as performed.
            if (content.contains("8") || content.contains("7")) { //倒计时文本含8或7时算动作执行完毕
                detectview.motioned = true;
            }
        }

        @Override
        public void onFinish() {
            // A fieldIndex above 1 means both actions were issued and the last one timed out, so
            // the check ends. Otherwise the next action is issued with the same pause and clamping
            // as in registerCallback.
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
                // 将动作下标限制在0到1之间
                if (fieldIndex < 0) {
                    fieldIndex = 0;
                }
                if (fieldIndex > 1) {
                    fieldIndex = 1;
                }
                int index = ((int) orders.toArray()[fieldIndex]);
                fieldIndex++;
                order = iPoseOrder[index];
                detectview.isFrontFaceOK = false;
                detectview.isPushData = true;//!打开获取帧数据
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the countdown, the sensor and the frame loop; the camera is
        // released here only if no result was shown yet.
        initFirstViewPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Detection restarts on return only if it had been started, no result was shown, and the
        // attempt had not already ended.
        if (!isFirst && !isHasEnteredFaceDetact && !isEnter) {
            initFaceDetact();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the SDK and stops the detect thread's looper; any camera start still queued on it
        // is then dropped.
        detectview.onReleaseSDK();
        detectThread.quit();
    }

    /**
     * 返回真人验证，返回主界面 在此界面下的处理项
     */
    private void initFirstViewPage() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (isHasEnteredFaceDetact == true) {
            isEnter = false;
            if(sensorListener!=null) {
                sensorManger.unregisterListener(sensorListener);
            }
        } else {
            if(sensorListener!=null) {
                sensorManger.unregisterListener(sensorListener);
            }
            detectview.releaseCamera();
        }
        detectview.isPushData = false;//关闭获取帧数据
        HWFaceDetectShowView.mGrayDataStack.clear();
        detectview.mIsXunHuan = false;
        detectview.mCountThread = 0;
    }

    @Override
    public void onBackPressed() {
        // The cleanup after super runs whether or not the activity finishes. Unregistering the
        // listener twice has no further effect.
        super.onBackPressed();
        if (countTimer != null) {
            countTimer.cancel();
        }
        if(sensorListener!=null) {
            sensorManger.unregisterListener(sensorListener);
        }
        if (isHasEnteredFaceDetact == true) {
            isEnter = false;
            if(sensorListener!=null) {
                sensorManger.unregisterListener(sensorListener);
            }
        } else {
            detectview.releaseCamera();
        }
    }

    /**
     * Handles the upload result on the main thread. Success releases the camera and shows an alert
     * whose button opens FaceEnterSuccessActivity and closes this screen; failure shows the retry
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Success) {
                Log.i("camera", "handleMessage: 成功");
                if (detectview != null) {
                    detectview.releaseCamera();
                }
                www.joycard.org.gongjioaqrcodebus.utils.CommonUtil.alert(FaceIdentificatCameraActivity.this, "人脸认证成功", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FaceIdentificatCameraActivity.this, FaceEnterSuccessActivity.class));
                        finish();
                    }
                });
            }
            if (msg.what == Failed) {
                Log.i("camera", "handleMessage: 失败");
                if (detectview != null) {
                    detectview.releaseCamera();
                }
                showAlertDialog("人脸检测失败，请重试", true);
            }
        }
    };
}
