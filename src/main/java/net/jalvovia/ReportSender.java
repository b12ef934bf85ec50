/*
 * Builds one report from device details, network state and the given media id, file id and type,
 * then sends it as a GET with the parameters appended to the URL. Selected values go through
 * encryptParam, which prefixes "jm_" to the encrypted text before URL-encoding. The remaining
 * values are only URL-encoded, with "-" in place of empty ones. Sending goes through the shared
 * HttpManager and swallows every exception, so a failed report never reaches the caller.
 */
package net.jalvovia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import net.jalvovia.NetworkInfo2;
import sdk.core.model.CryptoUtils;

public class ReportSender {

    public static void sendReport(Context ctx, String mediaId, String fileId, String type) {

        ReportParams params = ReportParams.create();

        String networkInfo = "-";
        try {
            // Any Throwable while reading network information leaves the "-" default in place.
            networkInfo = new NetworkInfo2(ctx).networkInfo;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Parameters are added in order from tv_sur_1 to tv_sur_25. Fields 1 to 3, 23 and 24 are
        // encrypted and the rest are only encoded. Fields 16 and 19 are turned into text by
        // concatenating them with an empty string.
        params
                .add("tv_sur_1", encryptParam(ReportDeviceInfo.getField1(ctx)))
                .add("tv_sur_2", encryptParam(networkInfo))
                .add("tv_sur_3", encryptParam(ReportDeviceInfo.getField3(ctx)))
                .add("tv_sur_4", encode(ReportDeviceInfo.getField4(ctx)))
                .add("tv_sur_5", encode(ReportDeviceInfo.getField5(ctx)))
                .add("tv_sur_6", encode(ReportDeviceInfo.getField6(ctx)))
                .add("tv_sur_7", encode(ReportDeviceInfo.getField7(ctx)))
                .add("tv_sur_8", encode(ReportDeviceInfo.getField8(ctx)))
                .add("tv_sur_9", encode(ReportDeviceInfo.getField9(ctx)))
                .add("tv_sur_10", encode(ReportDeviceInfo.getField10(ctx)))
                .add("tv_sur_11", encode(ReportDeviceInfo.getField11(ctx)))
                .add("tv_sur_12", encode(ReportDeviceInfo.getField12(ctx)))
                .add("tv_sur_13", encode(ReportDeviceInfo.getField13(ctx)))
                .add("tv_sur_14", encode(ReportDeviceInfo.getField14(ctx)))
                .add("tv_sur_15", encode(ReportDeviceInfo.getField15(ctx)))
                .add("tv_sur_16", encode("" + ReportDeviceInfo.getField16(ctx)))
                .add("tv_sur_17", encode(ReportDeviceInfo.getField17(ctx)))
                .add("tv_sur_18", encode(ReportDeviceInfo.getField18(ctx)))
                .add("tv_sur_19", encode("" + ReportDeviceInfo.getField19(ctx)))
                .add("tv_sur_20", encode(ReportDeviceInfo.getField20()))
                .add("tv_sur_21", encode(ReportDeviceInfo.getField21()))
                .add("tv_sur_22", encode(ReportDeviceInfo.getField22()))
                .add("tv_sur_23", encryptParam(mediaId))
                .add("tv_sur_24", encryptParam(fileId))
                .add("tv_sur_25", encode(type));

        send("http://stats.example/tv/tv_adver", params);
    }

    /**
     * Returns the URL unchanged when the params are null or empty. Otherwise it adds "?" only if
     * the URL has none yet, merges the params into a new ReportParams and appends that object's
     * query string directly.
     */
    public static String appendQuery(String urlStr, ReportParams baseParams) throws Exception {

        if (baseParams == null || baseParams.isEmpty()) {
            return urlStr;
        }

        StringBuilder urlBuilder = new StringBuilder(urlStr);

        if (!urlStr.contains("?")) {
            urlBuilder.append("?");
        }

        urlBuilder.append(
                ReportParams.create().merge(baseParams).toQueryString());

        return urlBuilder.toString();
    }

    public static String encode(String param) {
        try {
            // Null or empty input becomes "-" so every parameter carries a value. If encoding
            // throws, the value is returned without encoding.
            if (TextUtils.isEmpty(param)) {
                param = "-";
            }

            param = Uri.encode(param, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    public static String encryptParam(String param) {

        // Empty values skip encryption and reach encode, which turns them into "-". If encryption
        // throws, the plain value is encoded instead.
        if (!TextUtils.isEmpty(param)) {
            try {
                param = "jm_" + CryptoUtils.encrypt(param, "CHANGEME");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encode(param);
    }

    public static void send(String url, ReportParams payload) {
        // Exceptions from building the URL or from the request are caught and ignored.
        try {
            url = appendQuery(url, payload);

            // The returned HttpResult is discarded; only sending the request matters here.
            net.jalvovia.HttpManager.getInstance().get(url);

        } catch (Exception e) {

        }
    }
}
