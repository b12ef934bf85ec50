/*
 * Shows a camera preview and runs each preview frame through a native face helper that places the
 * face, adjusts exposure and feeds a liveness check. onInitSDK stores the preview size and camera
 * id and starts the engine. onStartPreview opens the camera with this view as its preview
 * callback. onPreviewFrame rotates or copies each frame, needs a face inside a centred 350-pixel
 * square with enough focus and mid-range brightness, and after three such frames pushes frames
 * onto a static stack. Two worker threads, started once, pop from that stack under a shared lock:
 * one runs instruction checks, the other a silent liveness check whose verdict lands in
 * frameDetectResult. Every prompt and outcome goes to the IRegisterCallback, so it must be set
 * before frames arrive.
 */
package com.hw.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hw.faceRec.FaceLocation;
import com.hw.faceRec.FacePoseCoreHelper;
import com.hw.faceRec.HWFaceClient;
import com.hw.faceRec.HWFaceLib;
import com.hw.utils.YuvDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

/**
 * The view is both the surface callback for its own holder and the camera's preview callback, so
 * every frame and surface event ends up in this one object.
 */
public class HWFaceDetectShowView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Overlay surface drawn above the preview; setSurfaceView must run before onStartPreview
     * because getSurfaceHolder reads its holder.
     */
    public SurfaceView face_surfaceView;
    /**
     * True from startPreview until releaseCamera or surfaceDestroyed; while it is true, initCamera
     * neither reopens nor reconfigures the camera.
     */
    public boolean bPreviewing;

    /**
     * Frame buffer handed to the detector and stored in each FaceLocation. It is a new array for
     * every frame, so the array held by a stacked entry is never the one filled for the next
     * frame.
     */
    private byte[] rotateData;
    /**
     * Size of rotateData for the current frame; swapped from PIXEL_WIDTH and PIXEL_HEIGHT whenever
     * mRotation is nonzero.
     */
    private int width;
    private int height;

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Camera id passed to Camera.open and Camera.getCameraInfo; onInitSDK sets it.
     */
    private int cameraStyle = 0;
    private Context mContext;
    /**
     * Holds the sensor orientation from CameraInfo, not the display rotation; any nonzero value
     * makes onPreviewFrame rotate every frame.
     */
    private int mRotation = 0;
    /**
     * Static, so a size set through onInitSDK applies to every instance.
     */
    private static int PIXEL_WIDTH = 640;        // 预览分辨率宽度
    private static int PIXEL_HEIGHT = 480;        // 预览分辨率高度

    /**
     * Set by initWH and used as divisors when mapping mRect into frame pixels.
     */
    private int mScreenW;
    private int mScreenH;

    private SurfaceHolder mface_surfaceHolder;

    public HWFaceDetectShowView(Context context) {
        super(context);
        this.mContext = context;
    }

    public HWFaceDetectShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Values stored in frameDetectResult[0]; 0 there means no verdict yet.
     */
    public static final int FRAME_DETECT_SUCCESS = 1;
    public static final int FRAME_DETECT_FAILED = -1;


    /**
     * Resets the session counters and flags and empties the shared stack. frameDetectResult and
     * the stack are static, so this also clears them for any other instance. It does not reset
     * isPushData, mFirstLivingFlag, nMouthState or nEyeState.
     */
    public void initData() {
        //初始化
        for (int i = 0; i < frameDetectResult.length; i++) {
            frameDetectResult[i] = 0;
        }
        livingSuccCount = 0;
        livingFailCount = 0;
        livingDetectCount = 0;
        faceInteractResult = false;
        isStartThread = false;
        locatSuccCount = 0;
        mGrayDataStack.clear();
        leaveDetectFlag = false;
        isDistanceHint = false;
        isInteractFlag = false;
        interactSucc = false;
        // filePath is assigned only here, so initData must run before an instruction check passes,
        // or saveImgFromData gets no directory.
        filePath = Environment.getExternalStorageDirectory() + "/eltQrCodeBus/";

    }

    public void setSurfaceView(SurfaceView surfaceView){
        face_surfaceView = surfaceView;
        // Keeps the overlay above the window, where it can draw over the camera preview.
        face_surfaceView.setZOrderOnTop(true);

    }

    /**
     * Returns 0 only when GetKeyCode returns 0, bpKeyCode is non-null and HwInitFace returns 0;
     * every other path returns -1. The size and camera id are stored even when it fails.
     */
    public int onInitSDK(int cameraWidth,int cameraHight,int cameraFacing,Context context){
        PIXEL_WIDTH = cameraWidth;
        PIXEL_HEIGHT = cameraHight;
        cameraStyle = cameraFacing;
        int ret = -1;
        if (HWFaceClient.GetKeyCode() == 0) {
            if (HWFaceClient.bpKeyCode != null) {
                ret = FacePoseCoreHelper.HwInitFace(HWFaceClient.bpKeyCode, context);
            }
        }
        if (ret == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Releases the camera and then the three engine handles. The worker threads keep looping until
     * mIsXunHuan is set to false.
     */
    public void onReleaseSDK(){
        releaseCamera();

        //释放人脸引擎内存
        HWFaceLib.getInstance().ReleaseFaceEngine(mPHandle);
        HWFaceLib.getInstance().ReleaseFaceEngine(mPHandle1);
        HWFaceLib.getInstance().ReleaseFaceEngine(mPHandle2);
    }

    /**
     * This acts whenever a camera is open, including one that was opened but never started.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            // getSurfaceHolder adds this callback again on every initCamera, so removing it here
            // stops a later surfaceChanged from reaching RestartCamera for a released camera.
            mSurfaceHolder.removeCallback(this);
            // The preview callback is cleared first, so no frame reaches onPreviewFrame while the
            // camera is being stopped.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            bPreviewing = false;
        }
    }


    /**
     * Opens and starts the camera, then sets isFirst so the following surfaceChanged calls do not
     * restart it.
     */
    public void onStartPreview(int mode){
        try {
            initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
        isFirst = true;

    }

    /**
     * Registers this view for surface events and makes the overlay translucent, so the preview
     * shows through where the overlay draws nothing.
     */
    private void getSurfaceHolder() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mface_surfaceHolder = face_surfaceView.getHolder();
        mface_surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Compensation read in initCamera before any change; setExposureIndex falls back to it when
     * darkening from half of the maximum or less.
     */
    private int defaultExposure;

    /**
     * Steps exposure compensation up or down. With a maximum of 12: brightening from below 6 sets
     * 6, from 6 to 8 sets 9, and from 9 or more sends a -8 prompt with no change. Darkening from
     * above 9 sets 9, from 7 to 9 sets 6, and from 6 or less restores defaultExposure. It needs an
     * open mCamera.
     */
    public void setExposureIndex(int exposureLevel) {
        Camera.Parameters parameters = mCamera.getParameters();
        // A held auto-exposure lock keeps exposure fixed, so it is released before the
        // compensation changes.
        if (parameters.isAutoExposureLockSupported() && parameters.getAutoExposureLock() == true) {
            parameters.setAutoExposureLock(false);
        }
        int maxExposureCompensation = parameters.getMaxExposureCompensation();
        int exposureCompensation = parameters.getExposureCompensation();
        if (exposureLevel > 0) {//曝光补偿
            if (exposureCompensation < maxExposureCompensation / 2) {
                parameters.setExposureCompensation(maxExposureCompensation / 2);
            } else if (exposureCompensation < maxExposureCompensation * 3 / 4) {
                parameters.setExposureCompensation(maxExposureCompensation * 3 / 4);
            } else {
                // Nothing changes here, but setParameters below still runs with the unchanged
                // parameters.
                mRegisterCallback.registerCallback(-8,0, "光线太暗，请换个环境！");
            }

        } else if (exposureLevel < 0) {
            if (exposureCompensation > maxExposureCompensation * 3 / 4) {
                parameters.setExposureCompensation(maxExposureCompensation * 3 / 4);
            } else if (exposureCompensation > maxExposureCompensation / 2) {
                parameters.setExposureCompensation(maxExposureCompensation / 2);
            } else {
                parameters.setExposureCompensation(defaultExposure);
            }
        }
        mCamera.setParameters(parameters);
    }

    /**
     * Runs the full open-and-configure path only while not previewing; otherwise it just
     * re-registers the holder callback. Any exception, including a failed open or a context that
     * is not an Activity, is reported as code -6 when a callback is set.
     */
    private void initCamera() throws IOException {

        getSurfaceHolder();
        try {
            if (!bPreviewing) {
                if (mCamera != null) {
                    mCamera.release();
                }
                // A camera id can be held only once, so any earlier instance is released before
                // opening.
                mCamera = Camera.open(cameraStyle);
            }
            if (mCamera != null && !bPreviewing) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                // The picture and preview sizes both come from PIXEL_WIDTH and PIXEL_HEIGHT. If
                // the camera rejects the size, setParameters throws and the failure is reported as
                // -6 below.
                if (PIXEL_WIDTH > 0 && PIXEL_HEIGHT > 0) {
                    parameters.setPictureSize(PIXEL_WIDTH, PIXEL_HEIGHT);
                    parameters.setPreviewSize(PIXEL_WIDTH, PIXEL_HEIGHT);
                }
                parameters.setJpegQuality(97);
                // 50 Hz antibanding is set only when the camera lists it; otherwise the camera
                // default stays.
                List<String> modes = parameters.getSupportedAntibanding();
                if (modes != null) {
                    for (int i = 0; i < modes.size(); i++) {
                        if (modes.get(i).equals(Camera.Parameters.ANTIBANDING_50HZ)) {
                            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
                        }
                    }
                }
                List<String> mWhiteBalances = parameters.getSupportedWhiteBalance();
                if (mWhiteBalances != null) {
                    if (mWhiteBalances.size() > 0) {
                        for (int i = 0; i < mWhiteBalances.size(); i++) {
                            if (mWhiteBalances.get(i).equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            }

                        }
                    }
                }
                // Records the current compensation as the baseline; writing it back leaves
                // exposure where it was.
                defaultExposure = parameters.getExposureCompensation();
                parameters.setExposureCompensation(defaultExposure);


                mCamera.setParameters(parameters);

                // The cast needs mContext to be an Activity; otherwise the ClassCastException is
                // caught below.
                setCameraPreviewOrientation((Activity) mContext, cameraStyle, mCamera);
                Log.i("camera", "initCamera: " + mSurfaceHolder);

                // This pause adds 80 ms to every camera open on the calling thread.
                Thread.sleep(80);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                // From here on each preview frame is delivered to onPreviewFrame.
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                bPreviewing = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (mRegisterCallback != null) {
                mRegisterCallback.registerCallback(-6,0,"打开前置摄像头失败,请重新打开后再试");
            }
        }
    }

    private void setCameraPreviewOrientation(Activity activity, int cameraId, Camera camera) {
        //获取当前摄像头的方位（前、后）
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Sensor orientation and facing come from the same camera id that was opened.
        Camera.getCameraInfo(cameraId, info);
        //拿到窗口的方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        //计算预览图像的旋转角度
        int result = 0;
        // Front previews are mirrored, so the summed angle is inverted. Example: sensor 270 at
        // ROTATION_90 gives (270+90)%360 = 0, then (360-0)%360 = 0; a back sensor of 90 at
        // ROTATION_0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { //前置
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {  //后置
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        // Keeps the raw sensor orientation, so frame rotation in onPreviewFrame does not depend on
        // how the display is turned.
        mRotation = info.orientation;
    }

    /**
     * Clears isFirst so later surfaceChanged calls restart the camera. With no camera it runs
     * initCamera; if that fails and leaves mCamera null, the NullPointerException from
     * startPreview is caught by the RuntimeException clause. With a camera it reapplies the size
     * and restarts the preview on the same holder.
     */
    public void RestartCamera() {
        isFirst = false;
        if (mCamera == null) {
            try {
                initCamera();
                mCamera.startPreview();
                bPreviewing = true;
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (RuntimeException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (PIXEL_WIDTH != 0 && PIXEL_HEIGHT != 0) {
                    parameters.setPreviewSize(PIXEL_WIDTH, PIXEL_HEIGHT);
                    parameters.setPictureSize(PIXEL_WIDTH, PIXEL_HEIGHT);
                }
                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                bPreviewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing happens here; the camera is opened by onStartPreview.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // 第一次加载，回调
    }

    /**
     * isFirst starts true and onStartPreview sets it true, so this restarts the camera only after
     * RestartCamera has been called directly.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        if (isFirst != true) {
            RestartCamera();
        }
    }

    /**
     * 摧毁Surface 清楚各种参数
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the camera is released here; the process keeps running.
        try {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            // Cleared even when no camera was open, so the next initCamera opens a fresh one.
            // Unlike releaseCamera, the holder callback stays registered.
            bPreviewing = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private boolean isFirst = true;
    //比对线程数量
    public int mCountThread;
    public boolean isVertivcalOk;
    public boolean isStartLiving = false;
    /**
     * Instruction code checked by jiance; only 5 and 8 trigger a check, and any other value leaves
     * its result at -1.
     */
    public int livingOrder = -1;
    public boolean motioned = false;
    public boolean isLightOk = false;


    public boolean isFrontFaceOK = false;
    /**
     * 0 while the first stage (code 6 for mouth, 7 for eye) has not passed; 1 once it has, after
     * which livingOrder itself is checked.
     */
    public int nMouthState = 0;
    public int nEyeState = 0;
    public int mFailCount;
    public boolean mIsHaveFace = true;
    /**
     * Face frame in screen pixels as left, top, right, bottom, set by initRect.
     */
    private int[] mRect = new int[4];
    /**
     * mRect scaled into frame pixels; rewritten every frame and passed to the detector as its
     * search area.
     */
    private int[] scaledRect = new int[4];
    public boolean isFirstFlag = true;
    private int[] mFeatureLength = new int[1];

    public void initRect(int left, int top, int right, int bottom) {
        mRect[0] = left;
        mRect[1] = top;
        mRect[2] = right;
        mRect[3] = bottom;
    }

    public void initWH(int width, int height) {
        mScreenW = width;
        mScreenH = height;
    }

    /**
     * Good frames counted before the workers start; reset when detection fails, but not when focus
     * or brightness fails.
     */
    private int locatSuccCount = 0;
    /**
     * Set on the first frame that passes every check; after that, detection failures can end the
     * session as the subject having left.
     */
    private boolean leaveDetectFlag = false;
    /**
     * Time in ms of the last frame that passed every check.
     */
    private long locatFailflag = 0;
    private boolean isDistanceHint = false;
    /**
     * Reference area in square pixels; the distance check uses 75% of it, which is 30000.
     */
    private int area = 40000;


    /**
     * Processes each preview frame in stages: rotate or copy, detect inside the scaled face frame,
     * require the centred square, reject two faces, then check focus and brightness, and finally
     * count, push and check distance. Any early exit leaves the stack untouched for that frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int[] faceCount = new int[1];//人脸数量
        // faceBox is sized from this starting count of 2; after detection faceCount[0] is compared
        // with 2 to reject frames with two faces.
        faceCount[0] = 2;
        int[] faceBox = new int[faceCount[0] * 114 * 2];//人脸box

        width = PIXEL_WIDTH;
        height = PIXEL_HEIGHT;
        rotateData = new byte[data.length];
        // A nonzero sensor orientation produces a frame PIXEL_HEIGHT wide and PIXEL_WIDTH tall,
        // hence the swap.
        if (mRotation != 0) {
            width = PIXEL_HEIGHT;
            height = PIXEL_WIDTH;
            //数据旋转
            if (rotateData != null) {
                YuvDataUtil.rotateYuvData(rotateData, data, PIXEL_WIDTH, PIXEL_HEIGHT, 1);
            }
        } else {
            width = PIXEL_WIDTH;
            height = PIXEL_HEIGHT;
            if (rotateData != null) {
                System.arraycopy(data,0,rotateData,0,data.length);
            }
        }

        // ratioW scales top and bottom, ratioH scales left and right. For a 480x640 frame on a
        // 1080x1920 screen, ratioW = 640/1920 = 0.333 and ratioH = 480/1080 = 0.444. initWH must
        // run before the first frame, because a zero screen size makes the ratio infinite.
        float ratioW = (float) height / (float) mScreenH;
        // Each ratio maps a screen coordinate onto the frame before the detector sees it.
        float ratioH = (float) width / (float) mScreenW;
        int left = (int) (ratioH * mRect[0]);
        int top = (int) (ratioW * mRect[1]);
        int right = (int) (ratioH * mRect[2]);
        int bottom = (int) (ratioW * mRect[3]);
        /**
         * 一、人脸框不在预览界面中间
         * 1.弹出人脸未置于人脸框内
         * 2.人脸离开后重新检测
         * 二、置于预览界面中间
         * 1.人脸别太偏左或者偏右
         * 2.人脸不能太靠上或者太靠下
         */
        scaledRect[0] = left;
        scaledRect[1] = top;
        scaledRect[2] = right;
        scaledRect[3] = bottom;
        int[] result = new int[1];
        result[0] = -1;
        // Zero means a face was found in scaledRect; faceBox then holds top, bottom, left and
        // right in its first four entries.
        int rect = FacePoseCoreHelper.HwDetectMultiFaceAndEyeExByRect(rotateData, width, height, scaledRect, faceBox, faceCount);
        if (rect != 0) {
            mRegisterCallback.registerCallback(-8, 0, "请将人脸置于人脸框内！");
            locatSuccCount = 0;
            // Before any good frame, a failure only prompts. After one, a failure 1100 ms or more
            // after the last good frame stops pushing, empties the stack and reports code 2.
            // isPushData stays false until something sets it true again.
            if (!leaveDetectFlag) {

            } else {
                long leave = System.currentTimeMillis() - locatFailflag;
                if (leave >= 1100) {
                    isPushData = false;
                    mGrayDataStack.clear();
                    mRegisterCallback.registerCallback(2, 0, "原因：被检测人离开！");
                }
            }
        } else {
            // A 350-pixel square centred in the frame; for a 480x640 frame it spans top 145 to
            // bottom 495 and left 65 to right 415.
            int t = (height - 350) / 2;
            int b = t + 350;
            int l = (width - 350) / 2;
            int r = l + 350;

            int top2 = faceBox[0];
            int bottom2 = faceBox[1];
            int left2 = faceBox[2];
            int right2 = faceBox[3];
            if ((top2 >= t) && (bottom2 <= b) && (left2 >= l) && (right2 <= r)) {
                // Frames showing two faces are reported with code 2 and go no further.
                if (faceCount[0] == 2) {
                   mRegisterCallback.registerCallback(2,0,"原因：检测到两个人脸");
                } else {

                    //质量
                    int[] quality = new int[5];
                    float[] temperatures = new float[3];
                    FacePoseCoreHelper.HwJudgeFaceQuality(rotateData, width, height, faceBox, quality, temperatures);

                    long HWJudgeFaceScoreStartTime = System.currentTimeMillis();
                    // The first width*height bytes of an NV21 frame are its luma plane, which is
                    // all this copy holds.
                    byte[] data1Gray = new byte[width * height];
                    System.arraycopy(rotateData, 0, data1Gray, 0, data1Gray.length);
                    float[] score1 = new float[1];
                    float[] focus = new float[1];

                    FacePoseCoreHelper.HWJudgeFaceScore(data1Gray, height, width, faceBox, score1, focus);
                    float responseT = 0;
                    // Frames with focus of 0.025 or less are dropped without a prompt. A score of
                    // 0.35 or less brightens, 0.6 or more darkens, and only a score between, such
                    // as 0.5, goes on.
                    if (focus[0] > 0.025) {

                        responseT = score1[0];
                        if (responseT <= 0.35) {//暗
                            setExposureIndex(1);
                        } else if (responseT >= 0.6) {//亮
                            setExposureIndex(-1);
                        } else {

                            locatFailflag = System.currentTimeMillis();
                            leaveDetectFlag = true;

                            // The first three passing frames are only counted. The third sets
                            // isStartThread and isDistanceHint, then returns before any frame is
                            // pushed.
                            if (!isStartThread) {
                                locatSuccCount++;
                                if (locatSuccCount >= 3) {
                                    locatSuccCount = 0;
                                    isStartThread = true;
                                    isDistanceHint = true;
                                }
                                return;
                            } else {
                                if (isStartThread && isPushData) {
                                    // Stack extends Vector, so remove(0) drops the bottom entry,
                                    // which is the oldest push, while pop takes the newest; the
                                    // stack holds at most 15 frames.
                                    if (this.mGrayDataStack.size() >= 15) {
                                        mGrayDataStack.remove(0);
                                    }
                                    this.mGrayDataStack.push(new FaceLocation(rotateData, faceBox, width, height));
                                    // Both workers start together, once, when the first frame is
                                    // pushed.
                                    if (mCountThread < 1) {
                                        if (!mGrayDataStack.isEmpty()) {
                                            new LivingThread().start();
                                            new LivingThread2().start();
                                            mCountThread++;
                                        }
                                    }
                                }
                            }

                            // Runs on frames after the workers started. A 200x200 box (40000)
                            // exceeds 30000 and prompts to move back; a 160x160 box (25600) clears
                            // the hint and sets isInteractFlag, which lets LivingThread call
                            // jiance. The early return comes after this frame was already pushed.
                            if (isDistanceHint) {
                                int distnace = (faceBox[1] - faceBox[0]) * (faceBox[3] - faceBox[2]);
                                if (isStartThread) {
                                    if (distnace > (int) (area * 0.75)) {
                                        mRegisterCallback.registerCallback(-8, 0, "请稍微离远一点！");
                                        return;
                                    } else {
                                        isDistanceHint = false;
                                        mRegisterCallback.registerCallback(-8, 0,  "即将开始检测，请保持...");
                                        isInteractFlag = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                mRegisterCallback.registerCallback(-8, 0, "请将人脸置于人脸框内！");
            }
        }
    }

    /**
     * Volatile because onPreviewFrame sets it and the LivingThread loop reads it; a passing
     * instruction check clears it.
     */
    public volatile boolean isInteractFlag = false;
    /**
     * Starts true, so the frontal check in jiance runs only after something sets it false.
     */
    private boolean isFrontFace = true;
    public boolean interactSucc = false;

    /**
     * Takes the newest frame under lock and runs the instruction checks outside it, so the native
     * calls do not block the other worker. Both workers pop from one stack, so each frame goes to
     * only one of them. On an empty stack it sleeps 10 ms.
     */
    private void jiance(byte[] handle) {
        FaceLocation faceLocation;
        byte[] data;
        int[] rect2;
        int width;
        int height;
        synchronized (lock) {

            if (!mGrayDataStack.isEmpty()) {
                faceLocation = (FaceLocation) this.mGrayDataStack.pop();
            } else {
                SystemClock.sleep(10);
                return;
            }
            data = faceLocation.data;
            rect2 = faceLocation.faceData;

            width = faceLocation.width;
            height = faceLocation.height;

        }
        int[] results = new int[1];
        results[0] = 1;
        if (data != null) {
            int[] verifyResult = new int[1];
            if (!isFrontFace) {
                // Instruction 0 must pass before any other check runs; a failure prompts and drops
                // the frame.
                if (FacePoseCoreHelper.HwVerifyFaceInstruction(data, width, height, rect2, 0, verifyResult) != 1) {
                    mRegisterCallback.registerCallback(-8,0, "请正视摄像头！");
                    return;
                } else {
                    isFrontFace = true;
                }
            }
            if(mFirstLivingFlag){
                mFirstLivingFlag = false;
                mRegisterCallback.registerCallback(0,0,"开始活体判断");
            }
            int result = -1;
            // For livingOrder 5, code 6 is checked until it returns 1, and a result of 0 ends the
            // call early. After that, code 5 itself is checked, and passing it clears
            // isInteractFlag.
            if (livingOrder == 5) {
                if (nMouthState == 0) {
                    result = FacePoseCoreHelper.HwVerifyFaceInstruction(data, width, height, rect2, 6, verifyResult);
                    if (result == 1) {
                        nMouthState = 1;
                    } else if (result == 0) {
                        return;
                    }
                } else {
                    result = FacePoseCoreHelper.HwVerifyFaceInstruction(data, width, height, rect2, livingOrder, verifyResult);
                    if (result == 1) {
                        interactSucc = true;
                        isInteractFlag = false;
                        mRegisterCallback.registerCallback(0,0,"继续活体判断");
                    }
                }
            }
            // Same two stages with codes 7 and 8, except that a first-stage result of 0 does not
            // return early.
            if (livingOrder == 8) {
                if (nEyeState == 0) {
                    result = FacePoseCoreHelper.HwVerifyFaceInstruction(data, width, height, rect2, 7, verifyResult);
                    if (result == 1) {
                        nEyeState = 1;
                    }
                } else {
                    result = FacePoseCoreHelper.HwVerifyFaceInstruction(data, width, height, rect2, livingOrder, verifyResult);
                    if (result == 1) {
                        interactSucc = true;
                        isInteractFlag = false;
                        mRegisterCallback.registerCallback(0,0,"继续活体判断");
                    }
                }
            }
            // A pass in either stage saves the frame, and each save overwrites face.jpeg in
            // filePath.
            if (result == 1) {
                //截图保存

                saveImgFromData(data, width, height, filePath, "face");
            }
        }
    }

    private String date;
    private String filePath;


    /**
     * Four-byte engine handles released in onReleaseSDK; static, so shared by all instances.
     */
    public static byte[] mPHandle = new byte[4];
    public static byte[] mPHandle1 = new byte[4];
    public static byte[] mPHandle2 = new byte[4];
    /**
     * Static and shared by all instances. Stack methods are synchronized one call at a time, and
     * the workers also hold lock so that the isEmpty check and the pop happen together.
     */
    public static Stack mGrayDataStack = new Stack();
    /**
     * Single slot holding 0 or a FRAME_DETECT value; jiance2 writes it only while it is 0, so the
     * first verdict stands until initData.
     */
    public static int[] frameDetectResult = new int[1];
    /**
     * jiance2 sends progress callbacks only while this is true; initData sets it false.
     */
    public static boolean faceInteractResult = false;
    private int livingSuccCount = 0;
    private int livingFailCount = 0;
    private int livingDetectCount = 0;
    public boolean mFirstLivingFlag = true;
    /**
     * Gates pushing in onPreviewFrame; cleared when the subject leaves.
     */
    public boolean isPushData = true;
    /**
     * False until three good frames arrive; from then on frames are pushed instead of counted.
     */
    private boolean isStartThread = false;


    //同步
    class Lock {
        /**
         * Plain object used only as the monitor for popping the stack.
         */
        Lock() {
            super();
        }
    }

    private Lock lock = new Lock();

    /**
     * Runs the instruction checks on stacked frames.
     */
    class LivingThread extends Thread {
        public void run() {
            // While isInteractFlag is false, this loop retries at once without sleeping. Both flags are
            // volatile, so the loop sees the writes the other threads make.
            while (mIsXunHuan) {
                if (isInteractFlag) {
                    jiance(mPHandle2);
                }
            }
        }
    }

    /**
     * Both worker loops run while this is true; setting it false ends each after its current pass.
     */
    public volatile boolean mIsXunHuan = true;

    /**
     * Runs the silent liveness check continuously; on an empty stack jiance2 sleeps 100 ms, which
     * slows the idle loop.
     */
    class LivingThread2 extends Thread {

        public void run() {
            while (mIsXunHuan) {
                jiance2(mPHandle);
            }
        }
    }


    /**
     * Pops the newest frame, converts it to RGB and luma buffers, and votes on the native liveness
     * flags.
     */
    private void jiance2(byte[] handle) {
        FaceLocation faceLocation;
        byte[] data;
        int[] rect2;
        int width;
        int height;

        synchronized (lock) {

            if (!mGrayDataStack.isEmpty()) {
                faceLocation = (FaceLocation) this.mGrayDataStack.pop();
            } else {
                SystemClock.sleep(100);
                return;
            }
            data = faceLocation.data;
            rect2 = faceLocation.faceData;
            width = faceLocation.width;
            height = faceLocation.height;
        }
        int[] results = new int[1];
        results[0] = 1;

        if (data != null) {
            byte[] grayData = new byte[width * height];
            System.arraycopy(data, 0, grayData, 0, grayData.length);

            byte[] rgbData = new byte[width * height * 3];
            // RGB needs three bytes per pixel, hence width*height*3.
            FacePoseCoreHelper.NV21ToRGB(width, height, data, rgbData);

            int[] rgbResult = new int[1];
            int[] grayResult = new int[1];
            int[] sharpResult = new int[1];

            // A return of 0 means the check ran and the three flags are valid; any other return
            // skips the vote but still counts the frame.
            int living = FacePoseCoreHelper.JudgeLivenessint(rgbData, 0, width, height, grayData, rect2,
                    rgbResult, grayResult, sharpResult);
            if (living == 0) {
                // Two consecutive all-ones results give SUCCESS, two consecutive zero rgb-and-gray
                // results give FAILED, and any mix resets both runs. Example: (1,1,1), then
                // (0,0,1), then (1,1,1) leaves one success and no verdict.
                if (rgbResult[0] == 1 && grayResult[0] == 1 && sharpResult[0] == 1) {
                    //真实分数值
                    livingSuccCount++;
                    livingFailCount = 0;
                    if (livingSuccCount >= 2) {
                        if (frameDetectResult[0] == 0) {
                            frameDetectResult[0] = FRAME_DETECT_SUCCESS;
                        }
                    }
                } else if (rgbResult[0] == 0 && grayResult[0] == 0) {
                    //虚假分数值
                    livingFailCount++;
                    livingSuccCount = 0;
                    if (livingFailCount >= 2) {
                        if (frameDetectResult[0] == 0) {
                            frameDetectResult[0] = FRAME_DETECT_FAILED;
                        }
                    }
                } else {
                    livingSuccCount = 0;
                    livingFailCount = 0;
                }
            }
            // Counts every popped frame, whether or not the check ran.
            livingDetectCount++;

            int lastLevel = 0;
            if (faceInteractResult) {
                lastLevel = 1;
            }
            // With a verdict it reports progress and resets the count. Without one, the 15th frame
            // reports code 2 and resets; earlier frames report code 0.
            if (lastLevel == 1) {
                if (frameDetectResult[0] != 0) {
                    mRegisterCallback.registerCallback(0, 0, "继续活体判断");
                    livingDetectCount = 0;
                } else {
                    if (livingDetectCount >= 15) {
                        livingDetectCount = 0;
                        mRegisterCallback.registerCallback(2, 0, "原因：静默活体15帧未果");
                    } else {
                        int healthy = 0;
                        mRegisterCallback.registerCallback(healthy, 0, "继续活体判断");
                    }
                }
            }
        }
    }

    /**
     * Compresses the whole frame to a quality-80 JPEG in memory, creates the directory if needed,
     * and writes saveFileName.jpeg, replacing any earlier file. Errors are printed, not thrown.
     */
    public void saveImgFromData(byte[] imgData, int mWidth, int mHight, String srcFilePath, String
            saveFileName) {
        ByteArrayOutputStream jpgStream = new ByteArrayOutputStream();
        YuvImage yuvImg = new YuvImage(imgData, 17, mWidth, mHight, null);
        yuvImg.compressToJpeg(new Rect(0, 0, mWidth, mHight), 80, jpgStream);
        byte[] jData = jpgStream.toByteArray();
        try {
            jpgStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            File fileDir = new File(srcFilePath);
            // If mkdirs fails, opening the file throws FileNotFoundException, which is caught
            // below.
            if (!fileDir.exists()) {
                //如果目标目录不存在，则创建
                fileDir.mkdirs();
            }
            File saveFile = new File(fileDir, saveFileName + ".jpeg");
            FileOutputStream fStreamPic = new FileOutputStream(saveFile);
            try {
                fStreamPic.write(jData);
            } finally {
                // Closes the stream even when the write fails.
                fStreamPic.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives code -8 for prompts, -6 for camera failure, 0 for progress and 2 for ending reasons
     * such as the subject leaving, two faces or 15 frames without a verdict.
     */
    private IRegisterCallback mRegisterCallback;

    public void onRegisterResultCallback(IRegisterCallback callback) {
        this.mRegisterCallback = callback;
    }


    public interface IRegisterCallback {
        /**
         * healthy carries the code and retval the message; every call in this view passes 0 for
         * position.
         */
        void registerCallback(int healthy, int position, String retval);
    }
}
