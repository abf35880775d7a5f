package app.common;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.transsion.push.config.PushRepository;
import com.transsion.push.service.JobHandleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The push SDK's periodic job as the app's start schedules it: job 1010 on the push job service,
 * periodic and kept across reboots; none once the push settings close it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobScheduleHelperTest {

    @Test
    public void theAppStartSchedulesJob1010UnlessThePushSettingsCloseIt() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(1010);
        assertNotNull(job);
        assertEquals(JobHandleService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());

        scheduler.cancelAll();
        PushRepository.getInstance().putSpValue("app_close_job_service", true);
        try {
            JobScheduleHelper.scheduleJob();
            assertNull(scheduler.getPendingJob(1010));
        } finally {
            PushRepository.getInstance().putSpValue("app_close_job_service", false);
        }
    }
}
