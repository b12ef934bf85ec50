/*
 * Process-wide front end over one HttpDispatcher. Callers get the shared object through
 * getInstance, install a dispatcher with setDispatcher, and then call get, post or report, each of
 * which is passed on to the dispatcher. report does nothing while no dispatcher is set, but
 * execute calls the dispatcher without a check, so setDispatcher must run before any request is
 * made.
 */
package net.jalvovia;

import com.funshion.toolkits.android.tksdk.common.net.model.HttpMethod;

import fs.fs.toolkit.core.engine.ProcessHelper;
import sdk.toolkit.core.lib.net.http.request.body.RequestBody;

import java.io.IOException;
import java.util.Map;

public final class HttpManager {

    /**
     * Created lazily by getInstance while holding the lock on the class object.
     */
    public static HttpManager instance;

    public HttpDispatcher dispatcher;

    public void setDispatcher(HttpDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * 上报数据
     *
     * @param helper 数据
     */
    public void report(ProcessHelper helper) {
        // Supplies a freshly constructed DeviceInfo, so callers without extra device data still go
        // through the two-argument path.
        report(helper, new DeviceInfo());
    }

    /**
     * 上报数据
     *
     * @param helper 数据
     * @param info   额外的设备信息
     */
    public void report(ProcessHelper helper, DeviceInfo info) {
        // A missing dispatcher makes reporting a silent no-op rather than an error.
        if (dispatcher == null) {
            return;
        }

        dispatcher.report(helper, info);
    }

    public static HttpManager getInstance() {
        // Locking on every call stops two threads from each creating an instance; the first caller
        // creates it and every later caller gets that same object.
        synchronized (HttpManager.class) {
            if (instance == null) {
                instance = new HttpManager();
            }
            return instance;
        }
    }


    public HttpResult get(String url) throws IOException {
        return get(url, null);
    }

    public HttpResult get(String url, Map<String, String> header) throws IOException {
        // A GET sends no body, so null is passed for it.
        return execute(HttpMethod.GET, url, header, null);
    }

    public HttpResult post(String url, RequestBody body, Map<String, String> header)
            throws IOException {
        return execute(HttpMethod.POST, url, header, body);
    }

    public final HttpResult execute(HttpMethod method, String url, Map<String, String> header,
                                    RequestBody body)
            throws IOException {

        // There is no null check here, unlike in report, so a request made before setDispatcher
        // throws NullPointerException.
        return dispatcher.execute(method, url, header, body);
    }
}
