// Stand-in for the maker's push SDK periodic job (com.transsion.push.service.JobHandleService).
// With no push server to poll, each run finishes at once.
package com.transsion.push.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.transsion.push.utils.PushLogUtils;

public class JobHandleService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        PushLogUtils.LOG.g("job " + params.getJobId() + " run");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
