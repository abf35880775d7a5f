package velbelor;

import java.util.HashMap;

/**
 * Holds the app name, "palmid" by default, shared through InstanceHolder.INSTANCE.
 */
public class PalmIdConfig {
    public String appName = "palmid";

    public PalmIdConfig() {
        new HashMap();
    }

    public static abstract class InstanceHolder {
        public static PalmIdConfig INSTANCE = new PalmIdConfig();
    }
}
