package www.joycard.org.gongjioaqrcodebus.nfc.exception;

/**
 * 打开通道异常: no card is held, or the connection to the tapped card could not be opened.
 */
public class OpenChannelException extends Exception {

    private static final long serialVersionUID = 1L;

    public OpenChannelException(String message) {
        super(message);
    }

    public OpenChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
