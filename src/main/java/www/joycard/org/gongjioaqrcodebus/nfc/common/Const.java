/*
 * Holds app-wide constants for the card and recharge flow: string codes for added and used states,
 * channel, chip type and key version, card and terminal identifiers, recharge-type codes, intent
 * extra keys, channel-type integers, a success return code and user-facing messages. Most fields
 * are compile-time constants, but CITY_CODE, TERMINAL_ID and VERSION_NAME are non-final statics
 * that any code can reassign, so readers get whatever value was written last.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.common;

/**
 * 参数常量类
 *
 */
public class Const {

    /**
     * A compile-time constant, so Java inlines it into every class that reads it; changing it
     * needs those classes recompiled, not just this one.
     */
    public static final boolean isTest = true;
    /* 是否已添加 */
    public static final String ADDED = "1";

    /* 是否已成功使用 */
    public static final String USED = "2";

    /* 移动渠道编码 */
    public static final String MOBILE_CODE = "0001";

    /* 筹码类型 */
    public static final String MATH_FLAG = "00";

    /* 密钥版本号 */
    public static final String KEY_VER = "01";

    /* 城市代码 */
    public static  String CITY_CODE = "5010";

    /* 公交编码 */
    public static final String BUS_CODE = "5010";

    /* appID, 终端号, AID1, AID2 */
    public static final String          APPID                          = "YOUR_APP_ID";
    /**
     * Not final, unlike TERM_ID below, so it can be replaced at run time and readers must not
     * cache an earlier value.
     */
    public static String TERMINAL_ID = "413101089999";
    public static final String AID1 = "A00000063201010501018688E4F0BAD3";
    public static final String AID2 = "A00000063201010601018688E4F0BAD3";
    public static final String EXTEND_AID = "315041592E5359532E444446303105";
    public static final String TERM_ID = "721000000001";


    /**
     * Has no initializer, so it is null until some code assigns it, and readers must allow for
     * null.
     */
    public static String VERSION_NAME;

    /**
     * 充值方式
     */
    public static final String RECHARGE_TYPE_HB = "01"; /* 花币充值 */
    public static final String RECHARGE_TYPE_YHK = "02"; /* 银行卡充值 */
    public static final String RECHARGE_TYPE_ALIPAY = "04"; /* 支付宝钱包方式充值 */

    /**
     * Keys for Intent extras; the sender and the receiver must use the same constant for a lookup
     * to match.
     */
    public interface IntentExtraKey{
        /** 是否开通公交卡 **/
        public static final String IS_OPENCARD = "is_open_card";
        /** 渠道类型 **/
        public static final String CHANEL_TYPE = "chanel_type";
        /** 订单号 **/
        public static final String ORDERNO = "order_no";
    }

    /**
     * OTHER (-1) marks an unset channel; an int field left at its default of 0 would read as NFC,
     * so the unset state has to be assigned explicitly.
     */
    public interface ChannelType{
        /** 渠道未设置 **/
        public static final int OTHER = -1;
        /** NFC模式 **/
        public static final int NFC = 0;
        /** SWP_SIM卡模式 **/
        public static final int SWP_SIM = 1;
    }

    public interface RetCode{
        /**
         * A five-character string compared as text, so a numeric 0 or a shorter string such as "0"
         * would not match.
         */
        public static final String SUCCESS = "00000"; /* 交易成功 */
    }

    /**
     * User-facing Chinese messages for network loss, system errors, failed card reads, a
     * mismatched card, a missing NFC SIM and mismatched password entries.
     */
    public interface MarkedWords{
        public static final String NET_NOT_USE = "网络不可用，请检查网络配置后重试！";
        public static final String SYSTEM_EXCEPTION = "系统异常，请稍后再试。";
        public static final String READ_CARD_FAILED = "读卡失败，请贴卡重试！";
        public static final String CARD_DIFFERENT = "卡号不一致，请更换上一张卡片。";
        public static final String NO_NFC = "尊敬的用户，首先请确认您是否已更换NFC sim卡，如您已经是NFC卡，请重启后再试。";
        public static final String TWO_PASSWORD_ERROR = "您两次输入的密码不匹配，请重新输入。";


    }
}
