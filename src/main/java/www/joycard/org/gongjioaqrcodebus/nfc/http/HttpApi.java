package www.joycard.org.gongjioaqrcodebus.nfc.http;

import org.apache.http.client.methods.HttpPost;

import www.joycard.org.gongjioaqrcodebus.nfc.exception.MyHttpException;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.GsonParser;

/**
 * JSON over HTTP to the NFC backend.
 */
public interface HttpApi {

    /**
     * A POST of the given JSON body to url.
     */
    HttpPost createHttpPost(String url, String json);

    /**
     * Sends the request and parses the answer's body; any failure becomes a MyHttpException.
     */
    <T> T doHttpRequest(HttpPost post, GsonParser<T> parser) throws MyHttpException;
}
