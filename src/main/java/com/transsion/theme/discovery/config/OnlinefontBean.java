package com.transsion.theme.discovery.config;

/**
 * The onlinefont section of the discovery config; s == 1 means the default.
 */
public class OnlinefontBean {

    private int s;

    public int getS() {
        return s;
    }
}
