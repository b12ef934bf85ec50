package www.joycard.org.gongjioaqrcodebus;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend stand-in on the address the app's Urls point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        pauseBeforeTap();
        server = BackendServer.start(BackendServer.PORT, new File("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where the server's answers are delivered, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the next tap through CommonUtil.isFastClick and ButterKnife's click debouncing (whose
     * re-enabling post is lost when a test ends before it runs), as a user's pause of a second would.
     */
    public static void pauseBeforeTap() {
        try {
            Field last = CommonUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user the data file seeds, with a balance and a history. */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc123";

    /** Logs in through the real login screen, as a user does; returns when the login has stored the session. */
    public static void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_input_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_input_psw)).setText(password);
        login.findViewById(R.id.iv_agree).performClick();
        login.findViewById(R.id.tv_button_login).performClick();
        SharedPreferences userData = login.getApplicationContext().getSharedPreferences("USER_DATA", 0);
        waitUntil(() -> !userData.getString("user_session", "").isEmpty());
    }

    /** The texts of the shown TextViews below the view, one a line: what a user reads on the screen. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
