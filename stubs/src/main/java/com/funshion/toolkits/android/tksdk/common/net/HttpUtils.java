// Plain stand-in for the ad/stats toolkit's HTTP helper (stats toolkit): a plain OkHttp call to the URL the caller gives.
package com.funshion.toolkits.android.tksdk.common.net;

import net.jalvovia.HttpResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    public enum Option { None }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static HttpResponse get(String url, Map<String, String> header, Option option) throws IOException {
        return execute(new Request.Builder().url(url).get(), header);
    }

    /** A null body is sent empty; the Content-Type comes from the header map. */
    public static HttpResponse post(String url, byte[] data, Map<String, String> header) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(null, data != null ? data : new byte[0])), header);
    }

    private static HttpResponse execute(Request.Builder builder, Map<String, String> header) throws IOException {
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            return new HttpResponse(response.request().url().toString(), response.code(),
                    response.headers().toMultimap(), response.body().bytes());
        }
    }
}
