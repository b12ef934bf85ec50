/*
 * Drives the app's start through Robolectric and checks what the user sees. startApp builds the
 * welcome screen and accepts the agreement when it is shown. It waits for the start image,
 * advances the main looper's clock so the welcome screen starts its successor, and builds that
 * MainActivity from the captured intent; other tests reuse it to reach the main screen. The test
 * then checks the first news title from the server's data, saves a screenshot, taps the four tabs
 * in turn and confirms that a later start remembers the agreement.
 */
package www.joycard.org.gongjioaqrcodebus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;

import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.WelcomeActivity;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentHomeNew;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentMe;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentShop;
import www.joycard.org.gongjioaqrcodebus.fragment.LineWebFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: agreement on a first start, the start image, then the main screen with its four tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest extends AppTest {

    /** Starts the app as a user does and returns the main screen it lands on. */
    public static MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View dialog = welcome.findViewById(R.id.ll_protocol_dialog);
        // On a first start the agreement dialog is visible and must be accepted; on later starts
        // it is gone and the tap is skipped.
        if (dialog.getVisibility() == View.VISIBLE) {
            welcome.findViewById(R.id.tv_protocol_agree).performClick();
        }
        waitUntil(() -> welcome.findViewById(R.id.rl_ownad).getVisibility() == View.VISIBLE);
        // Seven seconds of virtual time pass at once, so a delayed start of the next screen
        // scheduled within them runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // A condition that already holds makes waitUntil idle the main looper exactly once.
        waitUntil(() -> true);
        return main.get();
    }

    /** Draws the activity's window into a PNG, as a user would see it. */
    private static void saveScreenshot(MainActivity activity, File file) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 measure specs and layout fix the image size; with the native graphics
        // mode set on the class, drawing into the canvas produces real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void firstStartAsksForTheAgreementThenLandsOnTheMainScreenWithFourTabs() {
        // This first welcome screen is never accepted, so startApp below still finds the dialog
        // and accepts it.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_protocol_dialog).getVisibility());

        MainActivity main = startApp();
        String news = server.data.getAsJsonArray("news").get(0).getAsJsonObject().get("TITLE").getAsString();
        waitUntil(() -> screenText(main.getWindow().getDecorView()).contains(news));
        System.out.println("== The main screen ==\n" + screenText(main.getWindow().getDecorView()));
        saveScreenshot(main, new File(System.getProperty("screenshot.dir", "target"), "main-screen.png"));
        waitUntil(() -> main.getIntent().hasExtra("content"));
        int[] tabs = {R.id.tv_tab_home, R.id.tv_tab_line, R.id.tv_tab_shop, R.id.tv_tab_me};
        Class<?>[] shown = {FragmentHomeNew.class, LineWebFragment.class, FragmentShop.class, FragmentMe.class};
        // After each tap, the tapped tab's fragment must be visible and every other fragment
        // hidden; for i = 2, only FragmentShop may be visible.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitUntil(() -> true);
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                assertEquals(fragment.getClass() == shown[i], fragment.isVisible());
            }
        }
        // The line tab shows the server's real-time page.
        String linePage = shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(linePage, linePage.contains("<h3>实时公交</h3>") && linePage.contains("<b>1路  火车站 → 东站</b>"));

        // The accepted agreement is kept in the protocoldialog preferences, so a later welcome
        // screen keeps the dialog gone.
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.ll_protocol_dialog).getVisibility());
        assertTrue(second.getSharedPreferences("protocoldialog", 0).getBoolean("hasShowProtocol", false));
    }
}
