/*
 * Carries a code and message, route-level strings for START, END, start and end times, Price and
 * loop, and a list of Data records with direction, count, status, flag, site name, site number and
 * time strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class BuslineBean {

    public String code;
    /**
     * Spelled Message with a capital M, unlike the message field in CommonBean.
     */
    public String Message;
    public String START;
    public String END;
    public String startTime;
    public String endTime;
    public String Price;
    public String loop;
    public List<Data> data;

    public static class Data {

        public String DIRECTION;
        public String COUNT;
        public String IOSTATUS;
        public String FLAG;
        public String SITENAME;
        public String SITENUM;
        public String TIME;

        @Override
        public String toString() {
            // Prints all seven Data fields in declaration order, showing null for any field that
            // is not set.
            return "Data{" +
                    "DIRECTION='" + DIRECTION + '\'' +
                    ", COUNT='" + COUNT + '\'' +
                    ", IOSTATUS='" + IOSTATUS + '\'' +
                    ", FLAG='" + FLAG + '\'' +
                    ", SITENAME='" + SITENAME + '\'' +
                    ", SITENUM='" + SITENUM + '\'' +
                    ", TIME='" + TIME + '\'' +
                    '}';
        }
    }
}
