/*
 * Runs face enrolment, face login and the face login switch through their screens, with native
 * graphics under Robolectric. A YuvImage shadow encodes frames to JPEG through jpeg, and frame
 * draws the NV21 test pictures. scan hands one picture to the camera's registered preview callback
 * again and again until a condition holds. next follows each started activity and builds it, alert
 * reads the latest dialog, and face and enrolled read and seed the account's face map on the
 * server. Before each test two cameras are registered, and after each test the timer property that
 * scan sets is cleared.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.hw.views.HWFaceDetectShowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Accounts;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.FaceEnterSuccessActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatCameraActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatLoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatRidingActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceLoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginFaceIdentificatActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreNewActivity;
import www.joycard.org.gongjioaqrcodebus.activity.XieYiWebViewActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face enrolment, face login and the face switches. The camera is Robolectric's: the test shows it preview frames
 * through the preview callback the app registers; the face engine is the stand-in in stubs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceJobsTest.ShadowYuvImage.class)
public class FaceJobsTest extends AppTest {

    /** The platform's native YUV-to-JPEG encoder, which Robolectric lacks: the NV21 frame to RGB, compressed by Bitmap. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        /**
         * Robolectric injects the YuvImage being shadowed here, so the encoder can read its bytes
         * and size.
         */
        @RealObject
        YuvImage image;

        /**
         * The rectangle is ignored: the whole frame is always encoded.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            return jpeg(image.getYuvData(), image.getWidth(), image.getHeight(), quality, stream);
        }
    }

    /**
     * NV21 is width*height luma bytes, followed by one interleaved V,U pair for each 2x2 block of
     * pixels. Each pixel is turned to ARGB with its block's chroma, and the bitmap is compressed
     * at the given quality.
     */
    static boolean jpeg(byte[] nv21, int width, int height, int quality, OutputStream stream) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int y = nv21[i] & 0xFF;
            // The chroma plane starts after the luma; each chroma row serves two pixel rows and is
            // width bytes long, and the column rounded down to even picks the pair. For width 640,
            // i = 1283 (row 2, column 3) gives 307200 + 1*640 + 2 = 307842.
            int uv = width * height + (i / width / 2) * width + (i % width & ~1);
            // V comes before U in NV21; subtracting 128 centres both at zero.
            int v = (nv21[uv] & 0xFF) - 128;
            int u = (nv21[uv + 1] & 0xFF) - 128;
            // With both chroma values at zero, all three channels equal the luma, so frame's 128
            // chroma gives grey pixels.
            argb[i] = 0xFF000000 | rgb(y + 1.402f * v) << 16 | rgb(y - 0.344f * u - 0.714f * v) << 8 | rgb(y + 1.772f * u);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Rounds, then clamps to 0..255: 300.4 gives 255 and -3 gives 0.
     */
    private static int rgb(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * An NV21 frame: rings two pixels wide of two lumas round the centre (a face, the same picture whichever way the
     * frame is turned), flat grey when both lumas are one (no face).
     */
    static byte[] frame(int width, int height, int inner, int outer) {
        // 1.5 bytes per pixel: 640*480*3/2 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // The distance from the centre is truncated, then integer-halved, so each ring is two
            // pixels wide. A pixel 5.3 from the centre gives 5/2 = 2, an even ring, so it gets
            // inner. The value is also computed for chroma bytes but is not used there.
            int ring = (int) Math.hypot(i % width - (width - 1) / 2.0, i / width - (height - 1) / 2.0) / 2;
            // Every chroma byte is 128, neutral. The byte cast stores 192 as -64, and the & 0xFF
            // in jpeg turns it back to 192.
            nv21[i] = (byte) (i >= width * height ? 128 : ring % 2 == 0 ? inner : outer);
        }
        return nv21;
    }

    /**
     * The face picture used for enrolment and matching: lumas 64 and 192 at 640x480.
     */
    static final byte[] FACE = frame(640, 480, 64, 192);

    /** The back camera (id 0) and the front one (id 1, the one the app opens; its sensor is turned, so the app turns each frame). */
    @Before
    public void cameras() {
        // Id 0 is facing 0 (CAMERA_FACING_BACK) and id 1 is facing 1 (CAMERA_FACING_FRONT), with
        // sensor orientations 90 and 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void realTimers() {
        // scan sets this property, so it is cleared here to keep it from carrying into later
        // tests.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /**
     * Waits for the screen's camera to preview, then shows it the frame until the condition holds. The liveness
     * threads' SystemClock.sleep moves Robolectric's clock on fast, so the screen's 10 s action timers run on the
     * shadow timer that never fires: the user acts in time.
     */
    static void scan(Activity screen, byte[] frame, BooleanSupplier done) {
        System.setProperty("robolectric.useRealCountDownTimer", "false");
        HWFaceDetectShowView view = screen.findViewById(R.id.surface_view);
        // Frames are only handed over once the view has started its preview.
        waitUntil(() -> view.bPreviewing);
        // mCamera is private, so it is read by reflection to reach the camera's shadow.
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        // The frame is handed to the camera again on every poll until done holds, so detection
        // that needs several frames, or skips some while busy, still ends.
        waitUntil(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return done.getAsBoolean();
        });
    }

    /** Scans once while the picture can't be kept (a file where its folder goes): the screen says so and scans again. */
    static void scanUnsaved(Activity camera) throws IOException {
        // The parent is made so that createNewFile can succeed, and its true result shows no
        // folder was there already. The file is deleted afterwards so the next scan can save.
        File folder = new File(Environment.getExternalStorageDirectory(), "eltQrCodeBus");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        scan(camera, FACE, () -> "人脸检测失败，请重试".equals(alert()));
        assertTrue(folder.delete());
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Polls with peek, then consumes the intent with getNextStartedActivity so that a later
        // call sees only newer starts.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The target is built with the same intent, so the extras the app passed reach it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The message of the latest alert, "" when none is shown. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that has been dismissed counts as none.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    Map<String, Object> face(String phone) {
        // enrolled writes into this map to set up the server's face record.
        return Accounts.map(server.accounts.byPhone(phone), "face");
    }

    /** The picture an enrolment of FACE uploads: the JPEG of the frame as the app turns it. */
    static byte[] picture() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The front camera's 270 orientation makes the app turn each 640x480 frame into 480x640.
        // The rings are symmetric, so a fresh 480x640 drawing equals the turned frame. The exact
        // byte comparison after enrolment holds only if the app also encodes at quality 80.
        jpeg(frame(480, 640, 64, 192), 480, 640, 80, image);
        return image.toByteArray();
    }

    /** The server's state after an enrolment of FACE, with face login on ("1") or off ("0"). */
    void enrolled(String phone, String faceType) {
        face(phone).put("image", picture());
        face(phone).put("faceType", faceType);
    }

    @Test
    public void enrolAFaceFromTheMoreMenu() throws IOException {
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_home_more).performClick();
        MoreNewActivity more = next(main, MoreNewActivity.class);
        more.findViewById(R.id.rl_face).performClick();
        FaceIdentificatActivity agreement = next(more, FaceIdentificatActivity.class);
        agreement.findViewById(R.id.iv_agree_faceprotcol).performClick();
        agreement.findViewById(R.id.tv_face_indefiticat).performClick();
        FaceIdentificatCameraActivity camera = next(agreement, FaceIdentificatCameraActivity.class);
        // The first scan cannot save, shows its alert and starts scanning again; only the second
        // scan completes the enrolment.
        scanUnsaved(camera);
        scan(camera, FACE, () -> "人脸认证成功".equals(alert()));

        assertEquals("人脸认证成功", alert());
        // The uploaded image must equal picture() byte for byte.
        assertArrayEquals(picture(), (byte[]) face(PHONE).get("image"));
        assertEquals("1", face(PHONE).get("faceType"));
        // Confirming the success alert must open the success screen and finish the camera screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FaceEnterSuccessActivity done = next(camera, FaceEnterSuccessActivity.class);
        assertTrue(camera.isFinishing());
        assertTrue(screenText(done.getWindow().getDecorView()).contains("人脸信息录入成功"));
    }

    @Test
    public void logInWithTheFaceFromTheLoginScreen() throws IOException {
        // No logIn here: the app starts logged out, and only the server holds the enrolled face.
        enrolled(PHONE, "1");
        MainActivity main = StartJobTest.startApp();
        // With no session, this home entry leads to the login screen.
        main.findViewById(R.id.ll_about_elt).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.tv_button_facelogin).performClick();
        FaceLoginActivity faceLogin = next(login, FaceLoginActivity.class);
        ((EditText) faceLogin.findViewById(R.id.et_input_user)).setText(PHONE);
        // The camera permission is granted before the click; without it face login stops with a
        // toast, as the refusal test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        faceLogin.findViewById(R.id.tv_button_facelogin).performClick();
        LoginFaceIdentificatActivity camera = next(faceLogin, LoginFaceIdentificatActivity.class);
        SharedPreferences userData = camera.getSharedPreferences("USER_DATA", 0);
        scanUnsaved(camera);
        // The scan is done once a session has been stored.
        scan(camera, FACE, () -> !userData.getString("user_session", "").isEmpty());

        waitUntil(camera::isFinishing);
        Accounts.User user = server.accounts.byPhone(PHONE);
        assertEquals(PHONE, userData.getString("user_phone", ""));
        assertEquals(user.session, userData.getString("user_session", ""));
        // The balance is kept as a two-decimal string, formatted here in the default locale as the
        // comparison needs.
        assertEquals(String.format("%.2f", user.amount), userData.getString("user_balance", ""));
        assertEquals(user.key, camera.getSharedPreferences("EncryptString", 0).getString("encrypt", ""));
        // The phone-entry and password screens behind it must finish too.
        assertTrue(faceLogin.isFinishing() && login.isFinishing());
    }

    @Test
    public void rideWithTheFaceAndSwitchFaceLogin() {
        logIn(PHONE, PASSWORD);
        enrolled(PHONE, "1");
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_home_more).performClick();
        MoreNewActivity more = next(main, MoreNewActivity.class);
        more.findViewById(R.id.rl_face).performClick();
        FaceIdentificatRidingActivity riding = next(more, FaceIdentificatRidingActivity.class);
        riding.findViewById(R.id.tv_face_rideguide).performClick();
        // The riding guide opens the web view with type 9.
        assertEquals(9, next(riding, XieYiWebViewActivity.class).getIntent().getIntExtra("type", 0));

        // The screen after an enrolment: its face login entry opens the switch in the state the server keeps.
        FaceEnterSuccessActivity entered = Robolectric.buildActivity(FaceEnterSuccessActivity.class).setup().get();
        // Each round starts from the state the server holds: round one finds "1" and switches off,
        // which leaves "0" for round two to switch on.
        for (String state : new String[]{"1", "0"}) {
            entered.findViewById(R.id.tv_face_login).performClick();
            FaceIdentificatLoginActivity switcher = next(entered, FaceIdentificatLoginActivity.class);
            TextView button = switcher.findViewById(R.id.tv_facelogin_openornot);
            assertEquals("1".equals(state) ? "关闭刷脸登录" : "打开刷脸登录", button.getText().toString());
            button.performClick();
            // Only switching off asks for confirmation; switching on goes straight to the request.
            if ("1".equals(state)) {
                assertEquals("关闭刷脸登录，将无法使用刷脸登录，是否继续关闭刷脸认证？", alert());
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // The result alert comes after the request returns, so it is polled for.
            waitUntil(() -> alert().startsWith("你的账户"));
            assertEquals("1".equals(state) ? "你的账户关闭了人脸登录" : "你的账户打开了人脸登录", alert());
            assertEquals("1".equals(state) ? "0" : "1", face(PHONE).get("faceType"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void enrolmentNeedsTheAgreementAndAFace() {
        logIn(PHONE, PASSWORD);
        FaceIdentificatActivity agreement = Robolectric.buildActivity(FaceIdentificatActivity.class).setup().get();
        agreement.findViewById(R.id.tv_face_indefiticat).performClick();
        assertEquals("请阅读并同意《人脸识别认证用户使用协议》", ShadowToast.getTextOfLatestToast());
        // Two clicks tick the agreement and untick it, so the next attempt must still be refused;
        // the toast reset makes the check see a new toast.
        agreement.findViewById(R.id.iv_agree_faceprotcol).performClick();
        agreement.findViewById(R.id.iv_agree_faceprotcol).performClick();
        ShadowToast.reset();
        agreement.findViewById(R.id.tv_face_indefiticat).performClick();
        assertEquals("请阅读并同意《人脸识别认证用户使用协议》", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(agreement).getNextStartedActivity());

        agreement.findViewById(R.id.iv_agree_faceprotcol).performClick();
        agreement.findViewById(R.id.tv_face_indefiticat).performClick();
        FaceIdentificatCameraActivity camera = next(agreement, FaceIdentificatCameraActivity.class);
        TextView tip = camera.findViewById(R.id.tv_show_progress_tip);
        // A flat grey frame (both lumas 128) has no face. The tip must ask for one, nothing may be
        // uploaded, and the preview must keep running.
        scan(camera, frame(640, 480, 128, 128), () -> "请将人脸置于人脸框内！".equals(tip.getText().toString()));
        assertFalse(face(PHONE).containsKey("image"));
        assertTrue(((HWFaceDetectShowView) camera.findViewById(R.id.surface_view)).bPreviewing);
    }

    @Test
    public void faceLoginRefusesABadPhoneAMissingOrSwitchedOffFaceAndAnotherFace() {
        FaceLoginActivity faceLogin = Robolectric.buildActivity(FaceLoginActivity.class).setup().get();
        EditText phone = faceLogin.findViewById(R.id.et_input_user);
        // Each row is the phone typed, where the message shows (toast or alert) and its text: a
        // 10-digit number, an unregistered number, no face record, face login off, and face login
        // on but no camera permission.
        String[][] cases = {
                {"1380000000", "toast", "请输入正确的手机号码"},
                {"13900000009", "toast", "该手机号尚未注册"},
                {PHONE, "alert", "你的账户还未录入人脸"},
                {PHONE, "alert", "你的账户人脸功能关闭了"},
                {PHONE, "toast", "请到应用设置中打开相机权限"},
        };
        for (int i = 0; i < cases.length; i++) {
            // The server's face record changes before rows 3 and 4, so each row meets the next
            // refusal.
            if (i == 3) {
                enrolled(PHONE, "0");
            } else if (i == 4) {
                face(PHONE).put("faceType", "1");
            }
            // Both are reset so that a message from the row before cannot satisfy the wait.
            ShadowToast.reset();
            ShadowAlertDialog.reset();
            phone.setText(cases[i][0]);
            faceLogin.findViewById(R.id.tv_button_facelogin).performClick();
            String expected = cases[i][2];
            waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()) || expected.equals(alert()));
            assertEquals(expected, "toast".equals(cases[i][1]) ? ShadowToast.getTextOfLatestToast() : alert());
            // No refusal may open the camera screen.
            assertNull(shadowOf(faceLogin).getNextStartedActivity());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        faceLogin.findViewById(R.id.tv_button_facelogin).performClick();
        LoginFaceIdentificatActivity camera = next(faceLogin, LoginFaceIdentificatActivity.class);
        // Swapping the lumas draws a different face. Matching must fail with an alert, and no
        // session may be stored.
        scan(camera, frame(640, 480, 192, 64), () -> !alert().isEmpty());
        assertEquals("未匹配到人脸信息，请账号密码登录", alert());
        assertEquals("", camera.getSharedPreferences("USER_DATA", 0).getString("user_session", ""));
    }
}
