package www.joycard.org.gongjioaqrcodebus.nfc.exception;

/**
 * 网络请求异常: the NFC backend could not be reached or answered with an error or unreadable body.
 */
public class MyHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public MyHttpException(String message) {
        super(message);
    }

    public MyHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
