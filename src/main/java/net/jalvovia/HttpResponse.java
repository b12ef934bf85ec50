package net.jalvovia;

import java.util.List;
import java.util.Map;

/**
 * Raw answer of one HTTP request: the final URL, status code, headers and body bytes.
 */
public class HttpResponse {

    public final String url;
    public final int code;
    public final Map<String, List<String>> headers;
    private final byte[] body;

    public HttpResponse(String url, int code, Map<String, List<String>> headers, byte[] body) {
        this.url = url;
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Status codes 200 to 299.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public byte[] getBody() {
        return body;
    }
}
