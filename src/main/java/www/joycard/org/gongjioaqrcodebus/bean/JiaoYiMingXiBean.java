/*
 * Serializable wrapper of a code, a message and one OnedealBean. The nested bean is Serializable
 * too, so the whole object can be serialized together.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.io.Serializable;

public class JiaoYiMingXiBean implements Serializable {

    public String code;
    public OnedealBean onedeal;
    public String message;

    public static class OnedealBean implements Serializable {

        public String BUS_LICENSENUMBER;
        /**
         * Money fields here are double, unlike the String DEAL_MONEY in JiaoYIjiLuBean, so they
         * read 0.0 when unset instead of null.
         */
        public double DEAL_MONEY;
        public String DEAL_CONTENT;
        public String DEBIT_TIME;
        public String COMPANY;
        public String CODEPLATFORM;
        public String CITYCODE;
        public String DEAL_STATUS;
        public String CARD_NO;
        public String USER_PHONE;
        public String DEAL_DATE;
        public String DEAL_NO;
        public String BUSINESS_NO;
        public String QRCODE_TYPE;
        public double AMOUNT;
        public String DEAL_YEAR;
        public String DEAL_MONTH;
        public String BUS_LINE;
        public String DEAL_TYPE;
        public String MACHINE_NO;
        public String DEAL_TIME;
        public String LOGICALCARD_NO;
        public String DEALDETAIL_ID;
        public String ACCOUNT_NO;
        /**
         * GIVE_MONEY, MONEY and the before and after give and account values are doubles as well,
         * each defaulting to 0.0.
         */
        public double GIVE_MONEY;
        public double MONEY;
        public double AFTERGIVE;
        public double BEFOREGIVE;
        public double AFTERACCOUNT;
        public double BEFOREACCOUNT;
    }
}
