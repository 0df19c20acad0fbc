// Stand-in for com.firebase:firebase-jobdispatcher, which no registry here serves: written from
// SyncJob's calls, it hands the work on to the platform's android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class FirebaseJobDispatcher {
	private final Context context;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		context = driver.context;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	/**
	 * El tag identifica el trabajo. Sin replaceCurrent, uno pendiente con el mismo tag se conserva.
	 */
	public void mustSchedule(Job job) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		int id = job.tag.hashCode();
		if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
			return;
		}
		PersistableBundle extras = new PersistableBundle();
		extras.putString(JobParameters.EXTRA_TAG, job.tag);
		JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service))
				.setExtras(extras)
				.setPersisted(job.lifetime == Lifetime.FOREVER)
				.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
		if (job.recurring) {
			builder.setPeriodic(job.trigger.windowEnd * 1000L);
		} else {
			builder.setMinimumLatency(job.trigger.windowStart * 1000L)
					.setOverrideDeadline(job.trigger.windowEnd * 1000L);
		}
		for (int constraint : job.constraints) {
			if (constraint == Constraint.ON_ANY_NETWORK) {
				builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
			}
		}
		if (scheduler.schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
			throw new ScheduleFailedException();
		}
	}

	public static final class ScheduleFailedException extends RuntimeException {
	}
}
