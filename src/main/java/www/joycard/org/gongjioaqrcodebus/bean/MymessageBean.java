/*
 * Carries a code and a list of Data entries. MONEY is a double, while phone, MSG, id, time and
 * type stay strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class MymessageBean {

    public String code;
    public List<Data> data;

    public static class Data {

        public String USER_PHONE;
        public String MSG;
        public String USERSMESSAGE_ID;
        public double MONEY;
        public String TIME;
        public String TYPE;
    }
}
