package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;

import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduExecutor;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.CharUtils;

/**
 * Base of the NFC screens. While the screen is in front every tapped card is delivered to it
 * (foreground dispatch); the card is kept in ContentManager (IsoDep for CPU cards, MifareClassic
 * with its UID for M1 cards) and onCardTouch() is called. The screen then opens the card with
 * mNFCApduExecutor.connect(type) and gets the ApduExecutor.Callback calls on the UI thread.
 */
public abstract class BaseNFCActivity extends BaseActivity implements ApduExecutor.Callback {

    protected ApduExecutor mNFCApduExecutor;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContentManager.getInstance() == null) {
            ContentManager.init(getApplicationContext());
        }
        mNFCApduExecutor = new ApduExecutor(this);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
    }

    /**
     * A card that started this screen is handled once the subclass has set up its views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            handleTag(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() stays the starting intent: the screens read its extras again after a tap.
        handleTag(intent);
    }

    private void handleTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        ContentManager manager = ContentManager.getInstance();
        IsoDep isoDep = IsoDep.get(tag);
        MifareClassic mifareClassic = MifareClassic.get(tag);
        if (isoDep != null) {
            manager.setIsM1Card(false);
            manager.setIsoDep(isoDep);
        } else if (mifareClassic != null) {
            manager.setIsM1Card(true);
            manager.setMifareClassic(mifareClassic);
            manager.setM1Uid(CharUtils.bytesToHexString(tag.getId()));
        } else {
            return;
        }
        onCardTouch();
    }

    /**
     * A card was tapped (and is held in ContentManager).
     */
    protected abstract void onCardTouch();
}
