/*
 * Runs the ride, recharge, order, ride-record and refund jobs end to end from the main screen
 * against the backend.Accounts server, and supplies the helpers that RideRulesTest reuses. Screens
 * are reached as a user reaches them: click pauses so that guarded clicks are not dropped, settle
 * runs the main looper briefly, and next builds the activity from the intent the app last started.
 * Each helper must therefore be called right after the click that starts its screen. Server state
 * is read and changed directly through Accounts.User fields and the order maps that orders
 * returns, so markPaid lets a test act as the payment service. The list helpers assume a
 * pull-to-refresh list whose adapter holds one header row ahead of the data.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Accounts;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.AbouTuiKuanActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.DetailOrderActivity;
import www.joycard.org.gongjioaqrcodebus.activity.GongJiaoErWeiMa;
import www.joycard.org.gongjioaqrcodebus.activity.JiaoYiJiLuActivity;
import www.joycard.org.gongjioaqrcodebus.activity.JiaoyiMingXiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MyOrderActivity;
import www.joycard.org.gongjioaqrcodebus.activity.New_QRcodeAcitvity;
import www.joycard.org.gongjioaqrcodebus.activity.Refunding2Activity;
import www.joycard.org.gongjioaqrcodebus.activity.RefundingActivity;
import www.joycard.org.gongjioaqrcodebus.activity.TuikuanActivity;
import www.joycard.org.gongjioaqrcodebus.activity.TuikuanFormActivity;
import www.joycard.org.gongjioaqrcodebus.fragment.Myorderunfinishfragment;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR riding, recharge, orders, ride records and refund, from the main screen. */
public class RideJobsTest extends AppTest {

    /**
     * Runs whatever falls due on the main looper within the next 100 ms of virtual time. That is
     * enough for UI work posted by a click, but not for a minute-long refresh timer.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks as a user does, a second after any guarded click (CommonUtil.isFastClick drops quicker ones). */
    static void click(Activity screen, int id) {
        pauseBeforeTap();
        screen.findViewById(id).performClick();
        // Lets the work the click posted run before the caller checks the screen.
        settle();
    }

    /** Builds the activity started last, which must be of the class. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each call sees the following start. If
        // nothing was started, next is null and the call fails.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Passing the started intent lets its extras reach the new screen.
        return Robolectric.buildActivity(cls, next).setup();
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(cls).get();
    }

    /** Waits until the app has started an activity, then builds that one. */
    static <T extends Activity> T started(Class<T> cls) {
        // peek leaves the intent in place, so that next can consume it afterwards.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(cls).get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static MainActivity mainAs(String phone, String password) {
        logIn(phone, password);
        return StartJobTest.startApp();
    }

    static MainActivity meTab(MainActivity main) {
        click(main, R.id.tv_tab_me);
        return main;
    }

    static ListView list(Activity screen, int id) {
        // The app's lists are PullToRefreshListView wrappers; the adapter sits on the inner
        // ListView.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The rows a pull-to-refresh list holds (its header row left out). */
    static int rows(Activity screen, int id) {
        return list(screen, id).getAdapter().getCount() - 1;
    }

    /** Scrolls the list to its end and drags it up, as a user loads the next page. */
    static void pullUp(Activity screen, int id) {
        // With one header row, the last position equals the row count: 10 rows give an adapter
        // count of 11, with last position 10.
        list(screen, id).setSelection(rows(screen, id));
        settle();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at y 400, moves to 300 and then 100, and lifts at 100, 20 ms apart
        // and all at x 100. This is a 300-pixel upward pull, sent to the wrapper view so that its
        // own pull handling sees it.
        float[] ys = {400, 300, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0);
            screen.findViewById(id).dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps row i (from 0) of a pull-to-refresh list. */
    static void tapRow(Activity screen, int id, int i) {
        // Position and id are i + 1 to step over the header row.
        list(screen, id).performItemClick(null, i + 1, i + 1);
        settle();
    }

    /** The user's orders and refunds on the server, oldest first. */
    static List<Map<String, Object>> orders(Accounts.User user) {
        return Accounts.list(user, "orders");
    }

    /** What only a test may do: report the order paid, as the payment service would, crediting its money. */
    static void markPaid(Accounts.User user, Map<String, Object> order) {
        // A BALANCE of "50.00" adds 50 to amount; STATUS "1" is what the recharge tab needs before
        // it lists the order.
        user.amount += Double.parseDouble((String) order.get("BALANCE"));
        order.put("STATUS", "1");
    }

    /** Opens the recharge screen from the home tile and waits for its balance (the users here have gift money). */
    static ActivityController<ChongZhiActivity> rechargeScreen(MainActivity main) {
        click(main, R.id.ll_home_recharge);
        ActivityController<ChongZhiActivity> controller = next(ChongZhiActivity.class);
        ChongZhiActivity screen = controller.get();
        // Gift money reads 0.00 until the account has loaded, so a nonzero value marks the screen
        // as ready.
        waitUntil(() -> !text(screen, R.id.tv_gift_money).equals("0.00"));
        return controller;
    }

    /** Recharges the amount by Alipay; returns the recharge screen. */
    static ActivityController<ChongZhiActivity> recharge(MainActivity main, String amount) {
        ActivityController<ChongZhiActivity> controller = rechargeScreen(main);
        ChongZhiActivity screen = controller.get();
        // Opens the typed amount, fills it in, picks the pay type and submits, then returns
        // without waiting for the order.
        click(screen, R.id.ll_chongzhi_input);
        type(screen, R.id.et_input_money, amount);
        click(screen, R.id.ll_paytype_alipay);
        click(screen, R.id.btn_chongzhi);
        return controller;
    }

    /** What a QR reader makes of the picture that the view shows. */
    static String scan(ImageView view) throws Exception {
        // Expects the view to hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with a stride of one width, into the luminance
        // source; decode throws if it finds no code.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void enablingQrRidingShowsTheRideCodeWhichRefreshesEveryMinute() throws Exception {
        Accounts.User user = server.accounts.byPhone(PHONE);
        // "0" marks QR riding as not enabled, so the home QR tile leads to the enabling screen.
        user.qrCode = "0";
        GongJiaoErWeiMa enable = open(mainAs(PHONE, PASSWORD), R.id.iv_home_qrcode, GongJiaoErWeiMa.class);
        click(enable, R.id.ll_xuanze);
        click(enable, R.id.kaitong);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        New_QRcodeAcitvity qr = next(New_QRcodeAcitvity.class).get();
        ImageView code = qr.findViewById(R.id.iv_erweima);
        waitUntil(() -> code.getDrawable() != null);
        assertEquals("1", user.qrCode);
        assertTrue(ShadowToast.showedToast("开通成功"));
        assertEquals("卡号：" + user.logicalCard, text(qr, R.id.tv_usercard));
        // The decoded text begins with the logical card number followed by "|".
        assertTrue(scan(code).startsWith(user.logicalCard + "|"));
        assertTrue(Accounts.map(user, "location").containsKey("PHONE_LNG"));

        // Kept by identity: idling a minute of virtual time must replace it with a new drawable
        // object.
        Object first = code.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> code.getDrawable() != first);

        // Once the balance is below 1.00, the next refresh covers the code with the low-balance message.
        user.amount = 0.5;
        user.giveMoney = 0;
        // Each check advances a minute so refreshes keep running until the shade appears; 0.5 with
        // no gift money is below 1.00.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            return qr.findViewById(R.id.rl_shadow).getVisibility() == View.VISIBLE;
        });
        assertEquals("低于安全域，不能生成二维码，请及时充值！", text(qr, R.id.tv_message));
    }

    @Test
    public void aRechargeOrderStaysUnpaidAndCreditsNothingUntilThePaymentServicePaysIt() {
        Accounts.User user = server.accounts.byPhone(PHONE);
        ActivityController<ChongZhiActivity> controller = recharge(mainAs(PHONE, PASSWORD), "50");
        // The seeded user has 12 records, so once the count reaches 13 the new order sits at index
        // 12.
        waitUntil(() -> orders(user).size() == 13);
        Map<String, Object> order = orders(user).get(12);
        // Status 0 (unpaid), balance 50.00 and deal type 3 are joined into one string, so a
        // failure shows all three.
        assertEquals("0 50.00 3", order.get("STATUS") + " " + order.get("BALANCE") + " " + order.get("DEAL_TYPE"));
        // The seeded 35.5 is unchanged: nothing is credited yet.
        assertEquals(35.5, user.amount, 0);
        assertEquals("35.50", text(controller.get(), R.id.zhanghu));

        markPaid(user, order);
        // Pausing and resuming makes the screen show the server balance again: 35.50 + 50.00 =
        // 85.50.
        controller.pause().resume();
        waitUntil(() -> text(controller.get(), R.id.zhanghu).equals("85.50"));
    }

    @Test
    public void ordersPageAndOpenTheirDetail() {
        List<Map<String, Object>> refunds = orders(server.accounts.byPhone(PHONE));
        // Appends fourteen copies of the first record, numbered R0 to R13, which gives the refund
        // tab more rows than one page.
        for (int i = 0; i < 14; i++) {
            Map<String, Object> refund = new HashMap<>(refunds.get(0));
            refund.put("ACCOUNT_NO", "R" + i);
            refunds.add(refund);
        }
        MyOrderActivity orders = open(meTab(mainAs(PHONE, PASSWORD)), R.id.ll_my_order, MyOrderActivity.class);
        // The first page holds 10 rows; pulling up adds one more.
        waitUntil(() -> rows(orders, R.id.lv_pro) == 10);
        settle();
        assertTrue(screenText(orders.getWindow().getDecorView()).contains("账户充值\n2024-05-20 21:09:40\n20.00\n充值成功"));
        pullUp(orders, R.id.lv_pro);
        waitUntil(() -> rows(orders, R.id.lv_pro) == 11);

        tapRow(orders, R.id.lv_pro, 0);
        DetailOrderActivity detail = next(DetailOrderActivity.class).get();
        waitUntil(() -> text(detail, R.id.tv_detailorder_accountno).equals("202405202109401012"));
        assertEquals("20.00", text(detail, R.id.tv_detailorder_money));
        assertEquals("工行工银e支付-微信", text(detail, R.id.tv_detailorder_paytype));
        assertEquals("充值成功", text(detail, R.id.tv_detailorder_desc));

        // The refund tab pages by the same 10 rows: its second page adds the 5 rows left, none twice.
        Myorderunfinishfragment refundTab = (Myorderunfinishfragment) orders.getSupportFragmentManager().getFragments().get(1);
        ListView refundList = ((PullToRefreshListView) refundTab.getView().findViewById(R.id.lv_pro)).getRefreshableView();
        waitUntil(() -> refundList.getAdapter().getCount() - 1 == 10);
        // Calls the fragment's load-more handler directly, with a null view, instead of dragging.
        refundTab.onPullUpToRefresh(null);
        waitUntil(() -> refundList.getAdapter().getCount() - 1 > 10);
        assertEquals(15, refundList.getAdapter().getCount() - 1);
    }

    @Test
    public void theRechargeTabListsAnOrderOnlyOnceItIsPaid() {
        Accounts.User user = server.accounts.byPhone(PHONE);
        MainActivity main = mainAs(PHONE, PASSWORD);
        // Closes the recharge screen before the orders screen is opened from the me tab.
        recharge(main, "20").get().finish();
        waitUntil(() -> orders(user).size() == 13);
        Map<String, Object> order = orders(user).get(12);
        // The row as the list shows it: the order's APP_TIME, the amount and the success label.
        String row = order.get("APP_TIME") + "\n20.00\n充值成功";
        MyOrderActivity unpaid = open(meTab(main), R.id.ll_my_order, MyOrderActivity.class);
        waitUntil(() -> rows(unpaid, R.id.lv_pro) == 10);
        settle();
        // While the order is unpaid, the first page does not contain its row.
        assertFalse(screenText(unpaid.getWindow().getDecorView()).contains(row));

        markPaid(user, order);
        // A fresh orders screen, built after markPaid, lists the row.
        MyOrderActivity paid = open(meTab(main), R.id.ll_my_order, MyOrderActivity.class);
        waitUntil(() -> rows(paid, R.id.lv_pro) == 10);
        settle();
        assertTrue(screenText(paid.getWindow().getDecorView()).contains(row));
    }

    @Test
    public void rideRecordsComeByMonthPageByPageAndOpenTheirDetail() {
        JiaoYiJiLuActivity records = open(meTab(mainAs(PHONE, PASSWORD)), R.id.ll_jiaoyi_jilu, JiaoYiJiLuActivity.class);
        // The first page holds 10 rows; the pull-up brings 3 more, 13 in all.
        waitUntil(() -> rows(records, R.id.jiaoyi_lv) == 10);
        settle();
        String shown = screenText(records.getWindow().getDecorView());
        assertTrue(shown, shown.contains("05月\n刷码乘车") && shown.contains("乘车路线：12路\n扣款：1.50元"));
        pullUp(records, R.id.jiaoyi_lv);
        waitUntil(() -> rows(records, R.id.jiaoyi_lv) == 13);

        tapRow(records, R.id.jiaoyi_lv, 0);
        JiaoyiMingXiActivity detail = next(JiaoyiMingXiActivity.class).get();
        // The detail screen loads the first row's record by its number.
        waitUntil(() -> text(detail, R.id.tv_bianhao).equals("R2024051312"));
        assertEquals("12路 1.50元 公交 用户扫码支付", text(detail, R.id.tv_lineno) + " " + text(detail, R.id.tv_price)
                + " " + text(detail, R.id.tv_deal_type) + " " + text(detail, R.id.tv_type));
    }

    @Test
    public void aRefundByTheOriginalRouteFreezesTheMoneyUntilItIsCancelled() {
        Accounts.User user = server.accounts.byPhone(PHONE);
        ChongZhiActivity recharge = rechargeScreen(mainAs(PHONE, PASSWORD)).get();
        click(recharge, R.id.tv_shenqingtuikuan);
        TuikuanActivity refund = started(TuikuanActivity.class);
        // The refundable total of 45.50 is more than the 35.50 balance shown. After submitting,
        // amount plus deposit is 0, so the whole 45.50 is held by the refund.
        waitUntil(() -> text(refund, R.id.tv_totalmoeny).equals("45.50元"));
        assertEquals("35.50", text(refund, R.id.tv_balance));
        click(refund, R.id.tv_btn_tuikuan);
        type(refund, R.id.ed_password, PASSWORD);
        click(refund, R.id.tv_queren);
        waitUntil(refund::isFinishing);
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("45.50元", text(next(RefundingActivity.class).get(), R.id.tv_refund_money));
        assertEquals(0, user.amount + user.deposit, 0);

        // With a refund open, the same link now opens the refund-in-progress screen.
        click(recharge, R.id.tv_shenqingtuikuan);
        RefundingActivity refunding = started(RefundingActivity.class);
        assertEquals("45.50元", text(refunding, R.id.tv_refund_money));
        click(refunding, R.id.tv_cancelrefund);
        click(refunding, R.id.tv_queren);
        waitUntil(refunding::isFinishing);
        assertEquals("取消退款成功", ShadowToast.getTextOfLatestToast());
        // Cancelling gives the 45.5 back to amount plus deposit.
        assertEquals(45.5, user.amount + user.deposit, 0);
    }

    @Test
    public void aRefundByTheBankFormKeepsItsDetailsForAChangeAndCanBeCancelled() {
        // A fresh user whose money cannot go back by the original route, so the refund screen
        // shows the bank-form branch.
        Accounts.User user = server.accounts.create("13800000002", "abc123");
        user.amount = 8;
        user.giveMoney = 1;
        ChongZhiActivity recharge = rechargeScreen(mainAs(user.phone, "abc123")).get();
        click(recharge, R.id.tv_shenqingtuikuan);
        TuikuanActivity refund = started(TuikuanActivity.class);
        waitUntil(() -> refund.findViewById(R.id.line_code2).getVisibility() == View.VISIBLE);
        assertEquals("您的充值无法原路退回，请填写银行卡信息申请退款", text(refund, R.id.tv_code2_message));
        TuikuanFormActivity form = open(refund, R.id.tv_code2_tuikuan, TuikuanFormActivity.class);
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_cardnum, "6222021234567890123");
        click(form, R.id.tv_commit_form);
        waitUntil(form::isFinishing);
        // 8.00 is refunded: the user's amount of 8, without the gift money of 1.
        assertEquals("8.00元", text(next(Refunding2Activity.class).get(), R.id.tv_refund_money));
        // Submitting the form also finishes the refund screen below it.
        assertTrue(refund.isFinishing());

        click(recharge, R.id.tv_shenqingtuikuan);
        Refunding2Activity pending = started(Refunding2Activity.class);
        TuikuanFormActivity change = open(pending, R.id.tv_modify_refund, TuikuanFormActivity.class);
        // The stored card number is shown again in groups of four digits.
        assertEquals("张三 6222 0212 3456 7890 123", text(change, R.id.et_name) + " " + text(change, R.id.et_cardnum));
        // The refund record is the user's first order map: the form's name is stored on it, and
        // cancelling sets its STATUS to 3 and returns the 8 to amount.
        Map<String, Object> open = orders(user).get(0);
        assertEquals("张三", open.get("NAME"));
        click(pending, R.id.tv_cancelrefund);
        click(pending, R.id.tv_queren);
        waitUntil(pending::isFinishing);
        assertEquals("3", open.get("STATUS"));
        assertEquals(8, user.amount, 0);
    }

    @Test
    public void theRefundNotesPageClosesByItsBackButton() {
        // Built without an intent, since it only shows text and a back button.
        AbouTuiKuanActivity about = Robolectric.buildActivity(AbouTuiKuanActivity.class).setup().get();
        assertTrue(screenText(about.getWindow().getDecorView()).contains("关于退款"));
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }
}
