/*
 * Checks the refusals of the QR, recharge, order, ride-record and refund screens. Each test first
 * sets the server state that should trigger a refusal, then opens the activity straight from an
 * intent with show instead of navigating to it. RideJobsTest's helpers do the clicking and
 * waiting. logInAgain clears the stored login so that a test can switch from the seeded user to
 * the user newUser creates and back again. toast waits until the latest toast matches, while a
 * direct read expects the toast to be shown already when the click returns.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Accounts;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.DetailOrderActivity;
import www.joycard.org.gongjioaqrcodebus.activity.JiaoYiJiLuActivity;
import www.joycard.org.gongjioaqrcodebus.activity.JiaoyiMingXiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MyOrderActivity;
import www.joycard.org.gongjioaqrcodebus.activity.New_QRcodeAcitvity;
import www.joycard.org.gongjioaqrcodebus.activity.QRcodeAcitvity;
import www.joycard.org.gongjioaqrcodebus.activity.Refunding2Activity;
import www.joycard.org.gongjioaqrcodebus.activity.TuikuanActivity;
import www.joycard.org.gongjioaqrcodebus.activity.TuikuanFormActivity;
import www.joycard.org.gongjioaqrcodebus.fragment.Myorderunfinishfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static www.joycard.org.gongjioaqrcodebus.jobs.RideJobsTest.click;
import static www.joycard.org.gongjioaqrcodebus.jobs.RideJobsTest.next;
import static www.joycard.org.gongjioaqrcodebus.jobs.RideJobsTest.orders;
import static www.joycard.org.gongjioaqrcodebus.jobs.RideJobsTest.started;
import static www.joycard.org.gongjioaqrcodebus.jobs.RideJobsTest.text;
import static www.joycard.org.gongjioaqrcodebus.jobs.RideJobsTest.type;

/** The checks and refusals the QR, recharge, order, ride-record and refund screens rest on. */
public class RideRulesTest extends AppTest {

    /**
     * setup creates, starts and resumes the activity with the intent before returning it.
     */
    static <T extends Activity> T show(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs out (the app clears USER_DATA) and logs in as the user. */
    static void logInAgain(String phone, String password) {
        // commit writes synchronously, so the cleared login is gone before logIn runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", 0).edit().clear().commit();
        logIn(phone, password);
    }

    static void toast(String expected) {
        // Passes only once the latest toast equals expected; a matching toast that a later one
        // replaced does not count.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A second user, logged in, with some gift money but no orders and no rides. */
    Accounts.User newUser(double amount) {
        // Gift money of 1 makes the recharge screen read 1.00, which the recharge test waits for
        // before typing.
        Accounts.User user = server.accounts.create("13800000002", "abc123");
        user.amount = amount;
        user.giveMoney = 1;
        logInAgain(user.phone, "abc123");
        return user;
    }

    @Test
    public void theRideCodeNeedsALoginQrRidingOnEnoughMoneyAndALiveSession() {
        // Without a login, the QR tile leads to the login screen.
        click(StartJobTest.startApp(), R.id.iv_home_qrcode);
        next(LoginActivity.class);
        Accounts.User user = server.accounts.byPhone(PHONE);
        logIn(PHONE, PASSWORD);

        user.qrCode = "0";
        show(New_QRcodeAcitvity.class, null);
        toast("您还未开通二维码乘车");
        user.qrCode = "1";
        // 0.5 with no gift money brings up the shade; its recharge link opens the recharge screen
        // and closes the QR screen.
        user.amount = 0.5;
        user.giveMoney = 0;
        New_QRcodeAcitvity low = show(New_QRcodeAcitvity.class, null);
        waitUntil(() -> low.findViewById(R.id.rl_shadow).getVisibility() == View.VISIBLE);
        click(low, R.id.tv_chongzhi);
        next(ChongZhiActivity.class);
        assertTrue(low.isFinishing());

        // A second server-side login leaves the app holding an older session, so the QR screen
        // reports it as expired and clears the stored user_session to "".
        server.accounts.login(user);
        show(New_QRcodeAcitvity.class, null);
        toast("登录状态已失效，请重新登录");
        assertEquals("", low.getSharedPreferences("USER_DATA", 0).getString("user_session", ""));
    }

    @Test
    public void theOlderQrScreenWarnsOnALowBalanceAndBlocksBelowOneYuan() {
        Accounts.User user = server.accounts.byPhone(PHONE);
        // A balance of 2 gets the low-balance warning, and the code is still drawn once the
        // warning is dismissed; at 0.5 the shade and the below-threshold message show at once.
        user.amount = 2;
        logIn(PHONE, PASSWORD);
        QRcodeAcitvity few = show(QRcodeAcitvity.class, null);
        assertEquals("亲，您的账户余额不多了，请及时充值！", text(few, R.id.tv_message));
        click(few, R.id.tv_quxiao);
        waitUntil(() -> ((ImageView) few.findViewById(R.id.iv_erweima)).getDrawable() != null);

        user.amount = 0.5;
        logInAgain(PHONE, PASSWORD);
        QRcodeAcitvity none = show(QRcodeAcitvity.class, null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_shadow).getVisibility());
        assertEquals("低于安全域，不能生成二维码，请及时充值！", text(none, R.id.tv_message));
    }

    static void charge(ChongZhiActivity screen, String amount) {
        // Same steps as RideJobsTest.recharge, but without choosing a pay type.
        click(screen, R.id.ll_chongzhi_input);
        type(screen, R.id.et_input_money, amount);
        click(screen, R.id.btn_chongzhi);
    }

    @Test
    public void aRechargeNeedsAnAmountUpTo999AtLeast20TheFirstTimeAndNoRefundUnderWay() {
        Accounts.User first = newUser(0);
        ChongZhiActivity screen = show(ChongZhiActivity.class, null);
        waitUntil(() -> text(screen, R.id.tv_gift_money).equals("1.00"));
        // An empty amount and "." are both refused as no amount.
        charge(screen, "");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        charge(screen, ".");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        charge(screen, "1000");
        assertEquals("单笔充值金额不得大于999", ShadowToast.getTextOfLatestToast());
        charge(screen, "10");
        assertEquals("首次充值充值金额需要大于等于20元", ShadowToast.getTextOfLatestToast());
        // None of the four refused attempts left an order for the new user.
        assertEquals(0, orders(first).size());

        logInAgain(PHONE, PASSWORD);
        // With the seeded user's first record set to STATUS 1, the amount of 10, which the new
        // user had refused as a first recharge, is refused here only because of the refund under
        // way.
        orders(server.accounts.byPhone(PHONE)).get(0).put("STATUS", "1");
        ChongZhiActivity again = show(ChongZhiActivity.class, null);
        waitUntil(() -> text(again, R.id.tv_credit_fee).equals("10.00"));
        charge(again, "10");
        toast("退款过程中，不能充值");
    }

    static Intent orderDetail(String accountNo, String money) {
        // order_type "3" matches the DEAL_TYPE that recharge orders carry.
        return new Intent().putExtra("order_num", accountNo).putExtra("order_type", "3")
                .putExtra("BALANCE", money).putExtra("PAY_TYPE", "1");
    }

    @Test
    public void ordersListEmptyWithoutOrdersAndOnlyUnpaidOnesCanBePaidOrCancelledWithin200Yuan() {
        newUser(0);
        MyOrderActivity none = show(MyOrderActivity.class, null);
        waitUntil(() -> none.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);

        logInAgain(PHONE, PASSWORD);
        // A copy of record 11, made unpaid at 180.00 with a new number, so the detail screen's pay
        // button checks it against the account limit.
        Map<String, Object> unpaid = new HashMap<>(orders(server.accounts.byPhone(PHONE)).get(11));
        unpaid.put("ACCOUNT_NO", "202406010800001013");
        unpaid.put("BALANCE", "180.00");
        unpaid.put("STATUS", "0");
        orders(server.accounts.byPhone(PHONE)).add(unpaid);
        show(DetailOrderActivity.class, orderDetail("202406010800001013", "180.00")).findViewById(R.id.jixu).performClick();
        assertEquals("充值金额超过账户限制", ShadowToast.getTextOfLatestToast());
        // The seeded paid order of 20.00 cannot be cancelled: it is refused as not awaiting
        // payment.
        DetailOrderActivity paid = show(DetailOrderActivity.class, orderDetail("202405202109401012", "20.00"));
        paid.findViewById(R.id.quxiao).performClick();
        waitUntil(paid::isFinishing);
        assertEquals("订单不是待支付状态", ShadowToast.getTextOfLatestToast());

        MyOrderActivity refunds = show(MyOrderActivity.class, null);
        // Index 1 is the refund tab, which must list the seeded refund of 12.00 with its status
        // text.
        Fragment tab = refunds.getSupportFragmentManager().getFragments().get(1);
        assertTrue(tab instanceof Myorderunfinishfragment);
        waitUntil(() -> screenText(tab.getView()).contains("账户退款\n2023-12-20 10:15:33\n12.00\n退款成功"));
    }

    @Test
    public void rideRecordsSayWhenThereAreNoneOrTheRideIsUnknown() {
        newUser(0);
        JiaoYiJiLuActivity none = show(JiaoYiJiLuActivity.class, null);
        toast("未查到用户交易信息");
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_nodataeds).getVisibility());

        logInAgain(PHONE, PASSWORD);
        // "R1" matches no ride record, so the detail screen shows its error image.
        JiaoyiMingXiActivity missing = show(JiaoyiMingXiActivity.class, new Intent().putExtra("account_no", "R1"));
        toast("没有查询到交易数据");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.ll_image_error).getVisibility());
    }

    static Intent refund(String amount, String deposit) {
        return new Intent().putExtra("amount", amount).putExtra("deposit", deposit);
    }

    @Test
    public void aRefundNeedsMoneyThePasswordAndAFullBankFormAndWaitsWhileProcessed() {
        newUser(0);
        // With amount and deposit both zero, there is nothing to refund.
        show(TuikuanActivity.class, refund("0.0", "0.00"));
        toast("暂无可退金额");
        TuikuanFormActivity form = show(TuikuanFormActivity.class, null);
        // The form checks the card number first, then the name, then whether the number is valid;
        // "1234" fails the last check.
        click(form, R.id.tv_commit_form);
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_cardnum, "1234");
        click(form, R.id.tv_commit_form);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "张三");
        click(form, R.id.tv_commit_form);
        toast("银行卡号有误");

        Accounts.User user = server.accounts.byPhone(PHONE);
        logInAgain(PHONE, PASSWORD);
        TuikuanActivity refund = show(TuikuanActivity.class, refund("35.5", "10.00"));
        waitUntil(() -> text(refund, R.id.tv_totalmoeny).equals("45.50元"));
        click(refund, R.id.tv_btn_tuikuan);
        // An empty password is reported in the dialog's own text. A wrong one gets a toast after
        // the server check, and the balance stays 35.5.
        click(refund, R.id.tv_queren);
        assertEquals("账户密码输入不能为空！", text(refund, R.id.tv_yanzheng));
        type(refund, R.id.ed_password, "wrong1");
        click(refund, R.id.tv_queren);
        toast("登录密码错误");
        assertEquals(35.5, user.amount, 0);

        // STATUS 4 on the refund record shows it as processing: the screen shows 12.00 and hides
        // both cancel and modify.
        orders(user).get(0).put("STATUS", "4");
        click(show(ChongZhiActivity.class, null), R.id.tv_shenqingtuikuan);
        Refunding2Activity processing = started(Refunding2Activity.class);
        assertEquals("12.00元", text(processing, R.id.tv_refund_money));
        assertEquals(View.GONE, processing.findViewById(R.id.tv_cancelrefund).getVisibility());
        assertEquals(View.GONE, processing.findViewById(R.id.tv_modify_refund).getVisibility());
    }
}
