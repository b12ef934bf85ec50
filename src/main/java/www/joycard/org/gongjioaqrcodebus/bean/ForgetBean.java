package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Reply of the password SMS request (Urls.SEND_YAN_ZHENG2): code, message and the SMS code.
 */
public class ForgetBean extends ModifyPwdBean {
    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
