package app.config;

import com.transsion.push.config.PushRepository;

/**
 * Switches that the push server sets for this app, kept in the push settings.
 */
public abstract class ServerConfig {

    /**
     * Whether the push config is synced again when the network comes back: on unless the server
     * has closed it ("app_close_sync_config").
     */
    public static boolean isSyncEnabled() {
        return !PushRepository.getInstance().getSpValue("app_close_sync_config", false);
    }
}
