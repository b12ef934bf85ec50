/*
 * Feeds NFCCardBaseInfoRequest a scripted card. The ApduExecutor subclass answers each command hex
 * string from the card map, so a test lists only the commands and their hex answers, which end in
 * the 9000 status. A test fills the map, runs the request, and checks the CardBaseInfoResponse it
 * returns. It also checks ContentManager's shared isCardCanPay flag, after setUp initialises
 * ContentManager before every test. The tests cover two card layouts, each with its own selection
 * and reads, plus a failing status word.
 */
package www.joycard.org.gongjioaqrcodebus.nfc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.ApduException;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduExecutor;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.NFCCardBaseInfoRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A card's answers read through NFCCardBaseInfoRequest into CardBaseInfoResponse. The card is a
 * table of APDU -> answer; a command it does not know gets 6A82 (file not found), a record it
 * does not hold 6A83.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCCardBaseInfoRequestTest {

    private static final String PPSE_2PAY = "00A404000E325041592E5359532E444446303100";

    private final Map<String, String> card = new HashMap<>();

    /**
     * Null stands in for the tag connection; executeNotCheck is overridden to answer from the map.
     */
    private final ApduExecutor executor = new ApduExecutor(null) {
        @Override
        public byte[] executeNotCheck(String apdu) {
            String answer = card.get(apdu);
            if (answer == null) {
                // Commands starting 00B2 read records, so an unlisted record gets 6A83 and
                // anything else 6A82.
                answer = apdu.startsWith("00B2") ? "6A83" : "6A82";
            }
            return CharUtils.hexStringToBytes(answer);
        }
    };

    private static String record(String amount, String type, String date, String time) {
        // One trade record: fixed fields, the amount as 8 hex digits, a 2-digit type, a fixed
        // field, the date as YYYYMMDD, the time as HHMMSS, then 9000. For example, 000000C8 is hex
        // for 200, which the trade reports as its money.
        return "0001" + "000000" + amount + type + "413101089999" + date + time + "9000";
    }

    private static String emptyRecord() {
        // An all-zero record; the reader drops such records, so only filled ones become trades.
        return "0000000000000000000000000000000000000000000000" + "9000";
    }

    @Before
    public void setUp() {
        // ContentManager needs the application context before the request writes the can-pay flag.
        ContentManager.init(RuntimeEnvironment.getApplication());
    }

    /** 交通部 card of city 5010, enabled, 12.34 yuan, two trades in a ring of ten records. */
    private void transportCard(String cityCode, String status) {
        card.put(PPSE_2PAY, "9000");
        card.put("00A4040008A000000632010105", "9000");
        // The card number checked in the first test is taken from this answer.
        card.put("00B0950000", "0255501000000000" + "0201" + "31045010000000001234" + "20180101" + "20380101" + "0000" + "9000");
        // The status and the city code sit at the positions the parameters fill.
        card.put("00B0850000", "000000000000" + "00" + status + "000000000000" + cityCode + "0000" + "9000");
        // 000004D2 is hex for 1234, the balance the first test expects.
        card.put("805C000204", "000004D2" + "9000");
        card.put("00B201C400", record("000000C8", "06", "20190305", "093005"));
        card.put("00B202C400", record("00001388", "02", "20190301", "180000"));
        // Integer.toHexString makes record 10 "A", so the commands run 00B203C400 up to
        // 00B20AC400.
        for (int i = 3; i <= 10; i++) {
            card.put("00B20" + Integer.toHexString(i).toUpperCase() + "C400", emptyRecord());
        }
    }

    @Test
    public void transportCardGivesNumberBalanceAndNonEmptyTrades() throws Exception {
        transportCard("5010", "01");
        CardBaseInfoResponse info = (CardBaseInfoResponse) new NFCCardBaseInfoRequest().run(executor);

        assertEquals("1045010000000001234", info.getCardAsn());
        assertEquals("1234", info.getBalance());
        List<CardBaseInfoResponse.Trade> trades = info.getTradeInfo();
        // Two of the ten records are filled.
        assertEquals(2, trades.size());
        assertEquals("20190305", trades.get(0).getTradeDate());
        assertEquals("093005", trades.get(0).getTradeTime());
        assertEquals("06", trades.get(0).getTradeType());
        assertEquals("200", trades.get(0).getTradeMoney());
        assertEquals("02", trades.get(1).getTradeType());
        // 00001388 is hex for 5000.
        assertEquals("5000", trades.get(1).getTradeMoney());
        // City 5010 with status 01 leaves the card able to pay.
        assertTrue(ContentManager.getInstance().isCardCanPay());
    }

    @Test
    public void transportCardOfAnotherCityOrNotEnabledCannotPay() throws Exception {
        // transportCard overwrites the same keys, so each run below sees only the one changed
        // field.
        transportCard("3100", "01");
        new NFCCardBaseInfoRequest().run(executor);
        assertFalse(ContentManager.getInstance().isCardCanPay());

        transportCard("5010", "00");
        new NFCCardBaseInfoRequest().run(executor);
        assertFalse(ContentManager.getInstance().isCardCanPay());
    }

    /** 住建部 card: no 2PAY.SYS.DDF01, city 4540 in its basic data, recharge log in file 1A. */
    @Test
    public void cityCardAlsoReadsRechargeRecordsUntilNoneIsLeft() throws Exception {
        // PPSE_2PAY is not listed, so it answers 6A82 and the read goes through the selections
        // given here.
        card.put("00A404000E315041592E5359532E4444463031", "9000");
        card.put("00A40000023F00", "9000");
        card.put("00A4040008A00000000386980701", "9000");
        card.put("00B0950000", "1000" + "4540" + "0000" + "0000" + "01" + "01" + "0001" + "2154454000001234"
                + "20180101" + "20380101" + "01" + "00" + "9000");
        // 00002710 is hex for 10000.
        card.put("805C000204", "00002710" + "9000");
        card.put("00B201C400", record("00000064", "06", "20190402", "071500"));
        for (int i = 2; i <= 10; i++) {
            card.put("00B20" + Integer.toHexString(i).toUpperCase() + "C400", emptyRecord());
        }
        // The recharge log holds only record 1; record 2 answers 6A83 and the read stops, so there
        // are 1 + 1 = 2 trades.
        card.put("00B201D400", record("00002710", "02", "20190401", "120000"));

        CardBaseInfoResponse info = (CardBaseInfoResponse) new NFCCardBaseInfoRequest().run(executor);

        assertEquals("2154454000001234", info.getCardAsn());
        assertEquals("10000", info.getBalance());
        assertEquals(2, info.getTradeInfo().size());
        // 00000064 is hex for 100.
        assertEquals("100", info.getTradeInfo().get(0).getTradeMoney());
        assertEquals("02", info.getTradeInfo().get(1).getTradeType());
        assertEquals("10000", info.getTradeInfo().get(1).getTradeMoney());
        assertTrue(ContentManager.getInstance().isCardCanPay());
    }

    @Test
    public void answerOtherThan9000FailsTheRead() throws Exception {
        transportCard("5010", "01");
        // The balance answer is only the 6985 status, with no 9000.
        card.put("805C000204", "6985");
        try {
            new NFCCardBaseInfoRequest().run(executor);
            fail("balance read without 9000 must fail");
        } catch (ApduException expected) {
            // The exception message carries the status word the card returned.
            assertTrue(expected.getMessage().contains("6985"));
        }
    }
}
