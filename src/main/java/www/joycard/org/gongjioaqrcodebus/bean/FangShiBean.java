package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Callback type of the pay-type query (Urls.getPay); the reply is read as a Map.
 */
public class FangShiBean {
}
