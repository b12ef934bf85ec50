package net.jalvovia;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Result of one call through HttpManager. body is null when the request did not succeed.
 */
public class HttpResult {

    public final URL url;
    public final Map<String, List<String>> headers;
    public final byte[] body;

    public HttpResult(URL url, Map<String, List<String>> headers, byte[] body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
