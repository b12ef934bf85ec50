package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Callback type of the QR pre-check (Urls.ChaXun); the reply is read as a Map.
 */
public class Balanceenquiry {
}
