package www.joycard.org.gongjioaqrcodebus.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The API cipher: CommonUtil.Encrypt / Decrypt.
 */
public class CommonUtilCipherTest {

    private static final String USER_KEY = "2a0c5639#25#cc#45f783#49317a#2f1@@3aeda557#29d#267#8fb507#b842d#1ce5fbe4#15dbec85";
    private static final String JSON = "{\"code\":\"1\",\"message\":\"成功\",\"USER_PHONE\":\"13812345678\"}";

    @Test
    public void decryptReturnsWhatEncryptWasGiven() {
        assertEquals(JSON, CommonUtil.Decrypt(Commons.ECC_key, CommonUtil.Encrypt(Commons.ECC_key, JSON)));
        assertEquals(JSON, CommonUtil.Decrypt(USER_KEY, CommonUtil.Encrypt(USER_KEY, JSON)));
        assertEquals("", CommonUtil.Decrypt("", CommonUtil.Encrypt("", "")));
        // lower-case hex is read too
        assertEquals(JSON, CommonUtil.Decrypt(USER_KEY, CommonUtil.Encrypt(USER_KEY, JSON).toLowerCase()));
    }

    @Test
    public void ciphertextIsUpperCaseHexWithoutCode() {
        String cipher = CommonUtil.Encrypt(USER_KEY, JSON);
        assertTrue(cipher.matches("([0-9A-F]{32})+"));
        assertFalse(cipher.toLowerCase().contains("code"));
        assertFalse(cipher.contains("<"));
        // deterministic per key, different between keys
        assertEquals(cipher, CommonUtil.Encrypt(USER_KEY, JSON));
        assertNotEquals(cipher, CommonUtil.Encrypt(Commons.ECC_key, JSON));
    }

    @Test
    public void decryptOfWhatItCannotDecryptIsEmpty() {
        String cipher = CommonUtil.Encrypt(USER_KEY, JSON);
        assertEquals("", CommonUtil.Decrypt(Commons.ECC_key, cipher));     // wrong key
        assertEquals("", CommonUtil.Decrypt(USER_KEY, cipher.substring(0, 32)));  // cut short
        assertEquals("", CommonUtil.Decrypt(USER_KEY, cipher.substring(1)));      // odd length
        assertEquals("", CommonUtil.Decrypt(USER_KEY, JSON));               // plain text
        assertEquals("", CommonUtil.Decrypt(USER_KEY, ""));
        assertEquals("", CommonUtil.Decrypt(USER_KEY, null));
    }
}
