/*
 * Operations a host supplies for jobs: dispatching an intent, checking a job ID and finishing a
 * job.
 */
package measurement.service;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceHost {

	void dispatchIntent(Intent intent);

	boolean hasJobId(int id);

	void jobFinished(JobParameters params, boolean needsReschedule);
}
