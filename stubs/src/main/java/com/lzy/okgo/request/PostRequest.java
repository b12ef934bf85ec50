// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: POST request.
package com.lzy.okgo.request;

import okhttp3.Request;

public class PostRequest<T> extends BaseBodyRequest<PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        return new Request.Builder().url(url).post(generateRequestBody()).tag(tag).build();
    }
}
