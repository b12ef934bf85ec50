/*
 * Plain JUnit tests that pin the CommonUtil input checks for mobile numbers, passwords and
 * Chinese-only text. Each check is tried with accepted values and with values just past its
 * limits. Both string checks return false for empty and for null instead of throwing.
 */
package www.joycard.org.gongjioaqrcodebus.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input checks the screens apply before a request.
 */
public class CommonUtilChecksTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        // Eleven digits, the first 1 and the second from 3 to 9, so both ends of that range pass.
        assertTrue(CommonUtil.isMobileNum("13812345678"));
        assertTrue(CommonUtil.isMobileNum("19912345678"));
        assertFalse(CommonUtil.isMobileNum("12812345678"));   // second digit below 3
        assertFalse(CommonUtil.isMobileNum("23812345678"));   // not starting with 1
        assertFalse(CommonUtil.isMobileNum("1381234567"));    // 10 digits
        assertFalse(CommonUtil.isMobileNum("138123456789"));  // 12 digits
        assertFalse(CommonUtil.isMobileNum("1381234567a"));
        assertFalse(CommonUtil.isMobileNum("138 1234 5678"));
        assertFalse(CommonUtil.isMobileNum(""));
        assertFalse(CommonUtil.isMobileNum(null));
    }

    @Test
    public void passwordIsSixToTenLettersOrDigits() {
        // Ten characters with an upper-case letter is the longest accepted.
        assertTrue(CommonUtil.fitPassword("abc123"));
        assertTrue(CommonUtil.fitPassword("123456"));
        assertTrue(CommonUtil.fitPassword("Abcdefghij"));
        assertFalse(CommonUtil.fitPassword("abc12"));         // 5
        assertFalse(CommonUtil.fitPassword("abcdefghijk"));   // 11
        assertFalse(CommonUtil.fitPassword("abc12!"));        // symbol
        assertFalse(CommonUtil.fitPassword("abc 123"));       // space
        // Six characters long, so the rejection comes from the non-ASCII characters, not the
        // length.
        assertFalse(CommonUtil.fitPassword("密码abcd"));
        assertFalse(CommonUtil.fitPassword(""));
        assertFalse(CommonUtil.fitPassword(null));
    }

    @Test
    public void chineseIsOnlyChineseCharacters() {
        assertTrue(CommonUtil.isChinese("公交"));
        // One non-Chinese character fails the whole string, so every character must be Chinese.
        assertFalse(CommonUtil.isChinese("5路"));
        assertFalse(CommonUtil.isChinese("gj"));
        assertFalse(CommonUtil.isChinese(""));
    }
}
