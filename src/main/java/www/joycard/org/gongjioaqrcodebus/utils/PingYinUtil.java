package www.joycard.org.gongjioaqrcodebus.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin of Chinese text (pinyin4j).
 */
public class PingYinUtil {

    /** The lower-case pinyin initial of each Chinese character ("公交" → "gj"); other characters are kept. */
    public static String getFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] pinyin = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
