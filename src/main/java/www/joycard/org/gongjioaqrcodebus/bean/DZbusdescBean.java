/*
 * Groups start and end station names, code, message and an int total with a list of DataBean
 * entries holding time, id, station name and flag strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class DZbusdescBean {

    public String ENDSTATIONNAME;
    public String STARTSTATIONNAME;
    public String code;
    public String message;
    public int total;
    public List<DataBean> data;

    public static class DataBean {

        public String CREATETIME;
        public String STARTTIME;
        public String CUSTOMLINESID;
        public String STATIONNAME;
        public String FLAG;
        public String CUSTOMSTATION_ID;
    }
}
