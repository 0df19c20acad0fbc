// Stand-in for com.firebase:firebase-jobdispatcher, which no registry here serves: written from
// SyncJob's calls, it hands the work on to the platform's android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {
	public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

	final int policy;
	final int initialBackoffSeconds;

	private RetryStrategy(int policy, int initialBackoffSeconds) {
		this.policy = policy;
		this.initialBackoffSeconds = initialBackoffSeconds;
	}
}
