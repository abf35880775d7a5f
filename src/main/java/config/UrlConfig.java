package config;

import com.transsion.gslb.GslbSdk;

/**
 * Where the account server is. The host is one of those the account SDK registers with GSLB, so
 * GSLB may point it elsewhere.
 */
public abstract class UrlConfig {

    public static String getBaseUrl() {
        return GslbSdk.getDomain("https://gateway.service.example", true);
    }
}
