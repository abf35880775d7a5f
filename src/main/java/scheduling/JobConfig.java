package scheduling;

import android.app.job.JobInfo;

/**
 * Timing of the push SDK's periodic job (JobScheduleHelper): the platform's own defaults, the
 * shortest period it allows and its initial backoff.
 */
public abstract class JobConfig {

    public static long getBackoffInterval() {
        return JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS;
    }

    public static long getPeriodicInterval() {
        return JobInfo.getMinPeriodMillis();
    }
}
