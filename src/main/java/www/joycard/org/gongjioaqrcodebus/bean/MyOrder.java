/*
 * Serializable list result with total, type, code and message strings and a list of Data rows.
 * Each row holds balance, deal type, pay type, account number, status and time strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 说明：我的订单
 */
public class MyOrder implements Serializable {

    public String total;
    public String type;
    public String code;
    public String message;
    public List<Data> data;

    public static class Data implements Serializable {

        public String BALANCE;
        public String DEAL_TYPE;
        public String PAY_TYPE;
        public String ACCOUNT_NO;
        public String STATUS;
        public String APP_TIME;
    }
}
