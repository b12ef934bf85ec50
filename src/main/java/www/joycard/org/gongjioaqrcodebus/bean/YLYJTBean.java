/*
 * Holds just a code string and a message string, like CommonBean.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class YLYJTBean {

    public String code;
    public String message;
}
