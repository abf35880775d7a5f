package com.transsion.theme.common.config;

/**
 * The remote splash: image URL and its type ("gif" for an animation). Both are null until set.
 */
public class SplashBean {

    private String url;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
