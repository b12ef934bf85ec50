/*
 * Implements HttpDispatcher on top of HttpUtils. GET requests pass straight through. Any other
 * method serializes the RequestBody into bytes, adds its Content-Type header and posts the bytes.
 * In both cases the response URL and headers are wrapped in an HttpResult, with the body included
 * only when the response reports success; report is empty in this implementation.
 */
package net.jalvovia;

import com.funshion.toolkits.android.tksdk.common.net.HttpUtils;
import com.funshion.toolkits.android.tksdk.common.net.model.HttpMethod;

import net.jalvovia.IoUtils;
import net.jalvovia.HttpResponse;
import fs.fs.toolkit.core.engine.ProcessHelper;
import sdk.toolkit.core.lib.net.http.request.body.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUrlClient implements HttpDispatcher {

    @Override
    public HttpResult execute(HttpMethod method, String url,
                              Map<String, String> header, RequestBody body) throws IOException {

        HttpResponse response;

        // Every HttpMethod value other than GET is sent as a POST.
        if (method == HttpMethod.GET) {
            response = HttpUtils.get(url, header, HttpUtils.Option.None);
        } else {
            byte[] postData = null;
            // A body whose content type is null is not written at all, so the POST goes out with
            // null data and no added header.
            if (body != null && body.contentType() != null) {

                // A null header map is replaced so Content-Type can be added; a map supplied by
                // the caller is changed in place and keeps that entry afterwards.
                if (header == null) {
                    header = new HashMap<>();
                }
                header.put("Content-Type", body.contentType().value);

                ByteArrayOutputStream out = null;
                try {
                    out = new ByteArrayOutputStream();
                    body.writeTo(out);
                    postData = out.toByteArray();
                } finally {
                    // The finally block closes the stream even if writeTo throws, and that
                    // IOException still reaches the caller.
                    IoUtils.close(out);
                }
            }

            response = HttpUtils.post(url, postData, header);
        }

        byte[] responseBody = null;

        // An unsuccessful response still yields an HttpResult with its URL and headers, but with a
        // null body.
        if (response.isSuccessful()) {
            responseBody = response.getBody();
        }

        // new URL throws MalformedURLException, which is an IOException, when the response URL
        // cannot be parsed.
        return new HttpResult(new URL(response.url), response.headers, responseBody);
    }

    @Override
    public void report(ProcessHelper helper, DeviceInfo info) {

    }
}
