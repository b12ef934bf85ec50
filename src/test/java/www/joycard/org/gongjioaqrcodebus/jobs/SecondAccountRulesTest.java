/*
 * Checks the refusals along the same flows. Checks made on the client toast at once after the
 * click and are asserted directly. The server's refusals arrive later and are awaited with
 * waitUntil. Some screens are built directly with Robolectric and the extras they read instead of
 * being reached through the menus, after a logIn. After the refusals each test checks that the
 * server state stayed put: the verification flag, the card count, the e-account balance or the bus
 * balance.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static www.joycard.org.gongjioaqrcodebus.jobs.SecondAccountJobsTest.*;

/** The checks of the real-name and e-account screens, and the server's refusals. */
public class SecondAccountRulesTest extends AppTest {

    static String toast() {
        // String.valueOf turns "no toast yet" into the text "null", so the equals checks inside
        // waitUntil never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameNeedsTheAgreementTheSmsCodeTwoPhotosAndAnIdentityTheServerCanRead() throws Exception {
        server.accounts.create("13900000012", "pass12");
        logIn("13900000012", "pass12");
        // Built directly; the logIn above supplies the user the screen acts for.
        RealNameAuthActivity auth = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        click(auth, R.id.startRealNameAuth);
        assertEquals("请同意实名认证服务协议，并开始实名认证", toast());
        // A refused start leaves the tip hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.ll_realname_tip).getVisibility());
        click(auth, R.id.ll_checkbox);
        click(auth, R.id.startRealNameAuth);
        click(auth, R.id.tv_queren);
        // Confirming with no code typed is refused by the client, so no wait is needed.
        assertEquals("请输入验证码", toast());
        click(auth, R.id.tv_send_sms);
        waitUntil(() -> "验证码已发送".equals(toast()));
        type(auth, R.id.et_sms_input, "12345");
        click(auth, R.id.tv_queren);
        // A code the server did not issue is refused by the server, so this one is awaited.
        waitUntil(() -> "验证码错误".equals(toast()));
        type(auth, R.id.et_sms_input, server.accounts.smsCode("realName", "13900000012"));
        AuthRealNameActivity photos = open(auth, R.id.tv_queren, AuthRealNameActivity.class);
        click(photos, R.id.btnNext);
        // Going on with no photos picked is refused locally.
        assertEquals("身份证件还未选择", toast());
        pickPhoto(photos, R.id.ivIDCardZheng);
        pickPhoto(photos, R.id.ivIDCardFan);
        click(photos, R.id.btnNext);
        // Nobody has given the server this user's name and ID number yet (that happens when opening the e-account).
        waitUntil(() -> "身份证信息识别失败，请重新上传".equals(toast()));
        assertFalse(server.accounts.byPhone("13900000012").nameVerified);
    }

    @Test
    public void reUploadedIdPhotosMustCarryTheIdentityTheAccountWasOpenedWith() throws Exception {
        // The default account already has an e-account, so its balance screen offers the photo
        // re-upload entry.
        SecondAccountAuthRealNameActivity photos = open(eAccount(more(PHONE, PASSWORD)), R.id.tv_imginput, SecondAccountAuthRealNameActivity.class);
        pickPhoto(photos, R.id.ivIDCardZheng);
        pickPhoto(photos, R.id.ivIDCardFan);
        SecondAcountImgInputActivity form = open(photos, R.id.btnNext, SecondAcountImgInputActivity.class);
        // The form comes prefilled with the identity the e-account was opened with.
        assertEquals("张三 410303199001010017 2016.05.10-2036.05.10",
                text(form, R.id.et_name) + " " + text(form, R.id.et_idcard) + " " + text(form, R.id.et_validity));
        // An empty validity alone is enough for the local check to refuse.
        type(form, R.id.et_validity, "");
        click(form, R.id.btn_submit);
        assertEquals("请填写姓名、身份证号和证件有效期", toast());
        type(form, R.id.et_validity, "2016.05.10-2036.05.10");
        type(form, R.id.et_name, "张三丰");
        click(form, R.id.btn_submit);
        // A name differing from the registered one passes the local check but is refused by the
        // server.
        waitUntil(() -> "证件信息与已登记的身份信息不一致".equals(toast()));
        type(form, R.id.et_name, "张三");
        click(form, R.id.btn_submit);
        waitUntil(form::isFinishing);
        assertEquals("证件影像已更新", toast());
    }

    @Test
    public void bindingACardNeedsACardNumberTheBankAcceptsAndTheRightSmsCode() {
        logIn(PHONE, PASSWORD);
        SABindCardActivity bind = Robolectric.buildActivity(SABindCardActivity.class).setup().get();
        click(bind, R.id.sendSms);
        // The card number is checked before the phone.
        assertEquals("请输入卡号", toast());
        type(bind, R.id.editCard, "12345");
        click(bind, R.id.sendSms);
        assertEquals("请输入手机号", toast());
        type(bind, R.id.editPhone, "13800000001");
        click(bind, R.id.sendSms);
        // With both fields filled the request reaches the server, which rejects this card number.
        waitUntil(() -> "银行卡号有误".equals(toast()));
        type(bind, R.id.editCard, "6222021234567890123");
        click(bind, R.id.sendSms);
        waitUntil(() -> "验证码获取成功".equals(toast()));
        type(bind, R.id.etSms, "12345");
        click(bind, R.id.btnSubmit);
        waitUntil(() -> "验证码错误".equals(toast()));
        // No refusal bound anything: the account keeps its one card.
        assertEquals(1, account(server, PHONE).cards.size());
    }

    @Test
    public void noTransferOutOverTheBalanceAndNoClosingWhileMoneyIsLeft() {
        SecondAccountBackCardInfoActivity info = eAccount(more(PHONE, PASSWORD));
        SecondAccountChargeActivity out = open(info, R.id.bankcard_tixian, SecondAccountChargeActivity.class);
        click(out, R.id.submitZhuanRu);
        assertEquals("请输入金额", toast());
        type(out, R.id.EDzhuanRuChange, "0");
        click(out, R.id.submitZhuanRu);
        assertEquals("金额要大于0元", toast());
        // One cent over the 200 balance, refused on the client.
        type(out, R.id.EDzhuanRuChange, "200.01");
        click(out, R.id.submitZhuanRu);
        assertEquals("当前卡可转余额不足", toast());
        SecondAccountInfoActivity details = open(info, R.id.bankcard_saccountinfo, SecondAccountInfoActivity.class);
        click(details, R.id.btnXiaoKa);
        // Closing is refused while the 200 balance is left.
        assertEquals("您的账户尚有可用余额，无法进行销户申请！", toast());
        assertEquals(200.0, account(server, PHONE).balance, 0.001);
    }

    @Test
    public void rechargingFromTheEAccountNeedsTheBalanceThePasswordAndTheSmallPayProtocol() {
        logIn(PHONE, PASSWORD);
        SecondAccountRechargeActivity recharge = Robolectric.buildActivity(SecondAccountRechargeActivity.class,
                new Intent().putExtra("balence", "200.00")).setup().get();
        click(recharge, R.id.ll_chongzhi_input);
        type(recharge, R.id.et_input_money, "200.5");
        click(recharge, R.id.btn_chongzhi);
        assertEquals("余额不足", toast());

        SAChargeInfoActivity pay = Robolectric.buildActivity(SAChargeInfoActivity.class,
                new Intent().putExtra("inputMoney", "20")).setup().get();
        click(pay, R.id.toPay);
        click(pay, R.id.btnSubmit);
        // Submitting with an empty password field is refused before any request.
        assertEquals("请输入登录密码", toast());
        type(pay, R.id.editPwd, "wrong1");
        click(pay, R.id.btnSubmit);
        waitUntil(() -> "登录密码错误".equals(toast()));
        // After a wrong password the field is cleared, so toPay is clicked again before retyping.
        assertEquals("", text(pay, R.id.editPwd));
        click(pay, R.id.toPay);
        type(pay, R.id.editPwd, PASSWORD);
        click(pay, R.id.btnSubmit);
        // With the right password the server still refuses, because the small-pay protocol is
        // unsigned.
        waitUntil(() -> "请先开通小额免密".equals(toast()));

        // Sets the flag straight on the server so the next check reaches the balance.
        account(server, PHONE).protocol = true;
        ChongZhiActivity chongZhi = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
        click(chongZhi, R.id.ll_paytype_ecard);
        click(chongZhi, R.id.ll_chongzhi_input);
        type(chongZhi, R.id.et_input_money, "300");
        // Clears the earlier local "余额不足" toast, so the wait below can only match the server's
        // answer.
        ShadowToast.reset();
        click(chongZhi, R.id.btn_chongzhi);
        waitUntil(() -> "余额不足".equals(toast()));
        // Dropping the e-account makes the server answer that there is none, so a popup is shown
        // instead of a toast.
        server.accounts.byPhone(PHONE).extra.remove("second");
        click(chongZhi, R.id.btn_chongzhi);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("您还没有开通工行电子账户，无法使用工行电子账户充值！", ((TextView) popup().findViewById(R.id.hintTv)).getText().toString());
        popup().findViewById(R.id.bindCard).performClick();
        assertNotNull(started(chongZhi, SecondAccountOpenActivity.class));
        // Every attempt was refused, so the bus balance is still 35.5.
        assertEquals(35.5, server.accounts.byPhone(PHONE).amount, 0.001);
    }
}
