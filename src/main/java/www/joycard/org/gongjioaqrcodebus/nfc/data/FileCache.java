/*
 * Keeps NFC card state across app restarts: a first-load flag, the trade list, a pending process
 * record, and the issuer and card codes, each under its own key. Lists and records are turned into
 * JSON text with Gson before storing and parsed back on read. setIsFirstLoad uses commit and
 * reports whether the write succeeded. The other setters use apply, which updates the in-memory
 * values at once and writes to disk in the background.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.nfc.model.ProcessRecord;
import www.joycard.org.gongjioaqrcodebus.nfc.model.TradeInfo;

/**
 * Values kept across restarts, in a private SharedPreferences file (objects as JSON). init() must
 * run before getInstance().
 */
public class FileCache {

    private static final String PREFS = "nfc_file_cache";
    private static final String KEY_FIRST_LOAD = "is_first_load";
    private static final String KEY_TRADE_INFOS = "trade_infos";
    private static final String KEY_PROCESS_RECORD = "process_record";
    private static final String KEY_ISSUER_CODE = "issuer_code";
    private static final String KEY_CARD_CODE = "card_code";

    /**
     * Null until init runs; calling init again replaces it with a fresh instance over the same
     * preferences file.
     */
    private static FileCache sInstance;
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    private FileCache(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new FileCache(context);
    }

    public static FileCache getInstance() {
        return sInstance;
    }

    /**
     * True until setIsFirstLoad(false) has been stored.
     */
    public boolean getIsFirstLoad() {
        return mPrefs.getBoolean(KEY_FIRST_LOAD, true);
    }

    /**
     * Returns whether the value was written.
     */
    public boolean setIsFirstLoad(boolean firstLoad) {
        // commit writes to disk on the calling thread before returning.
        return mPrefs.edit().putBoolean(KEY_FIRST_LOAD, firstLoad).commit();
    }

    public List<TradeInfo> getTradeInfos() {
        // When nothing is stored, Gson gets null JSON and returns null, so callers must handle a
        // null list. The TypeToken keeps the element type TradeInfo; without it the entries would
        // not be parsed as TradeInfo.
        return mGson.fromJson(mPrefs.getString(KEY_TRADE_INFOS, null), new TypeToken<List<TradeInfo>>() {
        }.getType());
    }

    public void setTradeInfos(List<TradeInfo> tradeInfos) {
        // A null list is stored as the JSON text null, and reading it back gives null.
        mPrefs.edit().putString(KEY_TRADE_INFOS, mGson.toJson(tradeInfos)).apply();
    }

    public ProcessRecord getProcessRecord() {
        return mGson.fromJson(mPrefs.getString(KEY_PROCESS_RECORD, null), ProcessRecord.class);
    }

    public void setProcessRecord(ProcessRecord record) {
        mPrefs.edit().putString(KEY_PROCESS_RECORD, mGson.toJson(record)).apply();
    }

    public void cleanProcessRecord() {
        // Removing the key makes getProcessRecord return null again, the same as when nothing was
        // ever stored.
        mPrefs.edit().remove(KEY_PROCESS_RECORD).apply();
    }

    public String getIssuerCode() {
        return mPrefs.getString(KEY_ISSUER_CODE, null);
    }

    public void setIssuerCode(String code) {
        mPrefs.edit().putString(KEY_ISSUER_CODE, code).apply();
    }

    public String getCardCode() {
        return mPrefs.getString(KEY_CARD_CODE, null);
    }

    public void setCardCode(String code) {
        mPrefs.edit().putString(KEY_CARD_CODE, code).apply();
    }
}
