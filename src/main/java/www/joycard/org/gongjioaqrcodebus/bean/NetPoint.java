/*
 * Serializable result that groups entries by area. Each DataBean pairs an area string with an
 * areaList of BusNetLevel1Item objects.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.io.Serializable;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.BusNetLevel1Item;

/**
 * 说明：布点
 */
public class NetPoint implements Serializable {

    public String code;
    public String message;
    public List<DataBean> data;



    public static class DataBean implements Serializable {

        public String area;
        public List<BusNetLevel1Item> areaList;

        /**
         * Holds thirteen String fields. LONGITUDE and LATITUDE are among them and are kept as
         * text, so any numeric use needs parsing.
         */
        public  static class AreaListBean implements Serializable {

            public String SITE;
            public String LONGITUDE;
            public String AFTERNOON;
            public String WEEK;
            public String AREA;
            public String LEVELS;
            public String MORNING;
            public String LATITUDE;
            public String NAME;
            public String TEL;
            public String TYPE;
            public String WIGHT;
            public String BANKSHOW_ID;

        }
    }
}
