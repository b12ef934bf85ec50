/*
 * Carries a code, a capitalised Message and a list of DataBean rows. Each row is built through its
 * only constructor from BUSNO, IOSTATUS and SUM strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class StationBusBean {

    public String code;
    public String Message;
    public List<DataBean> data;

    public static class DataBean {
        public String BUSNO;
        public String IOSTATUS;
        public String SUM;

        public DataBean(String busNo, String ioStatus, String sum) {
            BUSNO = busNo;
            IOSTATUS = ioStatus;
            SUM = sum;
        }
    }
}
