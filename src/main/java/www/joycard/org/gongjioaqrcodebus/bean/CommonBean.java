/*
 * Minimal result with only a code string and a message string.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class CommonBean {

    public String code;
    public String message;
}
