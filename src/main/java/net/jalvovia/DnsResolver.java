package net.jalvovia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DNS 解析结果：the addresses of the hosts named in a domain list file, one host a line. Results
 * are kept in the "dns_cache" preferences as comma-separated addresses, so a later load reuses them
 * until clear is called.
 */
public final class DnsResolver {

    private static final String PREFS = "dns_cache";

    private final Map<String, List<InetAddress>> cache = new HashMap<>();

    public Map<String, List<InetAddress>> getCache() {
        return cache;
    }

    /**
     * Hosts that cannot be resolved are left out. A file that cannot be read gives an empty cache.
     */
    public static DnsResolver load(Context context, String domainFile) {
        DnsResolver resolver = new DnsResolver();
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try (BufferedReader reader = new BufferedReader(new FileReader(domainFile))) {
            String host;
            while ((host = reader.readLine()) != null) {
                host = host.trim();
                if (host.isEmpty()) continue;
                try {
                    List<InetAddress> addresses = new ArrayList<>();
                    String stored = sp.getString(host, "");
                    if (stored.isEmpty()) {
                        addresses.addAll(Arrays.asList(InetAddress.getAllByName(host)));
                        List<String> ips = new ArrayList<>();
                        for (InetAddress address : addresses) ips.add(address.getHostAddress());
                        editor.putString(host, TextUtils.join(",", ips));
                    } else {
                        // A literal address is not looked up, so this makes no network call.
                        for (String ip : stored.split(",")) {
                            addresses.add(InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress()));
                        }
                    }
                    resolver.cache.put(host, addresses);
                } catch (IOException ignore) {
                }
            }
        } catch (IOException ignore) {
        }
        editor.apply();
        return resolver;
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
