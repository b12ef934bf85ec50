/*
 * Runs the account features end to end. Each test drives real screens with taps and typed text,
 * reads SMS codes and account state straight from the server's accounts, and afterwards checks the
 * toasts, the USER_DATA preferences and the server. Screen changes are followed with next, which
 * takes the intent the current screen started and builds that activity from it, so every hop also
 * asserts which screen opened. Most tests log in first through AppTest.logIn; screens the app
 * never opens are built directly.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.AboutMyAccountActivity;
import www.joycard.org.gongjioaqrcodebus.activity.BalanceQueryingActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ForgetActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ModifyPassword;
import www.joycard.org.gongjioaqrcodebus.activity.ModifyPhoneChangeActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ModifyPhoneSuccessActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MyWalletActivity;
import www.joycard.org.gongjioaqrcodebus.activity.RegisterActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SettingActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ZhangHuGuanLiActivity;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in and out, passwords, phone change, account deletion, my account and wallet. */
public class AccountJobsTest extends AppTest {

    /**
     * A phone the seeded data does not hold; the tests register it or move an account to it.
     */
    static final String NEW_PHONE = "13912345678";

    /** Builds the activity the screen started last, which must be of the class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // One idle of the main looper lets a start posted by the tap happen before the intent is
        // read.
        waitUntil(() -> true);
        // Taking the intent removes it from the shadow's queue, so each call reads the next start
        // in order; a null result means no screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the intent hands its extras to the new screen, as the phone prefilled
        // after registering shows.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared, so the wait ends as soon as the newest toast has exactly
     * this text, or fails after waitUntil's ten seconds.
     */
    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static SharedPreferences userData() {
        // The same USER_DATA file, mode 0, that the login fills and AppTest.logIn polls for the
        // session.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", 0);
    }

    /** The "me" tab of the main screen, shown. */
    static FragmentMe meTab(MainActivity main) {
        main.findViewById(R.id.tv_tab_me).performClick();
        waitUntil(() -> true);
        // Returns the first FragmentMe among the fragments; with none, the AssertionError below
        // ends the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMe) {
                return (FragmentMe) fragment;
            }
        }
        throw new AssertionError("no me tab");
    }

    /** From the app's start, the login screen that the me tab's "log in now" opens. */
    static LoginActivity loginScreen() {
        MainActivity main = StartJobTest.startApp();
        // Started logged out, the tab's info row opens the login screen.
        meTab(main).getView().findViewById(R.id.ll_my_info).performClick();
        return next(main, LoginActivity.class);
    }

    /** Types the phone and password on the login screen, agrees to the terms and presses log in. */
    static void pressLogIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_input_user, phone);
        type(login, R.id.et_input_psw, password);
        // A single tap on the agreement box, on a fresh login screen, is what lets the login
        // through; AccountRulesTest shows the refusal without it.
        login.findViewById(R.id.iv_agree).performClick();
        login.findViewById(R.id.tv_button_login).performClick();
    }

    /** Asks for a password SMS code on ForgetActivity or ModifyPassword, then sets the new password. */
    void setNewPassword(Activity screen, String phone, String password) {
        type(screen, R.id.et_input_forget_user, phone);
        screen.findViewById(R.id.tv_forget_send_msg).performClick();
        waitForToast("验证码获取成功，请注意查收");
        // The code is read from the server under the password purpose for this phone, as a user
        // would read it from the SMS.
        type(screen, R.id.et_forget_yanzheng, server.accounts.smsCode("password", phone));
        type(screen, R.id.et_new_password, password);
        type(screen, R.id.et_second_password, password);
        screen.findViewById(R.id.queren).performClick();
        // Waiting for the screen to finish marks the accepted change; every caller then expects
        // the success toast and a login screen.
        waitUntil(screen::isFinishing);
    }

    /** Presses "log in" with the phone and password and waits for the server's answer as a toast. */
    static String loginAnswer(String phone, String password) {
        // Clearing the toasts first keeps an earlier toast from being taken as this login's
        // answer.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pressLogIn(login, phone, password);
        // Any toast ends the wait, success or refusal, and its text is the answer.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerFromTheLoginScreen() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.ll_login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_register_user, NEW_PHONE);
        register.findViewById(R.id.register_send_yanzhen).performClick();
        waitForToast("验证码获取成功，请注意查收");
        type(register, R.id.et_yanzheng, server.accounts.smsCode("register", NEW_PHONE));
        type(register, R.id.et_resister_pasw1, "new456");
        type(register, R.id.et_register_pasw2, "new456");
        register.findViewById(R.id.register).performClick();
        // The register screen finishes once the server accepts the account.
        waitUntil(register::isFinishing);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new456", server.accounts.byPhone(NEW_PHONE).password);
        // After registering, the app opens the login screen with the new phone already typed in.
        LoginActivity again = next(register, LoginActivity.class);
        assertEquals(NEW_PHONE, text(again.getWindow().getDecorView(), R.id.et_input_user));
        assertEquals("登录成功", loginAnswer(NEW_PHONE, "new456"));
    }

    @Test
    public void logInWithAPasswordStoresTheUserAndTheKey() {
        LoginActivity login = loginScreen();
        pressLogIn(login, PHONE, PASSWORD);
        waitUntil(login::isFinishing);

        Accounts.User user = server.accounts.byPhone(PHONE);
        SharedPreferences data = userData();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, data.getString("user_phone", ""));
        // The stored figures are the seeded user's, copied as strings by the login.
        assertEquals("35.50", data.getString("user_balance", ""));
        assertEquals("10.00", data.getString("user_yajin", ""));
        assertEquals(user.logicalCard, data.getString("user_LOGICAL_CARD", ""));
        assertEquals("1", data.getString("user_iskaitongqr", ""));
        assertEquals(user.session, data.getString("user_session", ""));
        // The key the server issued for this login lands in the EncryptString preferences.
        assertEquals(user.key, login.getSharedPreferences("EncryptString", 0).getString("encrypt", ""));
        // Without "remember password" the password is not kept on the device.
        assertEquals("", login.getSharedPreferences("NAME_PW", 0).getString("user_psw", ""));
    }

    @Test
    public void logOutFromTheMeTab() {
        logIn(PHONE, PASSWORD);
        View me = meTab(StartJobTest.startApp()).getView();
        // Waiting until the tab shows 2.00 in tv_my_givemoney makes sure its logged-in data has
        // arrived before logging out.
        waitUntil(() -> "2.00".equals(text(me, R.id.tv_my_givemoney)));
        me.findViewById(R.id.ll_more_logout).performClick();
        // The confirmation dialog's positive button carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // One idle lets the logout's updates to the tab and the preferences run.
        waitUntil(() -> true);

        assertEquals("", userData().getString("user_phone", ""));
        assertEquals(View.VISIBLE, me.findViewById(R.id.ll_my_info).getVisibility());
        assertEquals("立即登录", text(me, R.id.tv_my_name));
    }

    @Test
    public void forgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.ll_login_forgetpsw).performClick();
        ForgetActivity forget = next(login, ForgetActivity.class);
        setNewPassword(forget, PHONE, "fresh789");

        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The reset screen leads to the login screen; after that only the new password is
        // accepted.
        next(forget, LoginActivity.class);
        assertEquals("密码错误", loginAnswer(PHONE, PASSWORD));
        assertEquals("登录成功", loginAnswer(PHONE, "fresh789"));
    }

    @Test
    public void changedPasswordFromTheMeTabLogsInAlone() {
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        // Logged in, the me tab's ll_setting_modify row opens ModifyPassword, which setNewPassword
        // drives like the reset screen.
        meTab(main).getView().findViewById(R.id.ll_setting_modify).performClick();
        ModifyPassword modify = next(main, ModifyPassword.class);
        setNewPassword(modify, PHONE, "other246");

        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        next(modify, LoginActivity.class);
        assertEquals("密码错误", loginAnswer(PHONE, PASSWORD));
        assertEquals("登录成功", loginAnswer(PHONE, "other246"));
    }

    /** Nothing in the app opens the phone change screen (the settings row only says it is coming): it starts as declared. */
    @Test
    public void changeTheBoundPhoneThenTheNewPhoneLogsIn() {
        logIn(PHONE, PASSWORD);
        // Built directly after logging in, so the screen runs with the stored session.
        ModifyPhoneChangeActivity change = Robolectric.buildActivity(ModifyPhoneChangeActivity.class).setup().get();
        type(change, R.id.Etphone, NEW_PHONE);
        change.findViewById(R.id.getSms).performClick();
        waitForToast("验证码已发送至" + NEW_PHONE);
        type(change, R.id.sms, server.accounts.smsCode("changePhone", NEW_PHONE));
        change.findViewById(R.id.login_btn).performClick();
        waitUntil(change::isFinishing);

        assertEquals("手机号更换成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // A successful change clears the stored phone, logging the app out.
        assertEquals("", userData().getString("user_phone", ""));
        ModifyPhoneSuccessActivity success = next(change, ModifyPhoneSuccessActivity.class);
        success.findViewById(R.id.tv_relogin).performClick();
        next(success, LoginActivity.class);
        // The account moved: the old phone no longer finds it, and the new phone logs in with the
        // old password.
        assertNull(server.accounts.byPhone(PHONE));
        assertEquals("登录成功", loginAnswer(NEW_PHONE, PASSWORD));
    }

    @Test
    public void deleteTheAccountFromTheSettings() {
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        meTab(main).getView().findViewById(R.id.ll_my_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        // The delete row asks for confirmation before the account is removed.
        settings.findViewById(R.id.ll_more_deleteaccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitUntil(settings::isFinishing);

        assertEquals("账户已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("", userData().getString("user_phone", ""));
        next(settings, LoginActivity.class);
        assertNull(server.accounts.byPhone(PHONE));
        // Once the account is deleted, the server answers a login for the phone as an unregistered
        // number.
        assertEquals("该手机号尚未注册", loginAnswer(PHONE, PASSWORD));
    }

    /** Nothing in the app opens the account management screen: it starts as declared, with the title its code reads. */
    @Test
    public void deleteTheAccountFromTheMeTab() {
        logIn(PHONE, PASSWORD);
        View me = meTab(StartJobTest.startApp()).getView();
        me.findViewById(R.id.ll_more_deleteaccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The me tab stays open, so the end is marked by the stored phone being cleared, not by a
        // screen finishing.
        waitUntil(() -> userData().getString("user_phone", "").isEmpty());

        assertEquals("账户已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("立即登录", text(me, R.id.tv_my_name));
        assertNull(server.accounts.byPhone(PHONE));
    }

    @Test
    public void deleteTheAccountFromTheAccountManagement() {
        logIn(PHONE, PASSWORD);
        meTab(StartJobTest.startApp());
        // Opening the me tab fills give_money in the preferences; the management screen is built
        // only after that.
        waitUntil(() -> !userData().getString("give_money", "").isEmpty());
        // The screen reads its title from the title extra, so the intent supplies it.
        Intent intent = new Intent().putExtra("title", "账户管理");
        ZhangHuGuanLiActivity manage = Robolectric.buildActivity(ZhangHuGuanLiActivity.class, intent).setup().get();
        // The balance text is complete once it ends with 元.
        waitUntil(() -> text(manage.getWindow().getDecorView(), R.id.tv_balance).endsWith("元"));
        // The phone is shown with its middle four digits masked: 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(manage.getWindow().getDecorView(), R.id.phone));
        // 47.50 equals the seeded 35.50 balance plus the 2.00 and 10.00 figures the other screens
        // show.
        assertEquals("47.50元", text(manage.getWindow().getDecorView(), R.id.tv_balance));

        // Here deleting needs no confirmation dialog; the screen finishes and opens the login
        // screen.
        manage.findViewById(R.id.ll_more_accountdelete).performClick();
        waitUntil(manage::isFinishing);
        assertEquals("账户已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("", userData().getString("user_phone", ""));
        next(manage, LoginActivity.class);
        assertEquals("该手机号尚未注册", loginAnswer(PHONE, PASSWORD));
    }

    @Test
    public void myAccountFromTheHomeTileShowsMoneyCardAndRealName() {
        Accounts.User user = server.accounts.byPhone(PHONE);
        // Marking the user name-verified on the server before login makes the screen show
        // tv_realname_flag.
        user.nameVerified = true;
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_about_elt).performClick();
        AboutMyAccountActivity account = next(main, AboutMyAccountActivity.class);
        View screen = account.getWindow().getDecorView();
        // Both the given money and the verified flag load after the screen starts, so the wait
        // covers both.
        waitUntil(() -> "2.00".equals(text(screen, R.id.tv_my_givemoney))
                && screen.findViewById(R.id.tv_realname_flag).getVisibility() == View.VISIBLE);

        assertEquals("35.50", text(screen, R.id.tv_my_balance));
        assertEquals("10.00", text(screen, R.id.tv_deposit));
        assertEquals("元（已冻结）", text(screen, R.id.tv_deposit_yuan));
        assertEquals("卡号：" + user.logicalCard, text(screen, R.id.tv_cardno_new));
    }

    @Test
    public void myWalletFromTheMeTab() {
        logIn(PHONE, PASSWORD);
        // Changing the server's amount after login shows that the tab reads the balance from the
        // server, formatted to two decimals: 12.3 becomes 12.30, not the stored 35.50.
        server.accounts.byPhone(PHONE).amount = 12.3;
        MainActivity main = StartJobTest.startApp();
        View me = meTab(main).getView();
        waitUntil(() -> "12.30".equals(text(me, R.id.tv_my_balance)));
        assertEquals("2.00", text(me, R.id.tv_my_givemoney));
        assertEquals("元（已冻结）", text(me, R.id.tv_deposit_yuan));
        assertEquals("卡号：" + server.accounts.byPhone(PHONE).logicalCard, text(me, R.id.tv_cardno_new));

        me.findViewById(R.id.ll_my_wallet).performClick();
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        View screen = wallet.getWindow().getDecorView();
        waitUntil(() -> "12.30".equals(text(screen, R.id.tv_wallet_balance)));
        assertEquals("2.00", text(screen, R.id.tv_wallet_givemoney));
        // The wallet joins the deposit and its frozen suffix in one text.
        assertEquals("10.00元（已冻结）", text(screen, R.id.tv_wallet_deposit));
    }

    /** Nothing in the app opens the balance query screen: it starts as declared and shows the stored balance. */
    @Test
    public void balanceQueryShowsTheStoredBalance() {
        logIn(PHONE, PASSWORD);
        BalanceQueryingActivity query = Robolectric.buildActivity(BalanceQueryingActivity.class).setup().get();
        // No wait is needed: the screen shows the balance the login stored, 35.50, as soon as it
        // is set up.
        assertEquals("35.50", text(query.getWindow().getDecorView(), R.id.tv_balance));
        assertEquals("余额查询", text(query.getWindow().getDecorView(), R.id.tv_title));
    }
}
