package www.joycard.org.gongjioaqrcodebus.nfc.utils;

import com.google.gson.Gson;

/**
 * Turns a JSON answer of the backend into an object of the given class.
 */
public class GsonParser<T> {

    private final Class<T> mClazz;

    public GsonParser(Class<T> clazz) {
        mClazz = clazz;
    }

    /**
     * Throws com.google.gson.JsonSyntaxException on a body that is not such JSON.
     */
    public T parse(String json) {
        return new Gson().fromJson(json, mClazz);
    }
}
