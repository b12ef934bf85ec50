/*
 * Drives the app's secondary screens under Robolectric against the backend the AppTest base
 * provides through server, logIn, waitUntil and screenText. The screens covered are the two "more"
 * menus, settings and about, the static and WebView pages, the same-station line list, a bus
 * notice and the random samples. The helpers chain screens: click taps a view and drains the main
 * looper; next and started poll until an activity has launched another; open builds that target
 * from the captured intent. served fetches whatever address a WebView last loaded so its HTML can
 * be checked directly. Tests that need a signed-in user call logIn before building the screens
 * they check.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.Accounts;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.*;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.RealNameAuthActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.RealNameAuthSuccessActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.SecondAccountBackCardInfoActivity;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more menus, the settings, the static and web pages, the same-station lines and the random samples. */
public class MoreJobsTest extends AppTest {

    /**
     * This is the toast expected from the taxi entry, one grid cell and the jrlc web link; it is
     * compared exactly.
     */
    private static final String SOON = "此功能正在开发，敬请期待!";

    /** Waits until the activity has started the next screen and returns its intent. */
    static Intent next(Activity from) {
        // A holder is needed because the lambda cannot assign a local. compareAndSet keeps the
        // first intent found, since getNextStartedActivity removes it from the queue and a later
        // poll would return null.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitUntil(() -> {
            next.compareAndSet(null, shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Waits until the activity has started the next screen, checks which, and returns its intent. */
    static Intent started(Activity from, Class<?> cls) {
        Intent next = next(from);
        // Only intents with a component can be checked here; implicit ones such as the dial and
        // download intents go through next instead.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // The captured intent is passed on so its extras reach the new screen; setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Taps the view and lets the tap's posted work run (the bound views take one tap at a time). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle runs only tasks already due; work posted with a delay needs idleFor, as in the drag
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page the WebView was told to load, as the stand-in serves it. */
    static String served(Activity activity, int webView) throws Exception {
        // The recorded address is opened with java.net.URL, a plain HTTP request to the backend,
        // so the check does not depend on WebView rendering.
        try (InputStream in = new URL(shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop ends when read returns -1 at end of stream; with a 4096-byte buffer it
            // never returns 0.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // Decoding once at the end keeps multibyte UTF-8 characters whole when they straddle a
            // 4096-byte chunk.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts the app and switches to the "me" tab, where the settings and about entries live.
     */
    private static MainActivity meTab() {
        MainActivity main = StartJobTest.startApp();
        click(main, R.id.tv_tab_me);
        waitUntil(() -> true);
        return main;
    }

    @Test
    public void moreMenuOpensEachEntryForTheLoggedInUsersState() {
        // Logging in before startApp means the main screen and everything opened from it see the
        // signed-in user.
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        click(main, R.id.ll_home_more);
        MoreNewActivity more = open(main, MoreNewActivity.class);

        // Each started call consumes the intent it checks, so the next click's check sees only the
        // next start; the order of click and check pairs matters.
        click(more, R.id.rl_qrcode_ride);
        started(more, New_QRcodeAcitvity.class);
        click(more, R.id.rl_realname);
        started(more, RealNameAuthActivity.class);
        click(more, R.id.rl_face);
        started(more, FaceIdentificatActivity.class);
        click(more, R.id.rl_account2);
        started(more, SecondAccountBackCardInfoActivity.class);
        // The second-account flow leaves the user's bank card in the userOpenAccountInfo
        // preferences; it must match the seeded account's card.
        assertEquals("6212261702000012345", more.getSharedPreferences("userOpenAccountInfo", 0).getString("threeBankCard", ""));
    }

    @Test
    public void moreMenuSendsGuestsToLoginAndAsksForRealNameFirst() {
        // The screen is built before any logIn, so it sees a guest.
        MoreNewActivity guest = Robolectric.buildActivity(MoreNewActivity.class).setup().get();
        click(guest, R.id.rl_taxicar);
        assertEquals(SOON, ShadowToast.getTextOfLatestToast());
        click(guest, R.id.rl_xinyong);
        started(guest, LoginActivity.class);
        // Besides starting login, the guest's screen finishes itself.
        assertTrue(guest.isFinishing());

        logIn(PHONE, PASSWORD);
        MoreNewActivity more = Robolectric.buildActivity(MoreNewActivity.class).setup().get();
        // The tip view is captured before the click so the wait below polls the same view.
        View tip = more.findViewById(R.id.ll_tip_open_auth_name);
        click(more, R.id.rl_xinyong);
        // The tip appears only after the check completes, so its visibility is polled rather than
        // asserted at once.
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(text(more, R.id.tv_tip_content).contains("信用积分"));
        click(more, R.id.tv_confirm);
        started(more, RealNameAuthActivity.class);
        assertEquals(View.GONE, tip.getVisibility());

        // Changing the backend's user record directly makes the next check see a verified real
        // name without going through the verification screens.
        Accounts.User user = server.accounts.byPhone(PHONE);
        user.realName = "张三";
        user.idCard = "410303199001010017";
        user.nameVerified = true;
        click(more, R.id.rl_realname);
        // The success screen receives the name just set on the backend record.
        assertEquals("张三", started(more, RealNameAuthSuccessActivity.class).getStringExtra("name"));
        click(more, R.id.rl_xinyong);
        started(more, AccountIntegralActivity.class);
    }

    @Test
    public void moreGridIsEditedDraggedAndKeptInItsOrder() {
        // The controller is kept so this screen can be taken through pause, stop and destroy
        // before a second instance checks that the order outlives it.
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = controller.get();
        GridView grid = more.findViewById(R.id.dragGridView);
        // The default grid has seven cells, which is also the limit the edit mode enforces.
        waitUntil(() -> grid.getChildCount() == 7);
        assertEquals("刷码乘车\n账户充值\n账单查询\n刷脸认证\n实时公交\n公交换乘\n公交网点\n", screenText(grid));
        // Payment is not among the default seven, so its marker starts unselected.
        assertFalse(more.findViewById(R.id.iv_payment).isSelected());

        click(more, R.id.tv_edit);
        assertEquals("完成", text(more, R.id.tv_edit));
        click(more, R.id.rl_payment);
        // With all seven slots taken, adding payment is refused with this toast.
        assertEquals("最多加载7个功能", ShadowToast.getTextOfLatestToast());
        // In edit mode a tap on cell 1 (recharge) removes it, freeing a slot. The payment added
        // next therefore goes in, as the two markers show, and lands last in the order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(more, R.id.rl_payment);
        waitUntil(() -> true);
        assertTrue(more.findViewById(R.id.iv_payment).isSelected());
        assertFalse(more.findViewById(R.id.iv_recharge).isSelected());

        // A long press on the first cell lifts it; moved over the third cell it takes that place.
        View first = grid.getChildAt(0), third = grid.getChildAt(2);
        // Coordinates are the centre of the first cell, relative to the grid.
        touch(grid, MotionEvent.ACTION_DOWN, first);
        // Advancing the clock one second lets the long-press timeout fire, so the cell is lifted
        // before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, third);
        touch(grid, MotionEvent.ACTION_UP, third);
        waitUntil(() -> true);
        // The lifted first cell drops at index 2 and the two after it shift up. So "刷码乘车, 账单查询,
        // 刷脸认证, …" becomes "账单查询, 刷脸认证, 刷码乘车, …", with the added payment cell still last.
        String order = "账单查询\n刷脸认证\n刷码乘车\n实时公交\n公交换乘\n公交网点\n一键缴费\n";
        assertEquals(order, screenText(grid));
        click(more, R.id.tv_edit);
        // Destroying the first screen before building the second means the order below can only
        // come from what was kept.
        controller.pause().stop().destroy();

        MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
        GridView kept = again.findViewById(R.id.dragGridView);
        waitUntil(() -> kept.getChildCount() == 7);
        assertEquals(order, screenText(kept));
        // Index 3 now holds 实时公交, which answers with the development toast. Index 2 holds 刷码乘车,
        // which sends this guest to login.
        kept.performItemClick(kept.getChildAt(3), 3, 3);
        assertEquals(SOON, ShadowToast.getTextOfLatestToast());
        kept.performItemClick(kept.getChildAt(2), 2, 2);
        started(again, LoginActivity.class);
    }

    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. getLeft and getTop are
        // relative to the grid, so the point is the cell's centre in the grid's coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched, since obtain may hand out pooled
        // instances.
        event.recycle();
    }

    @Test
    public void settingsShowVersionCustomerPhoneAndCacheAndClearTheCache() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = meTab();
        File junk = new File(main.getCacheDir(), "pages/old.html");
        junk.getParentFile().mkdirs();
        // A 3 KB file under the cache folder guarantees the shown cache size is not "0K" before
        // clearing.
        Files.write(junk.toPath(), new byte[3 * 1024]);
        click(main, R.id.ll_my_setting);
        SettingActivity setting = open(main, SettingActivity.class);
        // The customer phone arrives asynchronously and is stored under Customer_Phone, so the
        // test waits for it before checking the service and about entries.
        waitUntil(() -> !setting.getSharedPreferences("Customer_Phone", 0).getString("Phone", "").isEmpty());
        assertEquals("V1.0", text(setting, R.id.tv_version));
        // With the backend's default version data, the new-version tip stays hidden and the update
        // tap reports the app as current.
        assertEquals(View.GONE, setting.findViewById(R.id.ll_newnersion_tip).getVisibility());
        click(setting, R.id.ll_setting_update);
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.ll_setting_communcateservice);
        // The dial intent is implicit, so it is taken with next rather than started.
        Intent dial = next(setting);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + server.data.get("servicePhone").getAsString(), dial.getDataString());

        assertFalse(text(setting, R.id.tv_cache).equals("0K"));
        click(setting, R.id.ll_setting_clean);
        // Confirming the dialog clears the cache; the label then reads "0K" and the 3 KB file is
        // gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("0K", text(setting, R.id.tv_cache));
        assertFalse(junk.exists());

        // "About us" on the "me" tab shows the customer phone the settings fetched.
        setting.finish();
        click(main, R.id.ll_more_about);
        AboutUsActivity about = open(main, AboutUsActivity.class);
        assertEquals(server.data.get("servicePhone").getAsString(), text(about, R.id.tv_phone));
        assertEquals("V1.0", text(about, R.id.tv_aboutversionname));
    }

    @Test
    public void settingsOfferANewerVersionAndSendGuestsToLogin() {
        // Raising VERSIONCODE to "2" before the screen is built makes its version check find a
        // newer release.
        server.data.getAsJsonObject("appVersion").addProperty("VERSIONCODE", "2");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitUntil(() -> setting.findViewById(R.id.ll_newnersion_tip).getVisibility() == View.VISIBLE);
        click(setting, R.id.ll_setting_update);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice opens the download address under Urls.BASE_URL with ACTION_VIEW.
        Intent download = next(setting);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Urls.BASE_URL + "download/app.apk", download.getDataString());

        // As a guest, the service entry leads to login, and account deletion toasts and then leads
        // to login.
        click(setting, R.id.ll_setting_communcateservice);
        started(setting, LoginActivity.class);
        click(setting, R.id.ll_more_deleteaccount);
        assertEquals("登录后才能注销账户", ShadowToast.getTextOfLatestToast());
        started(setting, LoginActivity.class);
    }

    @Test
    public void staticAndWebPagesShowWhatTheirCodeAndTheStandInGive() throws Exception {
        MainActivity main = meTab();
        click(main, R.id.ll_my_setting);
        SettingActivity setting = open(main, SettingActivity.class);
        click(setting, R.id.ll_setting_about);
        AboutELTActivity elt = open(setting, AboutELTActivity.class);
        Spanned meaning = (Spanned) ((TextView) elt.findViewById(R.id.about_text21)).getText();
        // "electronically" has 14 letters, so at + 13 is its final "y". The bold span over that
        // letter must end at at + 14, right after the word.
        int at = meaning.toString().indexOf("electronically");
        StyleSpan bold = meaning.getSpans(at + 13, at + 14, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(at + 14, meaning.getSpanEnd(bold));
        click(setting, R.id.ll_setting_yins);
        // The privacy entry opens ProtocolActivity, whose WebView must serve the privacy policy
        // page.
        assertTrue(served(open(setting, ProtocolActivity.class), R.id.wv).contains("<h3>隐私政策</h3>"));

        // Returns to the home tab, where the user guide entry lives.
        click(main, R.id.tv_tab_home);
        waitUntil(() -> true);
        click(main, R.id.ll_user_guide);
        assertTrue(served(open(main, UseGuideActivity.class), R.id.wv_guide).contains("<h3>使用指南</h3>"));

        // The agreement links on the first start.
        RuntimeEnvironment.getApplication().getSharedPreferences("protocoldialog", 0).edit().clear().commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Spanned links = (Spanned) ((TextView) welcome.findViewById(R.id.tv_protocol)).getText();
        // The loop expects the first span to open the service agreement and the second the privacy
        // policy, each in XieYiWebViewActivity.
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        String[] titles = {"用户服务协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(welcome.findViewById(R.id.tv_protocol));
            assertTrue(served(open(welcome, XieYiWebViewActivity.class), R.id.wv).contains("<h3>" + titles[i] + "</h3>"));
        }

        // These two screens need no extras and are built directly.
        assertTrue(served(Robolectric.buildActivity(JinRongLiCaiActivity.class).setup().get(), R.id.wv_licai).contains("<h3>金融服务</h3>"));
        assertTrue(served(Robolectric.buildActivity(QuanYuTourActivity.class).setup().get(), R.id.wv_tour).contains("<h3>全域旅游</h3>"));
    }

    @Test
    public void webViewScreenLoadsItsAddressAndHandlesTheLinksOfThePage() throws Exception {
        Intent intent = new Intent().putExtra("URL", Urls.BASE_URL + "web/realtime");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(served(web, R.id.wv_guide).contains("<h3>实时公交</h3>"));
        WebView view = web.findViewById(R.id.wv_guide);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Three kinds of link are checked. app/zhcz sends this guest to login, app/jrlc shows the
        // development toast, and any other address under BASE_URL finishes the screen.
        client.shouldOverrideUrlLoading(view, Urls.BASE_URL + "app/zhcz");
        started(web, LoginActivity.class);
        client.shouldOverrideUrlLoading(view, Urls.BASE_URL + "app/jrlc");
        assertEquals(SOON, ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(view, Urls.BASE_URL + "hostyaaaa");
        assertTrue(web.isFinishing());
    }

    @Test
    public void sameStationScreenListsTheOpenedLinesThroughTheStation() {
        TongzhanActivity tongzhan = Robolectric.buildActivity(TongzhanActivity.class,
                new Intent().putExtra("sitename", "中州路口")).setup().get();
        ListView lines = tongzhan.findViewById(R.id.lv_lines);
        // The adapter count settles before the rows are drawn, hence the second wait before
        // reading the screen text.
        waitUntil(() -> lines.getAdapter().getCount() == 2);
        waitUntil(() -> true);
        String shown = screenText(tongzhan.getWindow().getDecorView());
        // Each row shows the line number, four spaces, then first and last stop joined by an
        // arrow.
        assertTrue(shown, shown.contains("1路    火车站 → 东站") && shown.contains("2路    北郊客运站 → 大学城"));
        assertEquals(View.GONE, tongzhan.findViewById(R.id.tv_nodata).getVisibility());
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        String lineNo = started(tongzhan, OpenLineDetailActivity.class).getStringExtra("lineNo");
        // Either line may come first in the list, so the picked row may carry either number.
        assertTrue(lineNo.equals("1") || lineNo.equals("2"));

        TongzhanActivity none = Robolectric.buildActivity(TongzhanActivity.class,
                new Intent().putExtra("sitename", "新安汽车站")).setup().get();
        waitUntil(() -> none.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        // A station with no opened lines shows the no-data label over an empty list.
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_lines)).getAdapter().getCount());
    }

    @Test
    public void busNoticeAndRandomSamplesShowWhatTheirCodeGives() {
        Intent notice = new Intent().putExtra("title", "5路改线").putExtra("time", "2024-03-01")
                .putExtra("content", "<p>5路<b>临时</b>绕行</p>");
        BusInfoDescActivity desc = Robolectric.buildActivity(BusInfoDescActivity.class, notice).setup().get();
        assertEquals("5路改线", text(desc, R.id.tv_info_title));
        // The time extra is shown prefixed with "日期：".
        assertEquals("日期：2024-03-01", text(desc, R.id.tv_info_time));
        // The HTML content is shown with its tags dropped and is trimmed before comparing.
        assertEquals("5路临时绕行", text(desc, R.id.tv_info_desc).trim());

        RandomActivity random = Robolectric.buildActivity(RandomActivity.class).setup().get();
        String[] lines = text(random, R.id.tv_random).split("\n");
        // There are eight patterns, one per line. The first accepts 10 to 49 or 50, so a single
        // digit like 7 fails. The rest are single letters or ten-character runs of the named sets.
        String[] rules = {"[1-4][0-9]|50", "[A-Z]", "[A-Z]{10}", "[a-z]", "[a-z]{10}", "[0-9a-z]{10}", "[0-9A-Z]{10}", "[0-9A-Za-z]{10}"};
        assertEquals(rules.length, lines.length);
        for (int i = 0; i < rules.length; i++) {
            // matches requires the whole line to fit the pattern, not just a part.
            assertTrue(lines[i], lines[i].matches(rules[i]));
        }
    }
}
