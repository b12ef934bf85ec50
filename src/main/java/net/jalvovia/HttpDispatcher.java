/*
 * Defines the transport that HttpManager forwards to. execute performs one request and returns its
 * result or throws IOException. report passes collected data plus device info to whatever
 * reporting an implementation provides.
 */
package net.jalvovia;

import com.funshion.toolkits.android.tksdk.common.net.model.HttpMethod;

import fs.fs.toolkit.core.engine.ProcessHelper;
import sdk.toolkit.core.lib.net.http.request.body.RequestBody;

import java.io.IOException;
import java.util.Map;

public interface HttpDispatcher {

    /**
     * 请求URL的返回流
     *
     * @throws java.io.IOException 网络请求失败
     */
    HttpResult execute(HttpMethod method, String url, Map<String, String> header, RequestBody requestBody)
            throws IOException;

    /**
     * 上报
     *
     * @param helper 数据
     */
    void report(ProcessHelper helper, DeviceInfo info);
}
