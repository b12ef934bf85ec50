package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.NfcApi;
import card.CpuCard;
import card.MifareCard;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.M1CardInfoActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.M1ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.M1RechargeSuccActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.M1WriteCardActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCCardInfoActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCPayMentActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCReadCardActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCRechargeSuccActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCWriteCardActivity;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NFC jobs with a card stand-in tapped (CardTap): reading a CPU card, its recharge order, writing a paid order
 * to it from the recharge claim list, reading a MIFARE card with its recharge order and writing a paid order to it.
 * Nothing in the app opens the card reading screen, so each job starts from NFCReadCardActivity itself.
 */
@Config(shadows = {CardTap.CardIsoDep.class, CardTap.CardMifareClassic.class})
public class NfcJobsTest extends AppTest {

    /** The card of the paid, unwritten order the data file seeds (5000 fen for PHONE). */
    static final String SEEDED_CARD = "3105070000001234567";
    static final String OTHER_CARD = "3105070000007654321";
    /** A MIFARE card's UID and the number the app and the backend give it (the UID read little-endian). */
    static final String M1_UID = "A1B2C3D4";
    static final String M1_NO = "3569595041";

    @Before
    public void nfcPhone() {
        phoneWithNfc();
    }

    /** A phone with NFC, its card memory fresh as after a start. */
    static void phoneWithNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ContentManager.init(RuntimeEnvironment.getApplication());
    }

    /** Waits for the screen to start the next one, checks which, and opens it with the intent it was given. */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> expected) {
        waitUntil(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static String shown(ActivityController<?> screen) {
        return screenText(screen.get().getWindow().getDecorView());
    }

    /** The rows of a list as shown, the texts of a row joined by spaces. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(screenText(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A city card (5010, enabled) with 20.00 yuan spent on three rides over two months. */
    static CpuCard cpuCard(String cardNo) {
        CpuCard card = new CpuCard(cardNo, "5010", 2000);
        card.ride("20240301080000", 200);
        card.ride("20240301180000", 200);
        card.ride("20240415073000", 150);
        return card;
    }

    /** Taps the card on the reading screen and opens the card screen it leads to. */
    static ActivityController<NFCCardInfoActivity> readCpuCard(CpuCard card) {
        ActivityController<NFCReadCardActivity> read = Robolectric.buildActivity(NFCReadCardActivity.class).setup();
        CardTap.tap(read, card);
        return next(read, NFCCardInfoActivity.class);
    }

    /** A MIFARE card sold with 30.00 yuan on 2024-01-01, then six rides of 1.00. */
    static MifareCard mifareCard() {
        MifareCard card = new MifareCard(M1_UID, 3000, "20240101090000");
        for (int day = 1; day <= 6; day++) {
            card.ride("202402" + String.format("%02d", day) + "081500", 100);
        }
        return card;
    }

    /** Opens the recharge claim list from the reading screen and picks the row of the card. */
    static <T extends Activity> ActivityController<T> claim(String cardNo, Class<T> writeScreen) {
        ActivityController<NFCReadCardActivity> read = Robolectric.buildActivity(NFCReadCardActivity.class).setup();
        read.get().findViewById(R.id.tv_payment).performClick();
        ActivityController<NFCPayMentActivity> claims = next(read, NFCPayMentActivity.class);
        ListView list = claims.get().findViewById(R.id.lv_order);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(cardNo)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.ll_item).performClick();
            }
        }
        return next(claims, writeScreen);
    }

    @Test
    public void tappedCpuCardShowsItsNumberBalanceAndTradesGroupedByDate() {
        logIn(PHONE, PASSWORD);
        ActivityController<NFCCardInfoActivity> info = readCpuCard(cpuCard(OTHER_CARD));

        String shown = shown(info);
        System.out.println("== CPU card ==\n" + shown);
        assertTrue(shown.contains(OTHER_CARD));
        assertTrue(shown.contains("14.50"));
        assertEquals(Arrays.asList("2024 4 15 07:30:00 消费 1.50 元", "3 01 18:00:00 消费 2.00 元", "01 08:00:00 消费 2.00 元"),
                rows(info.get().findViewById(R.id.lv_tradeInfo)));
    }

    @Test
    public void cpuCardRechargeCreatesAnOrderThatThePaymentLeavesUnpaid() {
        logIn(PHONE, PASSWORD);
        ActivityController<NFCCardInfoActivity> info = readCpuCard(cpuCard(OTHER_CARD));
        info.get().findViewById(R.id.bt_recharge).performClick();
        ActivityController<NFCChongZhiActivity> recharge = next(info, NFCChongZhiActivity.class);
        assertTrue(shown(recharge).contains("14.50"));

        recharge.get().findViewById(R.id.recharge_money_50).performClick();
        recharge.get().findViewById(R.id.btn_recharge).performClick();
        waitForToast("用户取消");
        NfcApi.Order order = NfcApi.of(server).orders.get(NfcApi.of(server).orders.size() - 1);
        assertEquals(OTHER_CARD, order.cardNo);
        assertEquals(5000, order.amount);
        assertEquals(PHONE, order.mobile);
        assertFalse(order.paid);
        assertFalse(recharge.get().isFinishing());
    }

    @Test
    public void paidOrderIsWrittenToTheCpuCardFromTheRechargeClaimList() {
        logIn(PHONE, PASSWORD);
        CpuCard card = cpuCard(SEEDED_CARD);
        ActivityController<NFCWriteCardActivity> write = claim(SEEDED_CARD, NFCWriteCardActivity.class);

        CardTap.tap(write, card);
        ActivityController<NFCRechargeSuccActivity> done = next(write, NFCRechargeSuccActivity.class);
        assertTrue(shown(done).contains("50.00元") && shown(done).contains("64.50元"));
        assertEquals(1450 + 5000, card.balance());
        NfcApi.Order order = NfcApi.of(server).orders.get(0);
        assertTrue(order.written);
        assertEquals("0", order.file19Result);
        assertTrue(rows(readCpuCard(card).get().findViewById(R.id.lv_tradeInfo)).get(0).contains("充值 50.00 元"));
    }

    @Test
    public void tappedMifareCardShowsItsBalanceAndItsRechargeOrderIsLeftUnpaid() {
        logIn(PHONE, PASSWORD);
        ActivityController<NFCReadCardActivity> read = Robolectric.buildActivity(NFCReadCardActivity.class).setup();
        CardTap.tap(read, mifareCard());
        ActivityController<M1CardInfoActivity> info = next(read, M1CardInfoActivity.class);

        assertTrue(shown(info).contains(M1_NO) && shown(info).contains("24.00"));
        List<String> rows = rows(info.get().findViewById(R.id.lv_tradeInfo));
        assertEquals(7, rows.size());
        assertEquals("2024 1 01 09:00:00 充值 30.00 元", rows.get(0));

        // A card with two rides lists no unused slot.
        MifareCard fresh = new MifareCard(M1_UID, 3000, "20240101090000");
        fresh.ride("20240201081500", 100);
        fresh.ride("20240202081500", 100);
        ActivityController<NFCReadCardActivity> again = Robolectric.buildActivity(NFCReadCardActivity.class).setup();
        CardTap.tap(again, fresh);
        List<String> few = rows(next(again, M1CardInfoActivity.class).get().findViewById(R.id.lv_tradeInfo));
        assertEquals(few.toString(), 3, few.size());

        info.get().findViewById(R.id.bt_recharge).performClick();
        ActivityController<M1ChongZhiActivity> recharge = next(info, M1ChongZhiActivity.class);
        recharge.get().findViewById(R.id.recharge_money_20).performClick();
        recharge.get().findViewById(R.id.btn_recharge).performClick();
        waitForToast("用户取消");
        NfcApi.Order order = NfcApi.of(server).orders.get(NfcApi.of(server).orders.size() - 1);
        assertEquals(M1_NO, order.cardNo);
        assertEquals(2000, order.amount);
        assertFalse(order.paid);
    }

    /** A paid order of 20.00 yuan for the MIFARE card, not yet written (only a test marks an order paid). */
    static NfcApi.Order paidMifareOrder(NfcApi nfc) {
        NfcApi.Order order = new NfcApi.Order();
        order.orderId = "202501020800000001";
        order.txnTime = "20250102080000";
        order.mobile = PHONE;
        order.cardNo = M1_NO;
        order.amount = 2000;
        order.paid = true;
        nfc.orders.add(order);
        return order;
    }

    @Test
    public void paidOrderIsWrittenToTheMifareCardFromTheRechargeClaimList() {
        logIn(PHONE, PASSWORD);
        NfcApi.Order order = paidMifareOrder(NfcApi.of(server));
        MifareCard card = mifareCard();
        ActivityController<M1WriteCardActivity> write = claim(M1_NO, M1WriteCardActivity.class);

        CardTap.tap(write, card);
        ActivityController<M1RechargeSuccActivity> done = next(write, M1RechargeSuccActivity.class);
        assertTrue(shown(done).contains("20.00元") && shown(done).contains("44.00元"));
        assertEquals(2400 + 2000, card.balance());
        assertTrue(order.written);
    }
}
