/*
 * Describes a set of deal records. The paging values total, currentPage and showCount are kept as
 * strings beside code and message, and data lists the DataBean rows.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class JiaoYIjiLuBean {

    public String total;
    public String currentPage;
    public String showCount;
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public String CARD_NO;
        /**
         * RN is the only int in DataBean. Every other field, DEAL_MONEY included, is a String, so
         * numeric use needs parsing.
         */
        public int RN;
        public String DEAL_MONEY;
        public String BUS_LICENSENUMBER;
        public String CODEPLATFORM;
        public String CITYCODE;
        public String DEAL_DATE;
        public String DEAL_CONTENT;
        public String DEAL_STATUS;
        public String DEAL_YEAR;
        public String COUPON_ID;
        public String QRCODE_TYPE;
        public String ACCOUNT_NO;
        public String BUSINESS_NO;
        public String DEAL_MONTH;
        public String COMPANY;
        public String BUS_LINE;
        public String USER_PHONE;
        public String DEAL_NO;
        public String DEBIT_TIME;
        public String LOGICALCARD_NO;
        public String DEAL_TYPE;
        public String DEAL_TIME;
        public String DEALDETAIL_ID;
    }
}
