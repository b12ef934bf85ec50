/*
 * Drives the app's real-name and e-account screens end to end under Robolectric against the server
 * field inherited from AppTest, and checks both what the screens show and what the server's
 * account records hold afterwards. Each flow starts with more() and then chains open() calls. open
 * clicks through click, which pauses, clicks and drains the main looper. It then uses next, which
 * waits in started for the intent and builds that activity with setup. The static
 * SecondAccountBackCardInfoActivity.ThreeCardYuE is shared by every screen and run, so eAccount
 * clears it before waiting on it. SecondAccountRulesTest reuses these helpers through a static
 * import.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import backend.BackendServer;
import backend.SecondAccountApi;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreNewActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.*;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification and the bank e-account, from the main screen's "more" menu and the "me" tab. */
public class SecondAccountJobsTest extends AppTest {

    /** Logs the user in, starts the app and opens the "more" menu from the home tab. */
    static MoreNewActivity more(String phone, String password) {
        logIn(phone, password);
        return open(StartJobTest.startApp(), R.id.ll_home_more, MoreNewActivity.class);
    }

    /** Clicks as a user does, a second after the last guarded click (CommonUtil.isFastClick drops quicker ones). */
    static void click(Activity screen, int id) {
        pauseBeforeTap();
        screen.findViewById(id).performClick();
        // Draining the main looper runs what the click posted, so started activities, toasts and
        // popups exist before the caller looks; answers from the server can still come later,
        // which is what the waits elsewhere cover.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and builds the activity the click started (once the app has started one), which must be of the class. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Builds the activity from the very intent the app sent, so its extras reach onCreate;
        // setup takes it through create, start and resume.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The intent of the activity started next (once the app has started one), which must be of the class. */
    static Intent started(Activity from, Class<?> cls) {
        // Peeks rather than pops while waiting, so the intent stays queued for the next line to
        // take.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if some other activity was started first, since the queue is read in start order.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the photo view and answers the picker it starts with a picked image file. */
    static void pickPhoto(Activity screen, int id) throws Exception {
        click(screen, id);
        // Popping the picker request here keeps it out of the queue, so a later started() sees the
        // screen after the picker and not the picker itself.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The name carries the view id, so the front and back photos are two files and the second
        // does not overwrite the first.
        File file = new File(screen.getCacheDir(), "id" + id + ".jpg");
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The try block closes the stream, so the JPEG is complete on disk before the screen
            // reads its path.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Hands the screen's onActivityResult the captured request with ImagePicker's result code
        // and a one-item list, the shape the picker's own answer has.
        shadowOf(screen).receiveResult(request, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static SecondAccountApi.EAccount account(BackendServer server, String phone) {
        // The server keeps the e-account under the key "second" in the account's extra map; this
        // is null once the account is closed or that entry removed.
        return (SecondAccountApi.EAccount) server.accounts.byPhone(phone).extra.get("second");
    }

    /** The content of the popup shown last (the app's confirm panels are popups). */
    static View popup() {
        // Returns whichever popup the application showed last, so a caller must first make sure
        // the one it wants has appeared.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The e-account screen, from the "more" menu, once it shows the balance. */
    static SecondAccountBackCardInfoActivity eAccount(MoreNewActivity more) {
        // Clearing the static first makes the wait below see this screen's balance answer, not one
        // left by an earlier opening.
        SecondAccountBackCardInfoActivity.ThreeCardYuE = null;
        SecondAccountBackCardInfoActivity info = open(more, R.id.rl_account2, SecondAccountBackCardInfoActivity.class);
        // The layout's "0.00" shows before the balance query answers; the answer also sets ThreeCardYuE.
        waitUntil(() -> SecondAccountBackCardInfoActivity.ThreeCardYuE != null);
        return info;
    }

    /** Real-name verification from the "more" menu: agreement, SMS code, the two ID-card photos. */
    RealNameAuthSuccessActivity verifyRealName(MoreNewActivity more, String phone) throws Exception {
        RealNameAuthActivity auth = open(more, R.id.rl_realname, RealNameAuthActivity.class);
        // The agreement is ticked before starting; the rules test shows a start without it is
        // refused.
        click(auth, R.id.ll_checkbox);
        click(auth, R.id.startRealNameAuth);
        click(auth, R.id.tv_send_sms);
        // The toast appears only once the server answers the send request, hence the wait.
        waitUntil(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Reads the code the server issued for the "realName" purpose and this phone, so the test
        // need not know it.
        type(auth, R.id.et_sms_input, server.accounts.smsCode("realName", phone));
        AuthRealNameActivity photos = open(auth, R.id.tv_queren, AuthRealNameActivity.class);
        pickPhoto(photos, R.id.ivIDCardZheng);
        pickPhoto(photos, R.id.ivIDCardFan);
        return open(photos, R.id.btnNext, RealNameAuthSuccessActivity.class);
    }

    @Test
    public void realNameVerificationWithSmsCodeAndIdPhotosShowsTheVerifiedIdentity() throws Exception {
        RealNameAuthSuccessActivity done = verifyRealName(more(PHONE, PASSWORD), PHONE);
        assertEquals("张三", text(done, R.id.tvUserName));
        // The ID number shows masked, so only its first four and last four characters are matched,
        // after removing spaces.
        assertTrue(text(done, R.id.tvSFZ).replace(" ", "").matches("4103\\*+0017"));
        // The verification is recorded on the server account, not just on screen.
        assertTrue(server.accounts.byPhone(PHONE).nameVerified);
    }

    @Test
    public void openingTheEAccountWithIdPhotosAndTypedIdentityThenRealNameReadsThatIdentity() throws Exception {
        // A fresh user with no e-account, so the e-account entry opens the introduction instead of
        // the balance screen.
        server.accounts.create("13900000012", "pass12");
        MoreNewActivity more = more("13900000012", "pass12");
        SecondAccountOpenActivity intro = open(more, R.id.rl_account2, SecondAccountOpenActivity.class);
        SecondAccountOpenProtocolActivity protocol = open(intro, R.id.instantOpen, SecondAccountOpenProtocolActivity.class);
        // Advances the main looper's clock seven seconds so work the protocol screen posted with a
        // delay has run before the agree click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        SecondAccountAuthRealNameActivity photos = open(protocol, R.id.tv_protocol_agree, SecondAccountAuthRealNameActivity.class);
        pickPhoto(photos, R.id.ivIDCardZheng);
        pickPhoto(photos, R.id.ivIDCardFan);
        SecondAccountTianUserInfoActivity form = open(photos, R.id.btnNext, SecondAccountTianUserInfoActivity.class);
        // The opening form starts empty because the server holds no identity for this new user,
        // unlike the prefilled re-upload form in the rules test.
        assertEquals("", text(form, R.id.et_name));
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_idcard, "330106199203150024");
        type(form, R.id.et_validity, "2019.03.01-2039.03.01");
        SecondAccountOpenSuccessActivity opened = open(form, R.id.btn_submit, SecondAccountOpenSuccessActivity.class);
        assertEquals("开户成功", ShadowToast.getTextOfLatestToast());
        SecondAccountApi.EAccount acc = account(server, "13900000012");
        // The typed name becomes the e-account holder on the server.
        assertEquals("李四", acc.name);
        SecondAccountBackCardInfoActivity info = open(opened, R.id.finish, SecondAccountBackCardInfoActivity.class);
        waitUntil(() -> "0.00".equals(text(info, R.id.moneyShow)));
        // Only the tail of the server's card number, from index 15 on, is compared with the end of
        // what the screen shows.
        assertTrue(text(info, R.id.cardNo).endsWith(acc.threeBankCard.substring(15)));
        // Verifying the real name afterwards reads back the identity typed while opening, and the
        // ID number lands on the user account as well.
        assertEquals("李四", text(verifyRealName(more, "13900000012"), R.id.tvUserName));
        assertEquals("330106199203150024", server.accounts.byPhone("13900000012").idCard);
    }

    @Test
    public void bindingAndUnbindingABankCard() {
        MoreNewActivity more = more(PHONE, PASSWORD);
        SAccountChooseKaiHuBankActivity cards = open(eAccount(more), R.id.tv_bankcard, SAccountChooseKaiHuBankActivity.class);
        // The e-account starts with one bound card, listed as the 9012 card.
        waitUntil(() -> screenText(cards.getWindow().getDecorView()).contains("中国农业银行(9012)"));
        SABindCardActivity bind = open(cards, R.id.AddBankCard, SABindCardActivity.class);
        type(bind, R.id.editCard, "6222021234567890123");
        type(bind, R.id.editPhone, "13800000001");
        click(bind, R.id.sendSms);
        waitUntil(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.etSms, server.accounts.smsCode("bindCard", "13800000001"));
        click(bind, R.id.btnSubmit);
        // The bind screen finishes itself on success, so waiting on that also means the toast
        // checked next is the success one.
        waitUntil(bind::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        // The one existing card plus the newly bound one.
        assertEquals(2, account(server, PHONE).cards.size());

        // Reopened so the list is queried again and includes the new 0123 card.
        SAccountChooseKaiHuBankActivity again = open(eAccount(more), R.id.tv_bankcard, SAccountChooseKaiHuBankActivity.class);
        waitUntil(() -> screenText(again.getWindow().getDecorView()).contains("中国工商银行(0123)"));
        click(again, R.id.unbind);
        // Unbinding asks for confirmation in a popup; clicking its submit view confirms.
        popup().findViewById(R.id.submitUnBind).performClick();
        waitUntil(() -> !screenText(again.getWindow().getDecorView()).contains("中国农业银行(9012)"));
        // The old 9012 card is the one removed, leaving the new card first in the server's list.
        assertEquals("6222021234567890123", account(server, PHONE).cards.get(0).get("bind_medium"));
    }

    @Test
    public void transferringOutAndInShowsInTheRecords() {
        SecondAccountBackCardInfoActivity info = eAccount(more(PHONE, PASSWORD));
        // The 50 moved out leaves the e-account, as the "- 50.00元" record below shows.
        SecondAccountChargeActivity out = open(info, R.id.bankcard_tixian, SecondAccountChargeActivity.class);
        type(out, R.id.EDzhuanRuChange, "50");
        SecondAccountChargeSuccessActivity done = open(out, R.id.submitZhuanRu, SecondAccountChargeSuccessActivity.class);
        assertEquals("50.00", text(done, R.id.tvJInE));
        SecondAccountChargeActivity in = open(info, R.id.bankcard_charge, SecondAccountChargeActivity.class);
        type(in, R.id.EDzhuanRuChange, "30");
        open(in, R.id.submitZhuanRu, SecondAccountChargeSuccessActivity.class);
        SecondAccountApi.EAccount acc = account(server, PHONE);
        // From 200 the 50 out is taken at once, 150, while the 30 in waits in pending, so the
        // balance is still 150.
        assertEquals(150.0, acc.balance, 0.001);
        // Marking the pending transfer in as paid lets the server credit it when the records are
        // read: 150 + 30 = 180, checked after they load.
        acc.pending.get(0).put("paid", true);

        SecondAccountDealRecordActivity records = open(info, R.id.bankcard_dealrecord, SecondAccountDealRecordActivity.class);
        waitUntil(() -> screenText(records.getWindow().getDecorView()).contains("转入"));
        String shown = screenText(records.getWindow().getDecorView());
        // The later 30.00 transfer in is listed above the earlier 50.00 transfer out.
        assertTrue(shown, shown.indexOf("30.00元") < shown.indexOf("- 50.00元"));
        assertEquals(180.0, acc.balance, 0.001);
        // findViewById returns the first rlClick in the view tree, so this opens the top record,
        // the transfer in.
        SecondAccountDealInfoActivity deal = open(records, R.id.rlClick, SecondAccountDealInfoActivity.class);
        assertEquals("转入 30.00元 6228****9012", text(deal, R.id.tvDealType) + " " + text(deal, R.id.tvDealMoney) + " " + text(deal, R.id.tvDealCardNo));
    }

    @Test
    public void closingTheEAccountOnceItIsEmpty() {
        MoreNewActivity more = more(PHONE, PASSWORD);
        SecondAccountChargeActivity out = open(eAccount(more), R.id.bankcard_tixian, SecondAccountChargeActivity.class);
        // The all-amount button followed by submit empties the account, which closing needs, as
        // the rules test shows.
        click(out, R.id.btnAllZhuanChu);
        open(out, R.id.submitZhuanRu, SecondAccountChargeSuccessActivity.class);
        SecondAccountInfoActivity info = open(eAccount(more), R.id.bankcard_saccountinfo, SecondAccountInfoActivity.class);
        assertEquals("张三", text(info, R.id.tvUserName));
        click(info, R.id.btnXiaoKa);
        // The closing confirmation reuses the submitUnBind id of the unbinding popup.
        popup().findViewById(R.id.submitUnBind).performClick();
        waitUntil(() -> "销户成功".equals(ShadowToast.getTextOfLatestToast()));
        // Closing deletes the e-account from the server account.
        assertNull(account(server, PHONE));
    }

    @Test
    public void signingSmallPayThenRechargingTheBusBalanceFromTheEAccount() throws Exception {
        SecondAccountOpenSmallProtocolActivity sign = open(eAccount(more(PHONE, PASSWORD)), R.id.tv_bankcard_recharge, SecondAccountOpenSmallProtocolActivity.class);
        // Unticked, the agreement is not signed.
        click(sign, R.id.tv_open_protocol);
        // Nothing on screen marks the refusal, so a short real sleep gives any request time to
        // reach the server before the flag is checked.
        Thread.sleep(500);
        assertFalse(account(server, PHONE).protocol);
        click(sign, R.id.checkbox);
        SecondAccountRechargeActivity recharge = open(sign, R.id.tv_open_protocol, SecondAccountRechargeActivity.class);
        click(recharge, R.id.tv_button_50);
        SAChargeInfoActivity pay = open(recharge, R.id.btn_chongzhi, SAChargeInfoActivity.class);
        click(pay, R.id.toPay);
        type(pay, R.id.editPwd, PASSWORD);
        open(pay, R.id.btnSubmit, SecondAccountChargeSuccessActivity.class);
        // The 50 comes out of the e-account, 200 − 50 = 150, and goes onto the bus balance, 35.5 +
        // 50 = 85.5.
        assertEquals(150.0, account(server, PHONE).balance, 0.001);
        assertEquals(85.5, server.accounts.byPhone(PHONE).amount, 0.001);
    }

    @Test
    public void rechargingFromTheMeTabWithTheEAccountPayType() {
        SecondAccountBackCardInfoActivity.ThreeCardYuE = null; // the e-account screen not opened in this run
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        click(main, R.id.tv_tab_me);
        ChongZhiActivity recharge = open(main, R.id.ll_person_balance, ChongZhiActivity.class);
        click(recharge, R.id.ll_paytype_ecard);
        click(recharge, R.id.tv_button_20);
        click(recharge, R.id.btn_chongzhi);
        // The popup only shows once the server has answered the recharge request.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("您还没有开通小额免密，无法使用工行电子账户充值！", ((TextView) popup().findViewById(R.id.hintTv)).getText().toString());
        popup().findViewById(R.id.bindCard).performClick();
        // The popup's button starts the signing screen; next waits for that start instead of
        // clicking anything.
        SecondAccountOpenSmallProtocolActivity sign = next(recharge, SecondAccountOpenSmallProtocolActivity.class);
        click(sign, R.id.checkbox);
        SecondAccountRechargeActivity busRecharge = open(sign, R.id.tv_open_protocol, SecondAccountRechargeActivity.class);
        // Signing with the box ticked sets the protocol flag on the server.
        assertTrue(account(server, PHONE).protocol);
        click(busRecharge, R.id.tv_button_20);
        SAChargeInfoActivity pay = open(busRecharge, R.id.btn_chongzhi, SAChargeInfoActivity.class);
        click(pay, R.id.toPay);
        type(pay, R.id.editPwd, PASSWORD);
        open(pay, R.id.btnSubmit, SecondAccountChargeSuccessActivity.class);
        // The e-account goes 200 − 20 = 180, the bus balance 35.5 + 20 = 55.5.
        assertEquals(180.0, account(server, PHONE).balance, 0.001);
        assertEquals(55.5, server.accounts.byPhone(PHONE).amount, 0.001);
    }
}
