// Part of the backend stand-in (stubs/server): the same cipher as the app's CommonUtil.Encrypt/Decrypt.
package backend;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding under the first 16 bytes of SHA-256(key), as upper-case hex; "" on failure. */
public final class Cipher {

    /** The app's static key (utils.Commons.ECC_key). */
    public static final String ECC_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    public static String encrypt(String key, String plain) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, aesKey(key));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String key, String hex) {
        try {
            if (hex.isEmpty() || hex.length() % 2 != 0) {
                return "";
            }
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                int hi = Character.digit(hex.charAt(2 * i), 16);
                int lo = Character.digit(hex.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return "";
                }
                in[i] = (byte) ((hi << 4) | lo);
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, aesKey(key));
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(cipher.doFinal(in))).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
