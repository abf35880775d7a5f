// Stand-in for the maker's analytics debug switch (com.transsion.ga.FeatureFlags): in debug mode
// the tracker also logs each recorded event.
package com.transsion.ga;

public class FeatureFlags {
    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
