/*
 * Splits a result into open and close lists whose OpenBean and CloseBean entries have the same
 * CODE and COUNTY_NAME fields. The message field is spelled messsage.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class OpenCloseBean {

    public String code;
    public String messsage;
    public List<OpenBean> open;
    public List<CloseBean> close;

    public static class OpenBean {

        public String CODE;
        public String COUNTY_NAME;
    }

    public static class CloseBean {

        public String CODE;
        public String COUNTY_NAME;
    }


}
