/*
 * Runs a POST through executeHttpRequest of AbstractHttpApi and turns the answer into a parsed
 * object in fixed steps: the body is read as UTF-8 text, the status is checked, the URI and body
 * are logged, and then GsonParser parses the body. Each failure on this path comes out as a single
 * MyHttpException whose message is a Const.MarkedWords text.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.http;

import com.google.gson.JsonParseException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

import www.joycard.org.gongjioaqrcodebus.nfc.common.Const;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.MyHttpException;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.GsonParser;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;

/**
 * Sends a request and parses a 200 answer's JSON body; other statuses, I/O errors and bodies that
 * are not the expected JSON throw MyHttpException.
 */
public class DefaultHttpApi extends AbstractHttpApi {

    private static final String TAG = "DefaultHttpApi";

    public DefaultHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    @Override
    public <T> T doHttpRequest(HttpPost post, GsonParser<T> parser) throws MyHttpException {
        String body;
        try {
            HttpResponse response = executeHttpRequest(post);
            int status = response.getStatusLine().getStatusCode();
            body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status != HttpStatus.SC_OK) {
                // A status such as 500 gives the message SYSTEM_EXCEPTION + "(500)". This
                // exception is not an IOException, so the catch below lets it pass without
                // aborting the post.
                throw new MyHttpException(Const.MarkedWords.SYSTEM_EXCEPTION + "(" + status + ")");
            }
        } catch (IOException e) {
            // Aborting the post releases its connection before the I/O error is rethrown as
            // NET_NOT_USE, with the cause kept.
            post.abort();
            throw new MyHttpException(Const.MarkedWords.NET_NOT_USE, e);
        }
        L.i(TAG, post.getURI() + " -> " + body);
        T result;
        try {
            result = parser.parse(body);
        } catch (JsonParseException e) {
            throw new MyHttpException(Const.MarkedWords.SYSTEM_EXCEPTION, e);
        }
        // A parse that yields null also counts as a failure, so callers never get null from this
        // method.
        if (result == null) {
            throw new MyHttpException(Const.MarkedWords.SYSTEM_EXCEPTION);
        }
        return result;
    }
}
