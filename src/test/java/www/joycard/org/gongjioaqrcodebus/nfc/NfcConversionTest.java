/*
 * Plain JUnit tests, with no Android runtime, that pin the conversions the NFC card code relies
 * on: hex text to bytes and back, the status word at the end of a card answer, the fixed byte
 * offsets of fields inside card answers, fen shown as yuan, and card time parsing. Each
 * card-answer test builds a hex answer ending in 9000 and checks the substring a parser returns.
 * Shifting any offset in ApduParseUtils therefore breaks one of these tests.
 */
package www.joycard.org.gongjioaqrcodebus.nfc;

import org.junit.Test;

import java.text.ParseException;

import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduExecutor;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.ApduParseUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DataSwitch;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DateUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.MoneyUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.StringUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The conversion rules the NFC jobs rest on: hex and bytes, status words, card answer fields,
 * fen and yuan, dates.
 */
public class NfcConversionTest {

    /**
     * Lets expected card answers be written as hex text. Letters of either case parse.
     */
    private static byte[] hex(String s) {
        return CharUtils.hexStringToBytes(s);
    }

    // ---- hex, bytes and status words ----

    @Test
    public void hexAndBytesConvertBothWaysInUpperCase() {
        // The input mixes cases on purpose. The reverse conversion always gives upper case, so
        // upper-case literals can be compared directly.
        assertArrayEquals(new byte[]{0x00, (byte) 0xA4, (byte) 0xff}, hex("00a4FF"));
        assertEquals("00A4FF", CharUtils.bytesToHexString(new byte[]{0x00, (byte) 0xA4, (byte) 0xff}));
    }

    @Test
    public void bytesToIntIsBigEndianAndUnsignedPerByte() {
        // 0x012C = 1*256 + 44 = 300. FFFF giving 65535 shows each byte counts as 0..255; a signed
        // read would turn negative.
        assertEquals(300, CharUtils.bytesToInt(hex("012C")));
        assertEquals(0xFFFF, CharUtils.bytesToInt(hex("FFFF")));
    }

    @Test
    public void statusWordIsTheLastTwoBytes() {
        // Four data bytes 000003E8 followed by 9000. The int and string forms of the status word
        // must agree, and stripping it leaves only the data bytes.
        byte[] answer = hex("000003E89000");
        assertEquals(0x9000, Utils.getSW1SW2(answer));
        assertEquals("9000", ApduParseUtils.getSw1Sw2(answer));
        // A two-byte error answer is all status and still yields its word.
        assertEquals(0x6A83, Utils.getSW1SW2(hex("6A83")));
        assertEquals("000003E8", Utils.bytesToHexString(Utils.stripSW1SW2(answer)));
    }

    @Test
    public void noAnswerHasNoSuccessStatus() {
        // A missing answer must not read as success. Only inequality with 9000 is required.
        assertNotEquals("9000", ApduParseUtils.getSw1Sw2(null));
    }

    /** Exposes the READ RECORD builder of ApduRequest. */
    private static class RecordReader extends ApduRequest {
        @Override
        public ApduResponse run(ApduExecutor executor) {
            return null;
        }

        /**
         * Passes the record number as P1 and the raw P2 straight to toApdu.
         */
        String readRecord(int record, int p2) {
            return toApdu(record, (byte) p2);
        }
    }

    @Test
    public void readRecordCommandCarriesRecordNumberAndSfi() {
        // CLA 00, INS B2, P1 = record 10 as 0A, P2 = C4, Le 00. Under ISO 7816 the low bits 100 of
        // P2 mean P1 is a record number, and P2 >> 3 is the file id: 24 for C4, 26 for D4.
        assertEquals("00B20AC400", new RecordReader().readRecord(10, 0xC4));
        assertEquals("00B201D400", new RecordReader().readRecord(1, 0xD4));
        // The result carries no padding, so a one-byte field needs padding as below.
        assertEquals("A", StringUtil.decToHex(10));
    }

    @Test
    public void fieldsArePaddedToWholeBytes() {
        // The width counts bytes: 1000 = 3E8, padded to 4 bytes = 8 characters. A string longer
        // than the width comes back uncut.
        assertEquals("000003E8", DataSwitch.LPad00(Integer.toHexString(1000).toUpperCase(), 4));
        assertEquals("0010", DataSwitch.LPad00("10", 2));
        assertEquals("123456", DataSwitch.LPad00("123456", 2));
    }

    // ---- card answers ----

    @Test
    public void balanceIsFourBytesInFen() {
        // Returns the four bytes before the status word as unsigned fen in decimal text, not yuan.
        assertEquals("1000", ApduParseUtils.toBalance(hex("000003E89000")));
        assertEquals("0", ApduParseUtils.toBalance(hex("000000009000")));
    }

    @Test
    public void tradeRecordYieldsAmountTypeDateAndTime() {
        // serial 0005, overdraft 000000, amount 0x000001F4 = 500 fen, type 06, terminal, 2019-03-05 09:30:05
        byte[] record = hex("0005" + "000000" + "000001F4" + "06" + "413101089999" + "20190305" + "093005" + "9000");
        // Offsets: serial at bytes 0-1, overdraft 2-4, amount 5-8 (0x1F4 = 500), type 9, terminal
        // 10-15, date 16-19, time 20-22. Date and time come back as their hex digits.
        assertEquals("500", ApduParseUtils.toMoney(record));
        assertEquals("06", ApduParseUtils.toType(record));
        assertEquals("20190305", ApduParseUtils.toDate(record));
        assertEquals("093005", ApduParseUtils.toTime(record));
    }

    @Test
    public void emptyRecordHasZeroMoneyAndUnreadableRecordIsNegative() {
        byte[] empty = hex("0000000000000000000000000000000000000000000000" + "9000");
        assertEquals("0", ApduParseUtils.toMoney(empty));
        byte[] bad = hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF" + "9000");
        // All FF bytes give -1, not the unsigned 0xFFFFFFFF, which sets them apart from the 0 of
        // an empty slot.
        assertEquals("-1", ApduParseUtils.toMoney(bad));
    }

    @Test
    public void initializeForLoadAnswerIsSplitIntoItsFields() {
        // balance 1000, online serial 000A, key version 01, algorithm 02, random, MAC1
        byte[] answer = hex("000003E8" + "000A" + "01" + "02" + "11223344" + "AABBCCDD" + "9000");
        // Offsets: balance 0-3, online serial 4-5, key version 6, algorithm 7, random 8-11, MAC1
        // 12-15. getTag returns the algorithm byte.
        assertEquals("000A", ApduParseUtils.getCardTradeAsn(answer));
        assertEquals("01", ApduParseUtils.getKeyVer(answer));
        assertEquals("02", ApduParseUtils.getTag(answer));
        assertEquals("11223344", ApduParseUtils.getRandom(answer));
        assertEquals("AABBCCDD", ApduParseUtils.getMac1(answer));
    }

    @Test
    public void basicDataFileYieldsSerialNumberAndCityCode() {
        byte[] file15 = hex("0255" + "5010" + "00000000" + "02" + "01"
                + "0000" + "3104501000001234" + "20180101" + "20380101" + "0000" + "9000");
        // City code is bytes 2-3 and kind is byte 8. The ASN is the ten bytes from byte 10 (0000
        // plus sixteen digits). The card number drops those two leading zero bytes.
        assertEquals("00003104501000001234", ApduParseUtils.toCardAsn(file15));
        assertEquals("3104501000001234", ApduParseUtils.toCardNo(file15));
        assertEquals("5010", ApduParseUtils.toCityCode(file15));
        assertEquals("02", ApduParseUtils.getCardKind(file15));
    }

    // ---- money ----

    @Test
    public void fenAreShownAsYuanWithTwoDecimals() {
        // Divides by 100 with exactly two decimals: 5 gives 0.05, and 100000 gives 1000.00 with no
        // grouping. A decimal input such as 200.0 still counts as 200 fen. All three helpers must
        // agree.
        assertEquals("12.34", MoneyUtils.getfen2Yuan("1234"));
        assertEquals("0.05", MoneyUtils.getfen2Yuan("5"));
        assertEquals("1000.00", MoneyUtils.getfen2Yuan("100000"));
        assertEquals("2.00", MoneyUtils.getfen2Yuan("200.0"));
        assertEquals("12.34", Utils.fen2Yuan("1234"));
        assertEquals("12.34", CharUtils.fen2Yuan("1234"));
    }

    @Test
    public void missingAmountCountsAsZero() {
        // Null and empty both format as zero instead of throwing.
        assertEquals("0.00", MoneyUtils.getfen2Yuan(null));
        assertEquals("0.00", MoneyUtils.getfen2Yuan(""));
    }

    // ---- dates ----

    @Test
    public void cardTimeIsRewrittenWithColons() throws ParseException {
        // Parses with the first pattern and formats with the second.
        assertEquals("09:30:05", DateUtil.parseTime("093005", "HHmmss", "HH:mm:ss"));
    }

    @Test(expected = ParseException.class)
    public void impossibleCardTimeIsRejected() throws ParseException {
        // Hour 25 must fail, so parsing is strict rather than rolling over into the next day.
        DateUtil.parseTime("256000", "HHmmss", "HH:mm:ss");
    }

    @Test
    public void currentTimeHasFourteenDigits() {
        // Only the form is checked (fourteen digits, like the card times in the job tests), not
        // the value.
        assertTrue(DateUtil.getCurTime().matches("\\d{14}"));
    }

    // ---- backend errors ----

    @Test
    public void errorMessageCarriesTheCode() {
        // The code goes in parentheses after the message. With a null message the suffix is still
        // added; the test says nothing of the rest.
        assertEquals("卡片异常(10001)", StringUtil.starandedErrorMsg("卡片异常", "10001"));
        assertTrue(StringUtil.starandedErrorMsg(null, "11111").endsWith("(11111)"));
    }
}
