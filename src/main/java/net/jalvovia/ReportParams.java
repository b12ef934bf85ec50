package net.jalvovia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of one report, kept in the order they were added. Values are taken as given,
 * already URL-encoded.
 */
public class ReportParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public static ReportParams create() {
        return new ReportParams();
    }

    /**
     * Adding a key again replaces its value.
     */
    public ReportParams add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    public ReportParams merge(ReportParams other) {
        params.putAll(other.params);
        return this;
    }

    /**
     * "k1=v1&k2=v2".
     */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
