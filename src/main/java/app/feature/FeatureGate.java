package app.feature;

import com.transsion.push.config.PushRepository;

/**
 * Whether the push features run in this app. They are on unless the push server has closed them
 * ("app_close_push" in the push settings, as "app_close_job_service" closes the periodic job).
 */
public abstract class FeatureGate {

    public static boolean isEnabled() {
        return !PushRepository.getInstance().getSpValue("app_close_push", false);
    }
}
