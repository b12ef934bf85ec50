package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Reply of the registration SMS request (Urls.Register_Yan_New); code 0 = sent.
 */
public class YanZhengBean {
    private int code;
    private String VerificationCode;
    public String USER_PHONE;

    public int getCode() {
        return code;
    }

    public String getVerificationCode() {
        return VerificationCode;
    }
}
