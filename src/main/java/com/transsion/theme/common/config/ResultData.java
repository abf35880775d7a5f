package com.transsion.theme.common.config;

/**
 * The checkConfig reply as it is cached: the config sits under "config" and stays null when the
 * key is absent.
 */
public class ResultData {

    private Config config;

    public Config getConfig() {
        return config;
    }
}
