/*
 * Checked exception for APDU failures. getApduMsg returns the cause's message only when the
 * cause-only constructor was used; otherwise it returns null, even when the message-and-cause
 * constructor was given a cause.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.exception;

public class ApduException extends Exception {

	private static final long serialVersionUID = 1L;
	private Throwable mThrowable;

	public ApduException() {
	}

	public ApduException(String message) {
		super(message);
	}

	public ApduException(Throwable cause) {
		super(cause);
		mThrowable = cause;
	}

	public ApduException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getApduMsg(){
		if (mThrowable == null) {
			return null;
		}else {
			return mThrowable.getMessage();
		}

	}

}
