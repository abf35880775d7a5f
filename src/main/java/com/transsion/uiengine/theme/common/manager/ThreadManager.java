package com.transsion.uiengine.theme.common.manager;

import java.util.concurrent.ExecutorService;

/**
 * Holds the executor that the host hands to the theme engine at init.
 */
public class ThreadManager {
    private static ExecutorService sExecutor;

    public static void setExecutor(ExecutorService executor) {
        sExecutor = executor;
    }
}
