package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Reply of setting a new password (Urls.ForgetPassword): code and message of ModifyPwdBean.
 */
public class XiuGai extends ModifyPwdBean {
}
