/*
 * Shared HTTP plumbing for the NFC backend API. The static factory builds a pooled Apache
 * HttpClient. createHttpPost wraps a JSON string in a UTF-8 POST tagged with the client version.
 * executeHttpRequest sends a request through the client given to the constructor. Subclasses build
 * a request with createHttpPost and pass it to executeHttpRequest, getting the raw response back.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Shared plumbing over Apache HttpClient: building the client and the JSON POST, sending it.
 */
public abstract class AbstractHttpApi implements HttpApi {

    /**
     * 30 000 ms, used both as the connect timeout and as the socket read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * The constructor's client version string travels in this header on every POST.
     */
    private static final String CLIENT_VERSION_HEADER = "User-Agent";

    private final DefaultHttpClient mHttpClient;
    private final String mClientVersion;

    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        mClientVersion = clientVersion;
    }

    /**
     * A thread-safe client for http (80) and https (443) with 30 s connect and read timeouts.
     */
    public static DefaultHttpClient createHttpClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // ThreadSafeClientConnManager lets one client serve requests from several threads at once,
        // so a single instance can be shared.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    @Override
    public HttpPost createHttpPost(String url, String json) {
        HttpPost post = new HttpPost(url);
        post.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        try {
            // Every Java runtime supports UTF-8, so the catch below is not expected to run; it is
            // rethrown unchecked so callers need not declare it.
            StringEntity entity = new StringEntity(json, "UTF-8");
            // Replaces the default content type of the entity so the server reads the body as
            // UTF-8 JSON.
            entity.setContentType("application/json;charset=UTF-8");
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return post;
    }

    protected HttpResponse executeHttpRequest(HttpRequestBase request) throws IOException {
        // Throws IOException on network failure or timeout; reading and consuming the response
        // body is left to the caller.
        return mHttpClient.execute(request);
    }
}
