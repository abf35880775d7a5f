package broadcast;

/**
 * The account-change action that the account module broadcasts after a sign-in, sign-out or
 * profile change, and that PalmIdImpl's AccountChangeReceiver listens for.
 */
public abstract class ConfigProvider {
    public static final String ACTION = "intent.action.PALM_ID_CHANGE";

    public static String getAction() {
        return ACTION;
    }

    public static String get() {
        return ACTION;
    }

    public static String getConfig() {
        return ACTION;
    }

    public static String getUri() {
        return ACTION;
    }
}
