/*
 * Wraps a code and message around a single ImageDateBean, which holds path, ORDERIMG, create and
 * update times, FLAG and IMAGE_ID as strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class ImageBean {

    public ImageDateBean data;
    public String code;
    public String message;

    public static class ImageDateBean {

        public String path;
        public String ORDERIMG;
        public String CREATETIME;
        public String UPDATETIME;
        public String FLAG;
        public String IMAGE_ID;
    }
}
