/*
 * Generates random integers, and random strings drawn from digit, upper-case and lower-case
 * alphabets. Every string method passes a pool of characters to the private random helper, which
 * picks each character on its own from one shared java.util.Random.
 */
package www.joycard.org.gongjioaqrcodebus.utils;

import java.util.Random;

/**
 * Random numbers, letters and mixed strings.
 */
public class RandomUntil {
    private static final String NUMS = "0123456789";
    private static final String LARGE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String SMALL = "abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /** A number in [start, end]. */
    public static int getNum(int start, int end) {
        // Both ends are inclusive: getNum(3, 5) calls nextInt(3) and returns 3, 4 or 5. If end is
        // below start the bound is not positive and nextInt throws IllegalArgumentException.
        return start + RANDOM.nextInt(end - start + 1);
    }

    public static String getLargeLetter() {
        return random(LARGE, 1);
    }

    public static String getLargeLetter(int len) {
        return random(LARGE, len);
    }

    public static String getSmallLetter() {
        return random(SMALL, 1);
    }

    public static String getSmallLetter(int len) {
        return random(SMALL, len);
    }

    public static String getNumSmallLetter(int len) {
        return random(NUMS + SMALL, len);
    }

    public static String getNumLargeLetter(int len) {
        return random(NUMS + LARGE, len);
    }

    public static String getNumLargeSmallLetter(int len) {
        return random(NUMS + LARGE + SMALL, len);
    }

    private static String random(String chars, int len) {
        // A len of zero returns an empty string. A negative len makes the StringBuilder
        // constructor throw NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // The pools are concatenated, so in getNumLargeSmallLetter each of the 62 characters
            // is equally likely.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
