/*
 * Wraps a code and message around one DataBean rather than a list. That bean keeps every deal
 * field as a String, including the amounts and the refund money.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

/**订单详情
 */
public class DetailOrder {

    public String code;
    public DataBean data;
    public String message;

    public static class DataBean {

        public String DEPOSITDEALDETAIL_ID;
        public String ACCOUNT_NO;
        public String PAYMENT;
        public String REFUNDMONEY;
        public String DEAL_TYPE;
        public String DEAL_TIME;
        public String DEAL_CONTENT;
        public String DEAL_STATUS;
        public String WATER_NO;
        public String DEAL_MONEY;
    }
}
