package www.joycard.org.gongjioaqrcodebus.nfc.tech;

import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.ApduException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.CardInfoException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.OpenChannelException;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.ApduParseUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;

/**
 * Talks to the card held in ContentManager (IsoDep for CPU cards, MifareClassic for M1 cards) and
 * reports to the screen through {@link Callback}.
 */
public class ApduExecutor {

    private static final String TAG = "ApduExecutor";
    private static final int TIMEOUT = 5000;

    /**
     * The screen's side: every call arrives on the UI thread.
     */
    public interface Callback {
        void onStart(int type);

        void onConnected(int type);

        void onCompleted(ApduResponse response);

        void onNFCFailed(Exception e);
    }

    private final Callback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ApduExecutor(Callback callback) {
        mCallback = callback;
    }

    /**
     * Opens the connection to the tapped card, then calls onConnected with the same type.
     */
    public void connect(int type) throws OpenChannelException {
        mCallback.onStart(type);
        ContentManager manager = ContentManager.getInstance();
        TagTechnology tech = manager.getIsM1Card() ? manager.getMifareClassic() : manager.getIsoDep();
        if (tech == null) {
            throw new OpenChannelException("未检测到卡片");
        }
        try {
            if (!tech.isConnected()) {
                tech.connect();
            }
        } catch (IOException | SecurityException e) {
            throw new OpenChannelException("卡片连接失败", e);
        }
        if (tech instanceof IsoDep) {
            ((IsoDep) tech).setTimeout(TIMEOUT);
        }
        mCallback.onConnected(type);
    }

    /**
     * Runs the request on a worker thread; its result goes to onCompleted, any exception to
     * onNFCFailed.
     */
    public void runApdu(final ApduRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ApduResponse response = request.run(ApduExecutor.this);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onCompleted(response);
                        }
                    });
                } catch (final Exception e) {
                    L.e(TAG, "APDU failed: " + e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onNFCFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends one hex APDU and returns the answer with its status word; when the status word is not
     * 9000 throws CardInfoException 14008 for a refused application select (the card holds no
     * transit application), ApduException for any other command.
     */
    public byte[] execute(String apdu) throws IOException, ApduException, CardInfoException {
        byte[] response = executeNotCheck(apdu);
        if (Utils.getSW1SW2(response) != 0x9000) {
            if (apdu.startsWith("00A404")) {
                throw new CardInfoException(CardInfoException.CARD_NOT_LCT);
            }
            throw new ApduException("卡片指令执行失败(" + ApduParseUtils.getSw1Sw2(response) + ")");
        }
        return response;
    }

    /**
     * Sends one hex APDU and returns the raw answer, status word included.
     */
    public byte[] executeNotCheck(String apdu) throws IOException {
        L.i(TAG, "send " + apdu);
        byte[] response = ContentManager.getInstance().getIsoDep().transceive(CharUtils.hexStringToBytes(apdu));
        L.i(TAG, "recv " + CharUtils.bytesToHexString(response));
        return response;
    }
}
