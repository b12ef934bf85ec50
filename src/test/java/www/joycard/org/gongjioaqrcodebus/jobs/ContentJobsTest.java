/*
 * Runs the content screens of the app against the test server: FAQ, feedback and its replies,
 * news, messages, points and invitations. Tests reach a screen by tapping from the main or me tab;
 * open and started take the activity the tap started, check its class and build it, and settle
 * lets queued main-thread work and layout run between steps. Server state is read or changed
 * directly through the seeded user's account lists, which lets a test check what a screen sent or
 * set up a reply no screen can make. Lists are read as text, and rows are tapped by position.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import backend.Accounts;
import q.rorbin.badgeview.QBadgeView;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.AccountIntegralActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ChangjianWenTiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.IntegralDetailActivity;
import www.joycard.org.gongjioaqrcodebus.activity.InviteDownloadActivity;
import www.joycard.org.gongjioaqrcodebus.activity.InviteRecordActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreNewActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MymessageActivity;
import www.joycard.org.gongjioaqrcodebus.activity.NewsActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ReplyActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SettingActivity;
import www.joycard.org.gongjioaqrcodebus.activity.WebActivity;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentIntegralIncomeRecord;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentIntegralPayRecord;
import www.joycard.org.gongjioaqrcodebus.questionactivity.FeedBackActivity;
import www.joycard.org.gongjioaqrcodebus.questionactivity.ProblemAndSuggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FAQ, feedback, news, messages, points and invitations, reached from the main screen. */
public class ContentJobsTest extends AppTest {

    /** Lets posted work and layout passes run. */
    static void settle() {
        // The main looper is advanced 100 ms, enough for delayed posts and layout passes that the
        // next read of a view depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the view and builds the activity the click started, which must be of the class. */
    static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return started(from, cls);
    }

    /** Builds the activity the screen started last, which must be of the class (or a subclass). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        // Settling first lets a click that posts its start reach the started-activity queue.
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(cls.getSimpleName() + " not started", next != null);
        try {
            // The intent names the concrete class, which may be a subclass of the one asked for;
            // it is loaded so that exact class gets built.
            Class<T> real = (Class<T>) Class.forName(next.getComponent().getClassName());
            assertTrue(real.getName(), cls.isAssignableFrom(real));
            ActivityController<T> controller = Robolectric.buildActivity(real, next).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            // A class named in the intent that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded user in, starts the app and shows the "me" tab. */
    static MainActivity meTab() {
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        return main;
    }

    /** The number on the badge the screen put over the view. */
    static int badge(View target) {
        ViewGroup holder = (ViewGroup) target.getParent();
        // The badge library puts its view beside the target in the same parent, at child index 1;
        // that layout is assumed here.
        return ((QBadgeView) holder.getChildAt(1)).getBadgeNumber();
    }

    static void tapRow(ListView list, int position) {
        // Child index equals adapter position only while the list shows its first row at the top,
        // so callers tap rows near the start or scroll first.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    static void tapRow(RecyclerView list, int position) {
        // The holder exists only for a row that is laid out; for a row off screen this is null,
        // which is why the news test scrolls before tapping.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The page the app's web view shows, as the server serves it. */
    static String page(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // page as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    Accounts.User user() {
        return server.accounts.byPhone(PHONE);
    }

    @Test
    public void faqCategoriesListTheirQuestionsAndATapTogglesTheAnswer() {
        ChangjianWenTiActivity faq = open(meTab(), R.id.ll_more_question, ChangjianWenTiActivity.class).get();
        // The six category rows in order; category number n uses index n-1 here and key "n" in the
        // server's FAQ data.
        int[] rows = {R.id.ll_chongzhilei, R.id.ll_yuechaxun, R.id.ll_yuezhuanyi, R.id.ll_tuikuanlei, R.id.ll_qitawenti, R.id.ll_gongjiaoerweima};
        for (int type = 1; type <= 6; type++) {
            Activity screen = open(faq, rows[type - 1], Activity.class).get();
            JsonArray questions = server.data.getAsJsonObject("faq").getAsJsonArray(String.valueOf(type));
            ListView list = screen.findViewById(R.id.lv_wenti);
            waitUntil(() -> list.getAdapter().getCount() == questions.size());
            settle();
            // The second question of each category is used, so each category needs at least two
            // questions.
            String problem = questions.get(1).getAsJsonObject().get("PROBLEM").getAsString();
            String answer = questions.get(1).getAsJsonObject().get("ANSWER").getAsString();
            assertTrue(screenText(list).contains(problem));
            assertFalse(screenText(list).contains(answer));
            // A tap shows the row's answer, and a second tap on the same row hides it again.
            tapRow(list, 1);
            assertTrue(screenText(list).contains(answer));
            tapRow(list, 1);
            assertFalse(screenText(list).contains(answer));
        }
    }

    @Test
    public void aSuggestionIsSentListedAndItsReplyOpens() {
        SettingActivity settings = open(meTab(), R.id.ll_my_setting, SettingActivity.class).get();
        ActivityController<ProblemAndSuggestion> mine = open(settings, R.id.ll_setting_feedback, ProblemAndSuggestion.class);
        ListView list = mine.get().findViewById(R.id.lv_problem);
        // The seeded user has two suggestions stored before the test sends one.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        FeedBackActivity send = open(mine.get(), R.id.ll_yijian, FeedBackActivity.class).get();
        // Choosing iv_tiyan sets the suggestion's type, which the server stores as "3".
        send.findViewById(R.id.iv_tiyan).performClick();
        ((EditText) send.findViewById(R.id.et_content)).setText("  希望增加夜班车  ");
        send.findViewById(R.id.bt_send).performClick();
        waitUntil(send::isFinishing);
        List<Map<String, Object>> stored = Accounts.list(user(), "feedback");
        // The text typed with spaces on both sides is stored trimmed.
        assertEquals("希望增加夜班车", stored.get(0).get("ADVICE"));
        assertEquals("3", stored.get(0).get("TYPE"));

        // Pausing and resuming the list screen makes it load again, so the new suggestion appears
        // as a third row.
        mine.pause().resume();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        settle();
        assertTrue(screenText(list).startsWith("希望增加夜班车\n" + stored.get(0).get("CREATETIME")));

        // The service staff answer on the server side; no screen of the app does.
        stored.get(0).put("REPLY", "夜班线路正在规划中，谢谢您的建议");
        tapRow(list, 0);
        ReplyActivity reply = started(mine.get(), ReplyActivity.class).get();
        waitUntil(() -> text(reply, R.id.tv_reply).equals("夜班线路正在规划中，谢谢您的建议"));
        // Opening a suggestion that has a reply also shows a toast saying it has been answered.
        assertEquals("您发表的内容已回复", toast());
    }

    @Test
    public void newsListsPagesAndOpensTheNewsPage() throws Exception {
        MainActivity main = StartJobTest.startApp();
        JsonArray news = server.data.getAsJsonArray("news");
        RecyclerView home = main.findViewById(R.id.nrv_news);
        // The home screen lists every news item the server holds.
        waitUntil(() -> rows(home) == news.size());
        settle();
        tapRow(home, 0);
        WebActivity first = started(main, WebActivity.class).get();
        assertTrue(page(first.findViewById(R.id.wv_guide)).contains(news.get(0).getAsJsonObject().get("TITLE").getAsString()));

        NewsActivity all = open(main, R.id.tv_home_morenews, NewsActivity.class).get();
        RecyclerView list = all.findViewById(R.id.rv);
        // News pages hold ten rows: the first load gives ten, a load-more gives the rest, and a
        // further load-more only toasts that there are no more.
        waitUntil(() -> rows(list) == 10);
        RefreshLayout refresh = all.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        waitUntil(() -> rows(list) == news.size());
        refresh.autoLoadMore();
        waitUntil(() -> "没有更多记录了".equals(toast()));
        settle();
        // Row 11 is scrolled into view so its holder exists before the tap.
        list.scrollToPosition(11);
        settle();
        tapRow(list, 11);
        WebActivity last = started(all, WebActivity.class).get();
        String title = news.get(11).getAsJsonObject().get("TITLE").getAsString();
        // The served page carries the item's title in an h3 heading.
        assertTrue(page(last.findViewById(R.id.wv_guide)).contains("<h3>" + title + "</h3>"));
    }

    @Test
    public void readingMyMessagesClearsTheUnreadBadge() {
        MainActivity main = meTab();
        // One unread message puts a badge of 1 on the settings row of the me tab, and again on the
        // messages row inside settings.
        waitUntil(() -> badge(main.findViewById(R.id.tv_my_setting)) == 1);
        ActivityController<SettingActivity> settings = open(main, R.id.ll_my_setting, SettingActivity.class);
        TextView messages = settings.get().findViewById(R.id.tv_message);
        waitUntil(() -> badge(messages) == 1);

        MymessageActivity mine = open(settings.get(), R.id.ll_setting_message, MymessageActivity.class).get();
        ListView list = mine.findViewById(R.id.lv_mymessage);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        settle();
        String shown = screenText(list);
        assertTrue(shown.contains("您申请的退款，已经处理完成，退款金额25.00元，已经按照充值的路径返回您的账户，请注意查收。"));
        assertTrue(shown.contains("2024-12-02 16:40:00\n退款失败：银行卡信息有误，请核对后重新提交"));

        List<Map<String, Object>> stored = Accounts.list(user(), "messages");
        // Opening the list marks every message read on the server; the wait holds until all have
        // READ set to "1".
        waitUntil(() -> stored.stream().allMatch(m -> "1".equals(m.get("READ"))));
        mine.finish();
        // Resuming settings reloads the unread count, which is now 0.
        settings.pause().resume();
        waitUntil(() -> badge(messages) == 0);
    }

    @Test
    public void pointsShowTheTotalTheRecordsAndOneRecord() {
        // The points need a real name, which another job gives: the server holds it already.
        Accounts.User user = user();
        // The points screen is reached only for a verified user, so the account is given a name
        // and ID number on the server before logging in.
        user.nameVerified = true;
        user.realName = "张三";
        user.idCard = "410303199001010017";
        logIn(PHONE, PASSWORD);
        MoreNewActivity more = open(StartJobTest.startApp(), R.id.ll_home_more, MoreNewActivity.class).get();
        more.findViewById(R.id.rl_xinyong).performClick();
        waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
        AccountIntegralActivity points = started(more, AccountIntegralActivity.class).get();
        // The total is 95, with 10 of those points marked in the tip as expiring.
        waitUntil(() -> text(points, R.id.tv_integral_amount).equals("95"));
        assertEquals("其中有10积分将于2025-12-31过期", text(points, R.id.tv_integral_tip));

        RecyclerView income = null;
        RecyclerView spent = null;
        // The two record lists are in separate fragments, found by their class rather than by
        // position.
        for (Fragment f : points.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentIntegralIncomeRecord) {
                income = f.getView().findViewById(R.id.rv);
            } else if (f instanceof FragmentIntegralPayRecord) {
                spent = f.getView().findViewById(R.id.rv);
            }
        }
        // Copies are needed because income and spent are assigned in the loop, and a lambda may
        // only capture variables that are never reassigned.
        RecyclerView in = income;
        RecyclerView out = spent;
        // The first page shows seven income records and one spending record; a load-more on income
        // brings it to ten.
        waitUntil(() -> rows(in) == 7 && rows(out) == 1);
        ((RefreshLayout) ((View) in.getParent()).findViewById(R.id.refreshLayout)).autoLoadMore();
        waitUntil(() -> rows(in) == 10);
        settle();
        assertTrue(screenText(in).startsWith("乘车奖励\n2024-12-19 08:09:00\n+ 5\n"));

        // The tab strip's first child holds the tab views, so child 1 is the spending tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) points.findViewById(R.id.tl)).getChildAt(0);
        assertEquals("支出明细", screenText(tabs.getChildAt(1)).trim());
        tabs.getChildAt(1).performClick();
        settle();
        // Clicking the spending tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) points.findViewById(R.id.vp)).getCurrentItem());
        assertEquals("积分兑换\n2024-12-10 12:00:00\n- 30\n", screenText(out));
        tapRow(out, 0);
        IntegralDetailActivity detail = started(points, IntegralDetailActivity.class).get();
        // The detail screen shows the record's points without a sign, with its status, type,
        // remark and time.
        assertEquals("30", text(detail, R.id.tv_integraldeal_topnum));
        assertEquals("积分扣减", text(detail, R.id.tv_integraldeal_status));
        assertEquals("积分兑换", text(detail, R.id.tv_integraldeal_type));
        assertEquals("兑换乘车优惠券", text(detail, R.id.tv_integraldeal_remake));
        assertEquals("2024-12-10 12:00:00", text(detail, R.id.tv_integral_time));
    }

    @Test
    public void inviteShowsTheCodeSavesItsCaptureSharesAndListsTheInvited() {
        MainActivity main = meTab();
        // Storage write permission is granted so saving the code image can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Glide.tearDown(); // Glide outlives a test: its caches would hand over an earlier test's code
        InviteDownloadActivity invite = open(main, R.id.ll_my_share, InviteDownloadActivity.class).get();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.sl_show).getVisibility());
        View save = invite.findViewById(R.id.tv_savepic);
        // Until the code has loaded the screen asks to try again later.
        waitUntil(() -> {
            save.performClick();
            return !"二维码未加载完成，请稍后再试".equals(toast());
        });
        assertEquals("保存图片成功", toast());
        assertTrue(((ImageView) invite.findViewById(R.id.iv_code)).getDrawable() instanceof BitmapDrawable);
        // The saved image must be a non-empty file under the external storage directory.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/eltQrCodeBus/elt.jpg").length() > 0);

        invite.findViewById(R.id.tv_share).performClick();
        // The share button opens a dialog, which is the latest one shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.shareWeiXin).performClick();
        settle();
        // Choosing a share target closes the sheet, and the share ends in a failure toast.
        assertFalse(sheet.isShowing());
        assertEquals("分享失败", toast());

        InviteRecordActivity record = open(invite, R.id.tv_inviterecord, InviteRecordActivity.class).get();
        RecyclerView list = record.findViewById(R.id.rv);
        waitUntil(() -> rows(list) == 2);
        settle();
        // The invited users are listed with their phone numbers partly masked, each followed by
        // its time, in the server's order.
        assertEquals("138****0002\n2024-11-05 18:20:00\n138****0003\n2024-11-09 09:45:00\n", screenText(list));
    }
}
