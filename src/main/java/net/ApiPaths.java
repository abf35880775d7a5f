/*
 * Turns server paths into full URLs by putting UrlConfig's base URL in front of them. Every other
 * method just calls buildUrl.
 */
package net;

import config.UrlConfig;

/**
 * Full URLs of account server paths (for example "/sdk/login/refresh-token").
 */
public abstract class ApiPaths {

    public static String buildUrl(String path) {
        // Plain concatenation adds no slash, so each path carries its own leading one.
        return UrlConfig.getBaseUrl() + path;
    }

    public static String build(String path) {
        return buildUrl(path);
    }

    public static String getUrl(String path) {
        return buildUrl(path);
    }

    public static String resolve(String path) {
        return buildUrl(path);
    }

    public static String url(String path) {
        return buildUrl(path);
    }
}
