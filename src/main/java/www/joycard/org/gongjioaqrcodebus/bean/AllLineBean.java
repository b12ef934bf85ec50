/*
 * Holds a code and message plus a list of entries, each carrying only a LINENO string.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class AllLineBean {

    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public String LINENO;

    }
}
