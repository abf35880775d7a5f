// Stand-in for the maker's domain resolver (GSLB, com.transsion.gslb.GslbSdk). A host is mapped by
// the system property "gslb.<host>" (for example gslb.theme.example=http://127.0.0.1:8080);
// getDomain swaps the scheme, host and port of the given URL for that value and keeps its path and
// query. An unmapped host is answered unchanged.
package com.transsion.gslb;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GslbSdk {
    public interface InitListener {
        void onInitSuccess(Map<String, String> domains);

        void onInitFail();
    }

    /** Resolves each host once and hands the results to the listener, which may be null. */
    public static void init(Context context, String[] hosts, InitListener listener) {
        Map<String, String> domains = new LinkedHashMap<>();
        for (String host : hosts) {
            domains.put(host, getDomain(host, true));
        }
        if (listener != null) {
            listener.onInitSuccess(domains);
        }
    }

    /**
     * Accepts a bare host or a URL. The setting is read on every call, so useCache has no effect
     * here.
     */
    public static String getDomain(String url, boolean useCache) {
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        int hostStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String host = url.substring(hostStart, hostEnd);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String mapped = System.getProperty("gslb." + host);
        if (mapped == null || mapped.isEmpty()) {
            return url;
        }
        if (mapped.endsWith("/")) {
            mapped = mapped.substring(0, mapped.length() - 1);
        }
        return mapped + url.substring(hostEnd);
    }
}
