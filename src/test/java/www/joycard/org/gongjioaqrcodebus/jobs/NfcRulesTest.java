/*
 * Drives the NFC screens under Robolectric, with card taps simulated through CardTap's shadows,
 * and checks what each screen refuses and what it leaves unchanged. Each test reaches a screen by
 * reading a card or claiming an order with NfcJobsTest's helpers. It then checks toasts, alert
 * texts, the next started activity, the card's balance and the NfcApi orders held by the shared
 * server. The @Before hook gives every test an NFC phone before any activity is built.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.NfcApi;
import card.BankCard;
import card.CpuCard;
import card.MifareCard;
import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.M1WriteCardActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCCardInfoActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCPayMentActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCReadCardActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCRechargeSuccActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCWriteCardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.M1_NO;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.SEEDED_CARD;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.claim;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.cpuCard;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.mifareCard;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.next;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.readCpuCard;
import static www.joycard.org.gongjioaqrcodebus.jobs.NfcJobsTest.waitForToast;

/** The rules and error paths of the NFC jobs: cards the app can't serve, the recharge amount, the write refusals. */
@Config(shadows = {CardTap.CardIsoDep.class, CardTap.CardMifareClassic.class})
public class NfcRulesTest extends AppTest {

    @Before
    public void nfcPhone() {
        NfcJobsTest.phoneWithNfc();
    }

    // Returns the message of the latest AlertDialog Robolectric recorded, or null when none was
    // shown, so a test can tell no dialog apart from a dialog with other text.
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void tapsWithoutLoginOfABankCardOrOfAnotherCitysCardEndInTheScreensMessages() {
        // Not logged in yet: the tap must end in the login-first toast and start no screen.
        ActivityController<NFCReadCardActivity> read = Robolectric.buildActivity(NFCReadCardActivity.class).setup();
        ShadowToast.reset();
        CardTap.tap(read, cpuCard(SEEDED_CARD));
        assertEquals("请先登陆，然后从首页的贴卡充值入口打开", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(read.get()).getNextStartedActivity());

        // After login, a bank card is refused with its own toast, again with no next screen.
        logIn(PHONE, PASSWORD);
        CardTap.tap(read, new BankCard());
        waitForToast("您的卡片非鹿城通卡，请检查后再试");
        assertNull(shadowOf(read.get()).getNextStartedActivity());

        // A card with another number and type than the seeded card is still read and its number
        // shown, but its recharge button answers with an alert instead of opening the recharge
        // screen.
        ActivityController<NFCCardInfoActivity> info = readCpuCard(new CpuCard("3100990000000000001", "3100", 2000));
        assertTrue(NfcJobsTest.shown(info).contains("3100990000000000001"));
        info.get().findViewById(R.id.bt_recharge).performClick();
        assertEquals("暂不支持充值业务", alertMessage());
        assertNull(shadowOf(info.get()).getNextStartedActivity());
    }

    @Test
    public void rechargeAmountMustBeTensUpTo200KeepTheCardUnder1000AndHaveAPayType() {
        logIn(PHONE, PASSWORD);
        // The card starts at 90000. The later amount of 100 passes every amount check and is
        // refused only for the pay type, while 200 is refused for the balance cap, so on this
        // balance the cap falls between a top-up of 100 and one of 200.
        ActivityController<NFCCardInfoActivity> info = readCpuCard(new CpuCard(SEEDED_CARD, "5010", 90000));
        info.get().findViewById(R.id.bt_recharge).performClick();
        NFCChongZhiActivity recharge = next(info, NFCChongZhiActivity.class).get();
        // Taken before any click and compared at the end, to show that no refused attempt created
        // an order.
        int orders = NfcApi.of(server).orders.size();
        View pay = recharge.findViewById(R.id.btn_recharge);
        EditText amount = recharge.findViewById(R.id.et_input_money);

        pay.performClick();
        assertEquals("请选择支付金额！", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.ll_chongzhi_input).performClick();
        // Each pair is an amount and its expected toast: 15 is not a multiple of ten, 300 is over
        // the single-payment maximum, 200 passes both but pushes this card over the cap, and 0
        // counts as no amount chosen.
        String[][] refusals = {{"15", "输入的金额需为10的整数倍！"}, {"300", "单笔交易金额不得大于200"},
                {"200", "为个人财产安全、账户金额不能超过一千元！"}, {"0", "请选择支付金额！"}};
        for (String[] refusal : refusals) {
            amount.setText(refusal[0]);
            pay.performClick();
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
        }
        amount.setText("100");
        // Tapping the pay-type row without choosing an option leaves a valid amount refused for
        // the missing pay type.
        recharge.findViewById(R.id.ll_chongzhi_paytype).performClick();
        pay.performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> true);
        assertEquals(orders, NfcApi.of(server).orders.size());
    }

    @Test
    public void writingRefusesAnotherCardThanTheOrders() {
        logIn(PHONE, PASSWORD);
        // claim opens the write screen for an order on the seeded card; a tap of another CPU card
        // must leave the prompt asking for the same card.
        ActivityController<NFCWriteCardActivity> write = claim(SEEDED_CARD, NFCWriteCardActivity.class);
        CardTap.tap(write, cpuCard(NfcJobsTest.OTHER_CARD));
        TextView notice = write.get().findViewById(R.id.tv_card_prompt);
        waitUntil(() -> "非相同卡片，请换卡重试".equals(notice.getText().toString()));

        // For a paid Mifare order, a Mifare card with another number than M1_NO is refused. Its
        // balance stays 3000, and neither the returned order nor the server's first order is
        // marked written.
        NfcApi.Order order = NfcJobsTest.paidMifareOrder(NfcApi.of(server));
        MifareCard other = new MifareCard("11223344", 3000, "20240101090000");
        ActivityController<M1WriteCardActivity> m1Write = claim(M1_NO, M1WriteCardActivity.class);
        CardTap.tap(m1Write, other);
        waitForToast("请使用同一张卡片");
        assertEquals(3000, other.balance());
        assertFalse(order.written || NfcApi.of(server).orders.get(0).written);
    }

    @Test
    public void cardPulledAwayBeforeTheCreditKeepsItsBalanceAndTheOrderUntilTappedAgain() {
        logIn(PHONE, PASSWORD);
        CpuCard card = cpuCard(SEEDED_CARD);
        ActivityController<NFCWriteCardActivity> write = claim(SEEDED_CARD, NFCWriteCardActivity.class);
        card.leaveAfter(15); // selects, file 0015, record 07 of 0019, ten trade records, INITIALIZE FOR LOAD
        CardTap.tap(write, card);
        // The card leaves mid-exchange, so Android's tag-lost message appears in an alert; the
        // balance and the order's written flag stay as before.
        waitUntil(() -> "Tag was lost.".equals(alertMessage()));
        assertEquals(1450, card.balance());
        assertFalse(NfcApi.of(server).orders.get(0).written);

        // -1 keeps the card in the field for the whole exchange, so the same order is written on
        // the next tap: 1450 plus the order's 5000 gives 6450, and the order becomes written.
        card.leaveAfter(-1);
        CardTap.tap(write, card);
        next(write, NFCRechargeSuccActivity.class);
        assertEquals(1450 + 5000, card.balance());
        assertTrue(NfcApi.of(server).orders.get(0).written);
    }

    @Test
    public void claimListWithoutPaidUnwrittenOrdersSaysSo() {
        logIn(PHONE, PASSWORD);
        // With the server's first order marked written, the claim list must come up empty and show
        // its toast.
        NfcApi.of(server).orders.get(0).written = true;
        ActivityController<NFCReadCardActivity> read = Robolectric.buildActivity(NFCReadCardActivity.class).setup();
        read.get().findViewById(R.id.tv_payment).performClick();
        ActivityController<NFCPayMentActivity> claims = next(read, NFCPayMentActivity.class);
        waitForToast("暂无待补领的充值订单");
        assertEquals(0, ((ListView) claims.get().findViewById(R.id.lv_order)).getAdapter().getCount());
    }
}
