// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: base request callback.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Called on the thread that calls execute, before the request is built and sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns the response into the result; runs on a worker thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** {@code response} is null when the request failed with an IOException. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Called after onSuccess (e == null) or after onError (t == null). */
    public void onAfter(T t, Exception e) {
    }

    /** Download progress, on the main thread; {@code progress} is 0..1 and networkSpeed in bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
