/*
 * Checks the refusals of the account screens and the server. Each case types input, taps once
 * through toastAfterClick and compares the toast, then confirms that the server or the stored
 * login is unchanged. wrong turns a real SMS code from the server into one that cannot match, so
 * only the code check fails. A session the server replaces after the app stored it is shown to
 * clear the app's login, from the account screens and from a phone change.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.AboutMyAccountActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ForgetActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ModifyPhoneChangeActivity;
import www.joycard.org.gongjioaqrcodebus.activity.RegisterActivity;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.NEW_PHONE;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.loginAnswer;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.meTab;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.next;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.type;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.userData;
import static www.joycard.org.gongjioaqrcodebus.jobs.AccountJobsTest.waitForToast;

/** The checks the account screens and the server make, and what a lost session does. */
public class AccountRulesTest extends AppTest {

    static String toastAfterClick(View view) {
        // Resetting first means only a toast raised by this click can end the wait.
        ShadowToast.reset();
        view.performClick();
        // The first toast after the click is taken as the answer, whatever its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Another code of the same length: each digit one up. */
    static String wrong(String code) {
        StringBuilder out = new StringBuilder();
        for (char c : code.toCharArray()) {
            // Each digit is raised by one and 9 wraps to 0, so 4096 becomes 5107 and every
            // position differs from the real code.
            out.append((char) ('0' + (c - '0' + 1) % 10));
        }
        return out.toString();
    }

    @Test
    public void registerRefusesABadPhoneATakenPhoneAWrongCodeAndAPasswordOffTheRule() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View send = register.findViewById(R.id.register_send_yanzhen);
        View submit = register.findViewById(R.id.register);
        type(register, R.id.et_register_user, "1234567");
        // The same short number is refused by both buttons, each with its own message.
        assertEquals("手机号码格式不正确", toastAfterClick(send));
        assertEquals("手机号码格式不对", toastAfterClick(submit));
        type(register, R.id.et_register_user, PHONE);
        // The seeded phone is already registered, so no code is sent for it.
        assertEquals("该手机号已注册", toastAfterClick(send));

        type(register, R.id.et_register_user, NEW_PHONE);
        send.performClick();
        waitForToast("验证码获取成功，请注意查收");
        String code = server.accounts.smsCode("register", NEW_PHONE);
        type(register, R.id.et_yanzheng, wrong(code));
        type(register, R.id.et_resister_pasw1, "good123");
        type(register, R.id.et_register_pasw2, "good123");
        assertEquals("验证码输入有误", toastAfterClick(submit));
        type(register, R.id.et_yanzheng, code);
        type(register, R.id.et_register_pasw2, "good124");
        assertEquals("两次密码不一致，请重新输入", toastAfterClick(submit));
        type(register, R.id.et_resister_pasw1, "ab_1");
        type(register, R.id.et_register_pasw2, "ab_1");
        // ab_1 breaks the password rule even though both fields match.
        assertEquals("密码格式不正确", toastAfterClick(submit));
        assertNull(server.accounts.byPhone(NEW_PHONE));
    }

    @Test
    public void loginRefusesAWrongPasswordAnUnknownPhoneABadPasswordAndUnagreedTerms() {
        assertEquals("密码错误", loginAnswer(PHONE, "wrong1"));
        assertEquals("该手机号尚未注册", loginAnswer(NEW_PHONE, PASSWORD));
        // A two-letter password gets a format message rather than a wrong-password answer.
        assertEquals("请输入正确格式的密码", loginAnswer(PHONE, "ab"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_input_user, PHONE);
        type(login, R.id.et_input_psw, PASSWORD);
        // Without the terms ticked, the tap only toasts, and no session is stored.
        assertEquals("请先阅读并勾选页面协议", toastAfterClick(login.findViewById(R.id.tv_button_login)));
        assertEquals("", userData().getString("user_session", ""));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsClearsTheLogin() {
        logIn(PHONE, PASSWORD);
        // Logging the user in again on the server leaves the app with a session the server no
        // longer knows.
        server.accounts.login(server.accounts.byPhone(PHONE));
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_about_elt).performClick();
        next(main, AboutMyAccountActivity.class);
        // Opening the account screen meets the stale session, which clears the stored phone and
        // shows Commons.tips.
        waitUntil(() -> userData().getString("user_phone", "").isEmpty());
        assertEquals(Commons.tips, ShadowToast.getTextOfLatestToast());

        logIn(PHONE, PASSWORD);
        server.accounts.login(server.accounts.byPhone(PHONE));
        View me = meTab(StartJobTest.startApp()).getView();
        // The second round checks the me tab: its login row reappears and the session is emptied.
        waitUntil(() -> me.findViewById(R.id.ll_my_info).getVisibility() == View.VISIBLE);
        assertEquals("", userData().getString("user_session", ""));
    }

    @Test
    public void passwordResetRefusesAnUnknownPhoneAWrongCodeAndUnequalPasswords() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        View send = forget.findViewById(R.id.tv_forget_send_msg);
        View submit = forget.findViewById(R.id.queren);
        type(forget, R.id.et_input_forget_user, "123");
        // Three digits are not a phone; an unregistered phone is refused too, before any code is
        // sent.
        assertEquals("不是手机号码，请重新输入！", toastAfterClick(send));
        type(forget, R.id.et_input_forget_user, NEW_PHONE);
        assertEquals("手机号尚未注册", toastAfterClick(send));

        type(forget, R.id.et_input_forget_user, PHONE);
        send.performClick();
        waitForToast("验证码获取成功，请注意查收");
        String code = server.accounts.smsCode("password", PHONE);
        type(forget, R.id.et_forget_yanzheng, wrong(code));
        type(forget, R.id.et_new_password, "next123");
        type(forget, R.id.et_second_password, "next123");
        assertEquals("验证码输入有误", toastAfterClick(submit));
        type(forget, R.id.et_forget_yanzheng, code);
        type(forget, R.id.et_second_password, "next124");
        // The right code with unequal passwords is refused with the reset screen's own mismatch
        // message.
        assertEquals("再次密码输入不一致", toastAfterClick(submit));
        type(forget, R.id.et_new_password, "n");
        type(forget, R.id.et_second_password, "n");
        assertEquals("密码格式不正确", toastAfterClick(submit));
        // After all the refusals, the seeded password is unchanged.
        assertEquals(PASSWORD, server.accounts.byPhone(PHONE).password);
    }

    @Test
    public void phoneChangeRefusesATakenPhoneAWrongCodeAndALostSession() throws Exception {
        // Registering NEW_PHONE on the server first makes it a taken number for the change.
        server.accounts.create(NEW_PHONE, "taken1");
        logIn(PHONE, PASSWORD);
        ModifyPhoneChangeActivity change = Robolectric.buildActivity(ModifyPhoneChangeActivity.class).setup().get();
        View send = change.findViewById(R.id.getSms);
        View submit = change.findViewById(R.id.login_btn);
        // With both fields empty, each button asks for its missing input.
        assertEquals("请输入手机号码", toastAfterClick(send));
        assertEquals("请输入验证码", toastAfterClick(submit));
        type(change, R.id.Etphone, NEW_PHONE);
        assertEquals("该手机号已注册", toastAfterClick(send));

        String other = "13700000002";
        type(change, R.id.Etphone, other);
        assertEquals("验证码已发送至" + other, toastAfterClick(send));
        type(change, R.id.sms, wrong(server.accounts.smsCode("changePhone", other)));
        assertEquals("验证码错误", toastAfterClick(submit));
        // A wrong code keeps the account on the old phone and leaves the stored phone untouched.
        assertNotNull(server.accounts.byPhone(PHONE));
        assertEquals(PHONE, userData().getString("user_phone", ""));

        // Replacing the session on the server just before the correct code is submitted turns the
        // answer into the lost-session message.
        server.accounts.login(server.accounts.byPhone(PHONE));
        type(change, R.id.sms, server.accounts.smsCode("changePhone", other));
        Thread.sleep(1000); // the button ignores a press within a second of the last
        assertEquals("登录已失效，请重新登录", toastAfterClick(submit));
        assertNull(server.accounts.byPhone(other));
    }
}
