/*
 * Schedules a persisted periodic platform job, id 1010, that runs JobHandleService on any network.
 * scheduleJob returns quietly when the app context is missing or looking it up throws, or when the
 * stored flag app_close_job_service is true. Otherwise it builds the JobInfo with linear backoff
 * from backoffDelay and the period from JobConfig. It then hands the job to JobScheduler and logs,
 * rather than throws, if scheduling fails.
 */
package app.common;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.transsion.push.config.PushRepository;
import com.transsion.push.service.JobHandleService;
import com.transsion.push.utils.PushLogUtils;

import core.AppInitializer;
import scheduling.JobConfig;

public abstract class JobScheduleHelper {

    // Backoff is never shorter than 30 seconds
    private static long backoffDelay() {
        // For example, a configured 10000 ms becomes 30000 ms, while 45000 ms is kept as is.
        return Math.max(JobConfig.getBackoffInterval(), 30000L);
    }

    public static void scheduleJob() {
        try {
            if (AppInitializer.getContext() == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        boolean closed = PushRepository.getInstance()
                .getSpValue("app_close_job_service", false);

        if (closed) {
            PushLogUtils.LOG.g("close job service");
            return;
        }

        PushLogUtils.LOG.g("Start Timer");

        if (isJobSchedulingEnabled()) {

            JobScheduler scheduler =
                    (JobScheduler) AppInitializer.getContext()
                            .getSystemService(Context.JOB_SCHEDULER_SERVICE);

            ComponentName component =
                    new ComponentName(AppInitializer.getContext(), JobHandleService.class);

            // Scheduling again under the same id replaces the job already registered with that id
            // rather than adding a second one.
            JobInfo.Builder jobInfo = new JobInfo.Builder(1010, component);

            jobInfo.setBackoffCriteria(backoffDelay(), JobInfo.BACKOFF_POLICY_LINEAR);
            jobInfo.setPersisted(true);
            jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobInfo.setPeriodic(JobConfig.getPeriodicInterval());
            jobInfo.setTriggerContentMaxDelay(30000L);

            JobInfo finalJob = jobInfo.build();

            // With no scheduler service, nothing is scheduled and nothing is logged.
            if (scheduler != null) {
                try {
                    scheduler.schedule(finalJob);
                } catch (Exception e) {
                    PushLogUtils.LOG.i("start scheduler fail, e:" + e.getMessage());
                }
            }
        }
    }

    private static boolean isJobSchedulingEnabled() {
        return true;
    }
}
