package settings;

/**
 * The environment of the account module's settings, kept with RuntimeMode.env.
 */
public abstract class EnvConfig {
    public static int env;
}
