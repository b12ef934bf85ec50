/*
 * Process-wide holder for a DnsResolver whose cache maps host names to address lists. getInstance
 * creates the single instance lazily under the class lock. load and clear swap the resolver under
 * the instance lock, and lookups read it under the same lock. Until load runs, or after clear,
 * every lookup returns null or false.
 */
package net.jalvovia;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

/**
 * DNS缓存
 */
public final class DnsCache {
    public static DnsCache instance = null;

    public DnsResolver resolver = null;

    /**
     * 实例
     *
     * @return 返回实例
     */
    public static DnsCache getInstance() {
        synchronized (DnsCache.class) {
            if (instance == null) {
                instance = new DnsCache();
            }
            return instance;
        }
    }

    /**
     * 指定URL是否在DNS缓存中
     *
     * @param url 要检测的URL
     * @return 如果在DNS缓存中返回true
     */
    public boolean isUrlCached(String url) {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, and is
            // reported as not cached.
            String host = new URL(url).getHost();
            return isCached(host);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从指定主机获取DNS IP地址列表
     *
     * @param host 主机
     * @return IP地址列表, 没有缓存时返回null
     */
    public List<InetAddress> getAddresses(String host) {
        if (TextUtils.isEmpty(host))
            return null;
        List<InetAddress> addresses = null;
        synchronized (this) {
            // Null when load has not run or clear has reset the resolver, so callers must handle
            // null as well as an empty list.
            if (resolver == null)
                return null;
            addresses = resolver.getCache().get(host);
        }
        return addresses;
    }

    /**
     * 指定主机是否有DNS解析地址
     *
     * @param host 主机地址
     * @return 如果有DNS解析地址返回true
     */
    public boolean isCached(String host) {
        List<InetAddress> addresses = getAddresses(host);
        return addresses != null && !addresses.isEmpty();
    }

    /**
     * 清除DNS缓存
     *
     * @param context 上下文
     */
    public void clear(Context context) {
        synchronized (this) {
            resolver = null;
            // DnsResolver.clear runs in the same locked step that drops the reference, so a lookup
            // cannot see the old resolver once clear has taken the lock.
            DnsResolver.clear(context);
        }
    }

    /**
     * 加载并初始化DNS缓存
     *
     * @param context    上下文
     * @param domainFile 域名列表文件
     */
    public void load(Context context, String domainFile) {
        synchronized (this) {
            resolver = DnsResolver.load(context, domainFile);
        }
    }
}
