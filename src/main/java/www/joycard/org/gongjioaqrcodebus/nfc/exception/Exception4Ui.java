/*
 * Exception that carries an error code and a display text. The text is looked up in a static
 * code-to-text map that subclasses fill, with a generic fallback message.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.exception;

import java.util.HashMap;

/** 
 * @description: 能直接提供错误信息进行系统提示类
 */
public class Exception4Ui extends Exception {

	private static final long serialVersionUID = 1L;

	protected static HashMap<Integer, String> sMsgCollection = new HashMap<Integer, String>();
	private int mErrorCode = -1;
	private String mMsg;

	public Exception4Ui(int errorCode) {
		super();
		mErrorCode = errorCode;
		// Unregistered codes get the generic text. For example, a code with no entry yields the
		// fallback.
		if (sMsgCollection.containsKey(mErrorCode)) {
			mMsg = sMsgCollection.get(mErrorCode);
		} else {
			mMsg = "系统异常，请稍后再试。";
		}
	}

	public Exception4Ui(int errorCode, String msg) {
		super();
		mErrorCode = errorCode;
		mMsg = msg;
	}

	public Exception4Ui(String message) {
		super();
		mMsg = message;
	}

	@Override
	public String getMessage() {
		// The string-only constructor leaves the code at -1, so getMessage returns the generic
		// text for it. For example, new Exception4Ui("x").getMessage() gives the fallback, while
		// getMsg() gives "x".
		if (mErrorCode == -1 || mMsg == null) {
			return "系统异常，请稍后再试。";
		} else {
			return mMsg;
		}
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

}
