package config;

/**
 * The account server environment the Palm ID SDK was set up for: 2 test, 3 pre-release, else live.
 */
public abstract class SdkConfig {
    public static int environment;
}
