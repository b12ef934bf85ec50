/*
 * Carries the paging strings total, currentPage and showCount, plus code, message and a list of
 * DataBean items. Each item has title, content, title path, create and update times, flag, weight
 * and id.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class NewsinfoBean {

    public String total;
    public String currentPage;
    public String showCount;
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public String CREATETIME;
        public String CONTENT;
        public String TITLE;
        public String UPDATETIME;
        public String TITLEPATH;
        public String FLAG;
        public String WEIGHT;
        public String NEWS_ID;
    }
}
