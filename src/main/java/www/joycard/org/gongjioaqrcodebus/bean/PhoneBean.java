package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Callback type of the phone check (Urls.CHECKPHONE); the reply is read as a Map.
 */
public class PhoneBean {
}
