/*
 * Holds a public STATUS string and a private int code and String message. Code and message have
 * getters only, so here they are set just by the three-argument constructor; the no-argument one
 * leaves code 0 and message null.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class ModifyPwdBean {
    public String STATUS;

    private int code;
    private String message;

    public String getSTATUS() {
        return STATUS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }



    public ModifyPwdBean() {
    }

    public ModifyPwdBean(int code, String message, String STATUS) {
        this.code = code;
        this.message = message;
        this.STATUS = STATUS;
    }
}
