package velbelor;

import java.util.HashMap;

/**
 * Holds the app name, "palmid" by default, shared through InstanceHolder.INSTANCE, and the
 * carrier that the SDK init hands over.
 */
public class PalmIdConfig {
    public String appName = "palmid";
    public String carrier;

    public PalmIdConfig() {
        new HashMap();
    }

    public static abstract class InstanceHolder {
        public static PalmIdConfig INSTANCE = new PalmIdConfig();
    }

    /**
     * The same instance, under the name the account APIs use.
     */
    public static abstract class Holder {
        public static PalmIdConfig INSTANCE = InstanceHolder.INSTANCE;
    }
}
