// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: request builder base that runs the call and delivers the callbacks.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    /** Request parameters in insertion order; a repeated key replaces the earlier value. */
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds a parameter as String.valueOf(value); a null value is skipped. */
    public R params(String key, Object value, boolean... isReplace) {
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    protected abstract Request generateRequest();

    /**
     * Calls onBefore at once on this thread, then runs the request on OkHttp's worker threads:
     * convertSuccess runs there, onSuccess/onError and then onAfter run on the main thread.
     * HTTP 404 or >= 500 and any exception go to onError. Nothing is delivered for a cancelled call.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        Request request = generateRequest();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverError(callback, call, null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read into memory here, so onSuccess/onError can still read it when
                    // convertSuccess did not. A download streams its body in convertSuccess instead.
                    if (!(callback instanceof FileCallback)) {
                        ResponseBody body = response.body();
                        byte[] bytes = body.bytes();
                        response = response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
                    }
                    int code = response.code();
                    if (code == 404 || code >= 500) {
                        deliverError(callback, call, response, new IllegalStateException("服务器数据异常!"));
                        return;
                    }
                    deliverSuccess(callback, call, response, callback.convertSuccess(response));
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                }
            }
        });
    }

    private static <T> void deliverSuccess(final AbsCallback<T> callback, final Call call, final Response response, final T t) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                callback.onSuccess(t, call, response);
                callback.onAfter(t, null);
            }
        });
    }

    private static <T> void deliverError(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
