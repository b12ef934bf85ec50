/*
 * Drives the feedback, reply, message, credit-points and invite-download screens under
 * Robolectric, against the in-process server, down the paths where they refuse or show nothing.
 * Each test logs in first. Some tests then change the account's server-side lists through Accounts
 * before building a screen, so that the screen's first load already sees the prepared state.
 * Toasts, view text and opened screens are read through helpers shared with ContentJobsTest.
 * Permission results are handed to the activity by the test itself.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.Accounts;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.InviteDownloadActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreNewActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MymessageActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ReplyActivity;
import www.joycard.org.gongjioaqrcodebus.questionactivity.FeedBackActivity;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static www.joycard.org.gongjioaqrcodebus.jobs.ContentJobsTest.open;
import static www.joycard.org.gongjioaqrcodebus.jobs.ContentJobsTest.settle;
import static www.joycard.org.gongjioaqrcodebus.jobs.ContentJobsTest.text;
import static www.joycard.org.gongjioaqrcodebus.jobs.ContentJobsTest.toast;

/** The checks and refusals behind the FAQ, feedback, messages, points and invitation jobs. */
public class ContentRulesTest extends AppTest {

    @Test
    public void feedbackNeedsATypeAndAShortTextAndAnUnansweredOneHasNoReply() {
        logIn(PHONE, PASSWORD);
        // The list is taken before any send; the check at the end expects it to still hold 2
        // entries, so none of the three refused sends may add one.
        List<Map<String, Object>> stored = Accounts.list(server.accounts.byPhone(PHONE), "feedback");
        FeedBackActivity send = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = send.findViewById(R.id.et_content);
        // The text is filled in but no type is chosen yet, so the type check is the one that must
        // fire first.
        content.setText("站牌信息不全");
        send.findViewById(R.id.bt_send).performClick();
        assertEquals("请选择反馈意见类型", toast());
        // Clicking iv_other chooses a type, so only the text can fail now; three spaces must count
        // as no text at all.
        send.findViewById(R.id.iv_other).performClick();
        content.setText("   ");
        send.findViewById(R.id.bt_send).performClick();
        assertEquals("请提供您的宝贵意见", toast());
        // new char[50] holds 50 '\0' characters, and replace turns each into the same character,
        // giving a 50-character text that is over the screen's length limit.
        content.setText(new String(new char[50]).replace('\0', '站'));
        send.findViewById(R.id.bt_send).performClick();
        assertEquals("您输入的字数过多", toast());
        settle();
        assertEquals(2, stored.size());

        // The first stored entry is opened as a suggestion with no answer, passed to the reply
        // screen by its SUGGESTION_ID extra.
        Intent unanswered = new Intent().putExtra("SUGGESTION_ID", (String) stored.get(0).get("SUGGESTION_ID"));
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, unanswered).setup().get();
        // The notice comes after the screen's request returns, so the toast is polled instead of
        // read at once.
        waitUntil(() -> "您发表的内容暂时还未回复,请等待".equals(toast()));
        assertEquals("", text(reply, R.id.tv_reply));
    }

    @Test
    public void withoutMessagesTheListIsEmptyAndALostSessionLogsOut() {
        logIn(PHONE, PASSWORD);
        // Emptying the account's message list before the screen is built makes its first fetch
        // return nothing, which must show the ll_mymessage_nothing placeholder.
        Accounts.list(server.accounts.byPhone(PHONE), "messages").clear();
        MymessageActivity empty = Robolectric.buildActivity(MymessageActivity.class).setup().get();
        waitUntil(() -> empty.findViewById(R.id.ll_mymessage_nothing).getVisibility() == View.VISIBLE);

        server.accounts.login(server.accounts.byPhone(PHONE)); // a login elsewhere ends this session
        // A second screen is built so its fetch runs with the session that the new login has just
        // replaced.
        Robolectric.buildActivity(MymessageActivity.class).setup();
        // Commons.tips is the text the app toasts for a lost session; after it, user_session in
        // USER_DATA must be blank, meaning the app logged out.
        waitUntil(() -> Commons.tips.equals(toast()));
        assertEquals("", empty.getSharedPreferences("USER_DATA", 0).getString("user_session", ""));
    }

    @Test
    public void pointsNeedARealName() {
        logIn(PHONE, PASSWORD);
        MoreNewActivity more = open(StartJobTest.startApp(), R.id.ll_home_more, MoreNewActivity.class).get();
        // The test account has no real-name verification, so rl_xinyong must open the tip panel
        // instead of a new screen.
        more.findViewById(R.id.rl_xinyong).performClick();
        waitUntil(() -> more.findViewById(R.id.ll_tip_open_auth_name).getVisibility() == View.VISIBLE);
        assertEquals("您尚未进行实名认证，暂无法开启信用积分！请您完成实名认证后重试。", text(more, R.id.tv_tip_content));
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void savingTheInviteCodeNeedsTheStoragePermission() {
        logIn(PHONE, PASSWORD);
        InviteDownloadActivity invite = Robolectric.buildActivity(InviteDownloadActivity.class).setup().get();
        // Before any choice, the save layout is hidden and the rl_shadow panel asks for
        // permission.
        assertEquals(View.GONE, invite.findViewById(R.id.sl_show).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.rl_shadow).getVisibility());
        // Declining on the panel only toasts; no permission request is made.
        invite.findViewById(R.id.tv_jujue).performClick();
        assertEquals("禁止获取权限，将无法保存图片", toast());

        // Confirming asks the system for WRITE_EXTERNAL_STORAGE.
        invite.findViewById(R.id.tv_queren).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the test delivers the result itself; -1 is
        // PackageManager.PERMISSION_DENIED.
        invite.onRequestPermissionsResult(shadowOf(invite).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("权限被禁止，将无法保存图片", toast());
        assertEquals(View.GONE, invite.findViewById(R.id.sl_show).getVisibility());

        // The permission is granted in the shadow application first, so any check the screen makes
        // agrees with the 0 (PERMISSION_GRANTED) result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invite.onRequestPermissionsResult(shadowOf(invite).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(View.VISIBLE, invite.findViewById(R.id.sl_show).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.rl_shadow).getVisibility());
    }
}
