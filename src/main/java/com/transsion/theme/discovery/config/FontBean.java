package com.transsion.theme.discovery.config;

/**
 * The font section of the discovery config; s == 1 means the default.
 */
public class FontBean {

    private int s;

    public int getS() {
        return s;
    }
}
